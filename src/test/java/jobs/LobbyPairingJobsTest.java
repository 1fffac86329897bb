package jobs;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import console.HostDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The lobby's jobs that pair the app (alice) with another player (bob, an Opponent), and its account jobs (issue 11: 7, 8, 10-12). */
@RunWith(RobolectricTestRunner.class)
public class LobbyPairingJobsTest {
    private GameServer server;
    private HostDriver app;
    private Opponent bob;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(9147, "alice:secret1", "bob:secret2");
    }

    @After
    public void stop() {
        if (bob != null) bob.close();
        if (app != null) app.close();
        server.stop();
    }

    /** Taps Invite on bob's row (again, while the app's 1 s throttle drops the tap) until bob receives the invitation. */
    private GameData inviteBob() {
        GameData[] got = {null};
        app.waitFor("bob's invitation (5/46)", () -> {
            app.tap("Invite");
            got[0] = bob.poll(p -> p.gameType == 5 && p.subType == 46, 1500);
            return got[0] != null;
        });
        return got[0];
    }

    /** The game has opened on the app's side and the server has started it for bob (4/44). */
    private void gameStarts(GameData bobStart) {
        bob.ready(bobStart);
        app.waitFor("the game table", () -> app.screen() instanceof BaseGameScreen && ((BaseGameScreen) app.screen()).getPhase() == 2, 30000);
    }

    /** Puts in the lobby's two masks ones that record the thread of each change to their visibility. */
    private List<Thread> recordIcons() {
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        app.onGame(() -> {
            LobbyScreen lobby = (LobbyScreen) app.game.getScreen();
            lobby.screenMask = recording(lobby.screenMask, threads);
            lobby.topMask = recording(lobby.topMask, threads);
            return null;
        });
        return threads;
    }

    static Image recording(Image image, List<Thread> threads) {
        return new Image(image.getDrawable()) {
            @Override
            public void setVisible(boolean visible) {
                threads.add(Thread.currentThread());
                super.setVisible(visible);
            }
        };
    }

    /** A label like the given one that records the thread of each change to its text. */
    static Label recording(Label label, List<Thread> threads) {
        return new Label("", label.getStyle()) {
            @Override
            public void setText(CharSequence text) {
                threads.add(Thread.currentThread());
                super.setText(text);
            }
        };
    }

    static void onRenderThread(HostDriver app, List<Thread> threads) {
        Thread render = app.onGame(Thread::currentThread);
        assertFalse("no change recorded", threads.isEmpty());
        assertEquals(Collections.nCopies(threads.size(), render), new ArrayList<>(threads));
    }

    /** Job 8: the game's start countdown turns the masks on and off on the render thread. */
    @Test
    public void startCountdownOnRenderThread() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        LobbyScreen lobby = (LobbyScreen) app.screen();
        List<Thread> changes = recordIcons();
        bob = new Opponent("bob", "secret2").login();
        app.tap("Play now");
        bob.await(4, 40, 15000);
        bob.quickMatch();
        gameStarts(bob.await(4, 43, 15000));
        app.waitFor("the countdown's end", () -> app.onGame(() -> !(Boolean) GameFixture.field(lobby, "countdownRunning")));
        onRenderThread(app, changes);
    }

    /** Job 8 (on a tablet: ScrollMenu): quick match finds nobody (4/42), then two searchers are paired (4/38 -> 4/43 -> 4/44) and the game opens. */
    @Test
    public void quickMatch() throws Exception {
        app = GameFixture.lobby(HostDriver.TABLET);
        app.tap("Play now");
        app.waitForText("Finding an opponent...");
        app.waitFor("nobody found", () -> app.hasText("No opponent found. Please try again."), 30000);
        bob = new Opponent("bob", "secret2").login();
        app.tap("Play now");
        bob.await(4, 40, 15000); // the server offers alice's search to bob, who searches himself instead
        bob.quickMatch();
        GameData start = bob.await(4, 43, 15000);
        app.waitForText("Your opponent is ready.");
        gameStarts(start);
    }

    /** Job 7, the app inviting its friend bob: offline (5/51), denied (5/52), busy (5/53), cancelled (5/49, 5/50), no answer, accepted (5/47 -> 5/48 -> game on both). */
    @Test
    public void invitationsSent() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        Opponent alice = new Opponent("alice", "secret1").login();
        GameData add = alice.request(12, 18);
        add.target = alice.find("bob");
        alice.send(add);
        alice.await(12, 18, 10000);
        alice.close();
        app.close();
        app = GameFixture.lobby(HostDriver.PHONE);
        app.tap("Friends (1)");
        app.tap("Invite");
        app.waitForText("bob is offline.");
        bob = new Opponent("bob", "secret2").login();
        PlayerRecord aliceCard = bob.find("alice");

        GameData invited = inviteBob();
        app.waitForText("Inviting bob (total 20m, per move 1m)...");
        bob.answer(52, invited.sessionToken, null);
        app.waitForText("bob declined your invitation.");

        invited = inviteBob();
        // bob invites alice back while she waits: the app declines it as busy (5/53); then bob is busy himself
        bob.invite(aliceCard);
        bob.await(5, 53, 10000);
        bob.answer(53, invited.sessionToken, null);
        app.waitForText("bob is busy.");

        inviteBob();
        app.tap("Cancel");
        bob.await(5, 50, 10000);
        app.waitForText("You cancelled the invitation to bob.");

        inviteBob();
        app.waitFor("no answer in time", () -> app.hasText("No response."), 40000);

        invited = inviteBob();
        bob.answer(47, invited.sessionToken, null);
        GameData start = bob.await(5, 48, 10000);
        app.waitForText("You are ready.");
        gameStarts(start);
    }

    /** Job 7, bob inviting the app: bob cancels (5/49 -> 5/50), the app denies (5/52), then accepts (5/47 -> 5/48 -> game on both). */
    @Test
    public void invitationsReceived() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        bob = new Opponent("bob", "secret2").login();
        PlayerRecord aliceCard = bob.find("alice");

        GameData ack = bob.invite(aliceCard);
        app.waitForText("bob invites you to play.");
        bob.answer(49, ack.sessionToken, aliceCard);
        app.waitForText("bob cancelled the invitation.");

        bob.invite(aliceCard);
        app.tap("bob invites you to play.");
        app.waitForText("Game information");
        app.tap("Deny");
        bob.await(5, 52, 10000);

        bob.invite(aliceCard);
        app.tap("bob invites you to play.");
        app.tap("Accept");
        GameData start = bob.await(5, 48, 10000);
        app.waitForText("Your opponent is ready.");
        gameStarts(start);
    }

    /** Types each text into the visible fields, top to bottom (replacing their text); a field is tapped once it is in place (tapping one scrolls the form). */
    private void fill(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            int n = i;
            int[] f = app.inPlace("field " + n, () -> {
                List<int[]> all = GameFixture.fields(app);
                return all.size() > n ? all.get(n) : null;
            });
            app.tap(f[0], f[1]);
            app.onGame(() -> {
                ((TextField) app.stage().getKeyboardFocus()).setText("");
                return null;
            });
            app.type(texts[i]);
        }
    }

    /** Taps the text until the awaited one shows on two polls in a row (a reply may still undo a tap). */
    private void tapUntilShown(String description, String awaited, String text) {
        boolean[] shown = {false};
        app.waitFor(description, () -> {
            boolean was = shown[0];
            shown[0] = app.hasText(awaited);
            if (!shown[0]) app.tap(text);
            return was && shown[0];
        });
    }

    /** Drags the lobby's tab pane to a scroll position (0 top, 1 bottom). */
    private void scroll(float percent) {
        app.onGame(() -> {
            ((LobbyScreen) app.screen()).contentPane.setScrollPercentY(percent);
            return null;
        });
    }

    /** Job 10: a guest account names itself (11/10) and the app logs out and back in; the info panel; a password change (11/11); log out. */
    @Test
    public void account() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        app.tap("Play now");
        app.waitFor("the lobby", () -> app.screen() instanceof LobbyScreen, 20000);
        List<Thread> changes = recordIcons();
        String guest = app.find("Elo: 1200").text;
        app.tap(guest);
        app.waitForText("Guest account");
        // The lobby's profile reply (11/14) may still scroll the pane to the form: tap until the notice shows.
        app.waitFor("the guest's logout refused", () -> {
            scroll(0);
            app.tap("Log out");
            return app.hasText("You cannot log out now.");
        });
        scroll(0.59f);
        fill("carol", "secret9", "secret9");
        app.tap("Update");
        app.waitForText("Updated.");
        app.waitForText("Restarting...");
        app.waitFor("back in as carol", () -> app.hasText("carol\nElo: 1200"), 30000);
        onRenderThread(app, changes); // the restart countdown's icons

        // The new lobby's first live-games answer (6/0) may still switch the tab: tap until the panel stays.
        tapUntilShown("the info panel", "Player information", "carol\nElo: 1200");
        // The lobby's profile reply (11/14) folds the form up again: tap until it stays open.
        tapUntilShown("the password form", "Change password", "carol");
        fill("secret9", "secret8", "secret8");
        app.tap("Update");
        app.waitForText("Updated.");
        scroll(0);
        app.tap("Log out");
        app.waitForText("Log in");
        fill("carol", "secret8");
        app.tap("Log in");
        app.waitFor("the lobby after logging in with the new password", () -> app.hasText("carol\nElo: 1200"), 20000);
    }

    /** Job 11: the connection drops (the server restarts) and the lobby logs in again (1/27): its reply is read on the new socket and the server has alice online. */
    @Test
    public void reconnect() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        server.stop();
        app.waitForText("Connection lost. Reconnecting...");
        server = GameServer.start(9147, "alice:secret1", "bob:secret2");
        app.waitFor("logged in again", () -> !app.hasText("Connection lost. Reconnecting..."), 30000);
        bob = new Opponent("bob", "secret2").login();
        assertEquals(45, bob.invite(bob.find("alice")).subType); // 5/51 if she were offline
    }

    /** Job 12: a text notice (23), a maintenance window (24/22) and a refusal (24/23) reach the lobby. */
    @Test
    public void serverNotices() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        server.command("New season starts on Monday");
        app.waitForText("New season starts on Monday");
        server.command("maintain 30 90");
        app.waitForText("Server maintenance starts in");
        server.command("reject");
        app.waitForText("The server is under maintenance. Please come back later.");
    }
}
