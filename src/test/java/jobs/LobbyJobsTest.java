package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.Move;
import app.chess.MoveEntry;
import app.loading.stage.RoomLayout;
import app.ui.Prefs;
import app.ui.select.ScrollMenu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import console.HostDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The lobby's jobs (issue 11: 1-6, 9, 13) through the app on the host, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {
    private GameServer server;
    private HostDriver app;
    private final List<Opponent> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(9147, "alice:secret1", "bob:secret2", "carol:secret3");
    }

    @After
    public void tearDown() {
        for (Opponent o : others) o.close();
        if (app != null) app.close();
        server.stop();
    }

    private Opponent player(String name, String password) {
        Opponent o = new Opponent(name, password).login();
        others.add(o);
        return o;
    }

    /** The visible text fields of the current stage, top to bottom. */
    private List<TextField> fields() {
        Stage stage = app.stage();
        return app.onGame(() -> {
            List<TextField> out = new ArrayList<>();
            collectFields(stage.getRoot(), out);
            return out;
        });
    }

    private static void collectFields(Actor a, List<TextField> out) {
        if (!a.isVisible()) return;
        if (a instanceof TextField) out.add(0, (TextField) a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collectFields(c, out);
    }

    private void typeInto(TextField field, String text) {
        app.tap(field);
        app.onGame(() -> {
            field.setText("");
            return null;
        });
        app.type(text);
    }

    /** Logs in through the login screen of the started app; returns the lobby. */
    private LobbyScreen login(String name, String password) {
        app.waitForText("Log in");
        List<TextField> f = fields();
        f.sort((p, q) -> app.centre(p)[1] - app.centre(q)[1]);
        typeInto(f.get(0), name);
        typeInto(f.get(1), password);
        app.tap("Log in");
        return lobby();
    }

    /** Waits for the lobby and its first live-games answer. */
    private LobbyScreen lobby() {
        app.waitFor("the lobby", () -> app.screen() instanceof LobbyScreen, 20000);
        LobbyScreen lobby = (LobbyScreen) app.screen();
        // The first live-games answer (6/0) picks the lobby's tab; taps on tabs come after it.
        app.waitFor("the first live-games answer", () -> app.onGame(() -> {
            java.lang.reflect.Field chosen = lobby.seasonPanel.getClass().getDeclaredField("defaultSelected");
            chosen.setAccessible(true);
            return chosen.getBoolean(lobby.seasonPanel);
        }));
        return lobby;
    }

    /** Job 1: the lobby opens after sign-in with the player's lives, name, Elo and friend list, on a phone and a tablet. */
    @Test
    public void lobbyOpensOnPhoneAndTablet() throws Exception {
        for (String device : new String[]{HostDriver.PHONE, HostDriver.TABLET}) {
            app = HostDriver.start(device);
            // alice's friend list holds bob before the app logs in.
            Opponent alice = player("alice", "secret1");
            GameData add = alice.request(12, 18);
            add.target = alice.find("bob");
            alice.send(add);
            alice.await(12, 18, 10000);
            alice.close();
            LobbyScreen lobby = login("alice", "secret1");
            assertTrue(device.equals(HostDriver.PHONE) ? lobby instanceof RoomLayout : lobby instanceof ScrollMenu);
            app.waitForText("alice\nElo: 1200");
            app.waitForText("Friends (1)");
            assertTrue(shown("10"));
            app.close();
            app = null;
        }
    }

    private static GameData move(Opponent o, GameData start) {
        GameData m = o.request(3, 2);
        m.sessionToken = start.sessionToken;
        m.moveInfo = new MoveEntry(new Move(0, 1), new Move(2, 2));
        return m;
    }

    /** Job 2: a game between two other players is listed by tier; watching it opens the table as a spectator, leaving comes back. */
    @Test
    public void watchLiveGame() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        Opponent bob = player("bob", "secret2"), carol = player("carol", "secret3");
        bob.quickMatch();
        carol.quickMatch();
        GameData bobStart = bob.await(4, 43, 10000), carolStart = carol.await(4, 43, 10000);
        for (Opponent o : others) {
            GameData ready = o.request(4, 43);
            ready.sessionToken = bobStart.sessionToken;
            o.send(ready);
        }
        bob.await(4, 44, 10000);
        LobbyScreen lobby = login("alice", "secret1");
        app.waitFor("the game in the players' tier (spring)", () -> shown("bob") && shown("carol"));
        app.tap(lobby.seasonPanel.getWinterButton());
        app.waitFor("the winter tier, empty", () -> !shown("bob"));
        app.tap(lobby.seasonPanel.getSpringButton());
        app.tap("bob");
        app.waitFor("the table as a spectator", () -> app.screen() instanceof BaseGameScreen && ((BaseGameScreen) app.screen()).isObserving());
        bob.send(move(bob, bobStart));
        assertEquals(1, carol.await(3, 2, 10000).viewCount);
        app.back();
        app.waitFor("the lobby again", () -> app.screen() == lobby);
        // The leave (14/34) travels on the app's connection: the players see the watcher gone within a few moves.
        int hits = 1;
        for (int i = 0; i < 20 && hits > 0; i++) {
            carol.send(move(carol, carolStart));
            hits = bob.await(3, 2, 10000).viewCount;
        }
        assertEquals(0, hits);
    }

    /** The sliders of the ads tab: total, per move, accumulation. */
    private List<Slider> sliders(LobbyScreen lobby) {
        return app.onGame(() -> {
            List<Slider> out = new ArrayList<>();
            for (Actor a : lobby.profilePanel.getTable().getChildren()) if (a instanceof Slider) out.add((Slider) a);
            return out;
        });
    }

    /** Taps a slider near one end (0 left, 1 right). */
    private void tapSlider(Slider s, int end) {
        int[] c = app.centre(s);
        int half = app.onGame(() -> Math.round(s.getWidth() / 2));
        app.tap(c[0] + (end == 0 ? -half + 1 : half - 1), c[1]);
    }

    private String times(LobbyScreen lobby) {
        return app.onGame(() -> lobby.profilePanel.getTotalTimeText() + " " + lobby.profilePanel.getPerTimeText() + " " + lobby.profilePanel.getAccumulationText()
                + " " + Prefs.getInstance().getInt("totalTime") + "/" + Prefs.getInstance().getInt("perTime") + "/" + Prefs.getInstance().getInt("accumulationTime"));
    }

    /** Job 3: the fast and slow presets and the three sliders (total > per move > accumulation), kept in preferences. */
    @Test
    public void timeControl() throws Exception {
        System.setProperty("PREFS_DIR", java.nio.file.Files.createTempDirectory("lobby").toString());
        try {
            app = HostDriver.start(HostDriver.PHONE);
            LobbyScreen lobby = login("alice", "secret1");
            app.tap("10");
            app.tap("Fast");
            app.waitFor("the fast preset", () -> times(lobby).equals("10m 30s 5s 600/30/5"));
            List<Slider> s = sliders(lobby);
            tapSlider(s.get(2), 1); // 30 s accumulation is not below 30 s per move: refused
            tapSlider(s.get(1), 0); // 10 s per move, above 5 s accumulation
            tapSlider(s.get(0), 0); // 5 min total
            app.waitFor("the sliders' values", () -> times(lobby).equals("5m 10s 5s 300/10/5"));
            app.tap("Slow");
            app.waitFor("the slow preset", () -> times(lobby).equals("20m 1m 10s 1200/60/10"));
            tapSlider(s.get(1), 0); // 10 s per move is not above 10 s accumulation: refused
            app.close();
            app = HostDriver.start(HostDriver.PHONE);
            LobbyScreen again = lobby(); // signed in again by itself (auto_login kept too)
            app.tap("10");
            app.waitFor("the kept values", () -> times(again).equals("20m 1m 10s 1200/60/10"));
        } finally {
            System.clearProperty("PREFS_DIR");
        }
    }

    /**
     * Job 4: with no lives, "Play now" says so and opens the lives panel; a rewarded ad adds a life
     * (11/12), shown as a floating "+1" and the new count; "Play now" then searches.
     */
    @Test
    public void rewardedAdAddsLives() throws Exception {
        server = GameFixture.restart(server, "server.lives", "0", "alice:secret1", "bob:secret2");
        app = HostDriver.start(HostDriver.PHONE);
        LobbyScreen lobby = login("alice", "secret1");
        app.tap("Play now");
        app.waitForText("You have no lives left.");
        app.tap("Watch");
        app.waitForText("+1");
        app.waitForText("1");
        assertEquals(1, player("bob", "secret2").find("alice").getLives());
        // "Play now" drops a tap within 1.5 s of the last
        app.waitFor("Play now taking taps", () -> app.onGame(() -> System.currentTimeMillis() - (long) GameFixture.field(lobby.matchmakingPanel, "lastClickTime") >= 1500));
        app.tap("Play now");
        app.waitForText("Finding an opponent...");
    }

    private boolean shown(String text) {
        for (HostDriver.Text t : app.texts()) if (t.text.equals(text)) return true;
        return false;
    }

    /** Types the name into the search field and presses Enter until the answer shows (a search within 0.7 s of the last is dropped). */
    private void search(String name, String answer) {
        long end = System.currentTimeMillis() + HostDriver.TIMEOUT;
        do {
            typeInto(fields().get(0), name);
            app.activity.getInput().key(Input.Keys.ENTER);
            long next = System.currentTimeMillis() + 1000;
            while (!shown(answer) && System.currentTimeMillis() < next) app.idle();
        } while (!shown(answer) && System.currentTimeMillis() < end);
        assertTrue(answer + " for " + name, shown(answer));
    }

    /** Job 5: search a player (12/16): found with the stats, not found, an invalid name, oneself. */
    @Test
    public void searchPlayer() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        LobbyScreen lobby = login("alice", "secret1");
        app.tap(lobby.friendSearchPanel.getTabButton());
        search("b!", "A username has 3 to 16 characters.");
        search("Alice", "You cannot search for yourself.");
        search("zed", "Player not found.");
        // Enter searches on the render thread: the message label records the thread of each text.
        List<Thread> changes = java.util.Collections.synchronizedList(new ArrayList<>());
        app.onGame(() -> {
            java.lang.reflect.Field message = lobby.friendSearchPanel.getClass().getDeclaredField("messageLabel");
            message.setAccessible(true);
            message.set(lobby.friendSearchPanel, LobbyPairingJobsTest.recording((Label) message.get(lobby.friendSearchPanel), changes));
            return null;
        });
        search("bob", "Add friend");
        LobbyPairingJobsTest.onRenderThread(app, changes);
        app.tap("bob");
        app.waitFor("bob's stats", () -> shown("1200"));
    }

    /** Job 6: add a searched player as a friend (12/18); the friend list and its stats; select and delete friends (12/17). */
    @Test
    public void addAndDeleteFriend() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        LobbyScreen lobby = login("alice", "secret1");
        app.tap(lobby.friendSearchPanel.getTabButton());
        search("bob", "Add friend");
        app.tap("Add friend");
        app.waitForText("Friend added.");
        app.tap("Friends (1)");
        app.tap("bob");
        app.waitFor("bob's stats", () -> shown("1200"));
        app.tap("-");
        app.tap("Remove");
        // the question in the colour the friend list asks for
        assertEquals(Color.WHITE, ((Label) app.waitForText("Remove 1 selected friend(s)?").actor).getStyle().fontColor);
        app.tap("Remove 1 selected friend(s)?");
        app.tap("OK");
        app.waitForText("Friends (0)");
        app.waitFor("the dialog closed", () -> !shown("OK"));
    }

    /** Job 9: the top 20 (11/13); with an outdated app version, the upgrade text, whose button opens the store page. */
    @Test
    public void leaderboard() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        LobbyScreen lobby = login("alice", "secret1");
        app.tap(lobby.rankPanel.getLogoButton());
        app.waitForText("Top 20");
        app.waitFor("the top players", () -> shown("alice") && shown("bob") && shown("carol") && shown("1200"));
        app.close();
        app = null;
        server = GameFixture.restart(server, "server.version", "2.0", "alice:secret1");
        app = HostDriver.start(HostDriver.PHONE);
        lobby = login("alice", "secret1");
        app.tap(lobby.rankPanel.getLogoButton());
        app.waitForText("New version");
        assertFalse(shown("Top 20"));
        app.tap("Update");
        app.waitFor("the store page", () -> {
            Intent i = shadowOf(app.activity).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
    }

    /** Job 13: Back in the lobby sends the app to the home screen. */
    @Test
    public void backGoesHome() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        login("alice", "secret1");
        app.back();
        app.waitFor("the home screen", () -> {
            Intent i = shadowOf(app.activity).peekNextStartedActivity();
            return i != null && i.hasCategory(Intent.CATEGORY_HOME);
        });
    }
}
