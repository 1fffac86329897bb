package jobs;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;

import console.HostDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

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

    /** Job 8: quick match finds nobody (4/42), then two searchers are paired (4/38 -> 4/43 -> 4/44) and the game opens. */
    @Test
    public void xquickMatch() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        System.out.println("LOBBY " + app.texts());
        app.tap("Play now");
        app.waitForText("Finding an opponent...");
        System.out.println("FINDING " + app.texts());
        app.waitFor("nobody found", () -> app.hasText("No opponent found. Please try again."), 30000);
        System.out.println("NOTFOUND " + app.texts());
        bob = new Opponent("bob", "secret2").login();
        app.tap("Play now");
        bob.await(4, 40, 15000);
        bob.quickMatch();
        GameData start = bob.await(4, 43, 15000);
        app.waitForText("Your opponent is ready.");
        System.out.println("READY " + app.texts());
        bob.ready(start);
        app.waitFor("the game table", () -> app.screen() instanceof BaseGameScreen && ((BaseGameScreen) app.screen()).getPhase() == 2, 30000);
        System.out.println("TABLE " + app.texts());
    }

    /** alice's friend list holds bob (added through a session of her own before the app logs in). */
    private void befriendBob() {
        Opponent alice = new Opponent("alice", "secret1").login();
        GameData add = alice.request(12, 18);
        add.backupState = alice.find("bob");
        alice.send(add);
        alice.await(12, 18, 10000);
        alice.close();
    }

    @Test
    public void invitationsSent() throws Exception {
        app = HostDriver.start(HostDriver.PHONE);
        befriendBob();
        app.close();
        app = GameFixture.lobby(HostDriver.PHONE);
        bob = new Opponent("bob", "secret2").login();
        app.tap("Friends (1)");
        app.waitForText("Invite");
        System.out.println("FRIENDS " + app.texts());
        app.tap("Invite");
        GameData invited = bob.await(5, 46, 10000);
        app.waitForText("Inviting bob");
        System.out.println("INVITING " + app.texts());
        bob.answer(52, invited.sessionToken, null);
        app.waitForText("bob declined your invitation.");
        System.out.println("DENIED " + app.texts());
    }
}
