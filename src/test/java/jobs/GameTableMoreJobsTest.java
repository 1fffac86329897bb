package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.Move;
import app.chess.MoveEntry;
import app.online.OnlineScreen;
import app.ui.Prefs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import console.HostDriver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The game table's jobs (issue 12: 8-14) through the app on the host, the others being plain GameClients. */
@RunWith(RobolectricTestRunner.class)
public class GameTableMoreJobsTest {
    private GameServer server;
    private GameFixture g;
    private HostDriver app;
    private Opponent bob, carol;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(9147, "alice:secret1", "bob:secret2", "carol:secret3");
    }

    @After
    public void tearDown() {
        for (Opponent o : new Opponent[]{bob, carol}) if (o != null) o.close();
        if (g != null) g.close();
        else if (app != null) app.close();
        server.stop();
    }

    private Actor actor(Object owner, String name) throws Exception {
        return (Actor) GameFixture.field(owner, name);
    }

    private void waitGone(Actor a) {
        g.app.waitFor("it hides", () -> g.app.onGame(() -> a.getStage() == null || !a.isVisible() && a.getActions().isEmpty()));
    }

    /** Two texts shown on one row (a caption and its value). */
    private boolean sameRow(String a, String b) {
        HostDriver.Text x = g.app.find(a), y = g.app.find(b);
        return x != null && y != null && x.y == y.y;
    }

    /** A packet of one of the others (the player's card as player) for the table. */
    private static GameData packet(Opponent o, int type, int height, String table) {
        GameData m = o.request(type, height);
        m.sessionToken = table;
        return m;
    }

    /** Bob resigns the game that the start packet began (13/3) and both claim (7/9); returns once the app shows the result. */
    private void bobResigns(GameData game) {
        GameData s = g.opp.request(13, 3);
        s.sessionKey = game.sessionKey;
        g.opp.send(s);
        g.opp.await(13, 8, 15000);
        g.oppClaim(4, game);
        g.app.waitForText("bob resigned.");
    }

    /** Job 8: a rematch request refused (8/29 dc 2), then one accepted: a new game at the same table (8/30), after which alice's Rematch asks bob anew. */
    @Test
    public void rematch() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        String table = g.start.sessionToken;
        bobResigns(g.start);
        g.app.tap("Rematch");
        g.app.waitForText("Rematch request sent.");
        g.opp.await(8, 28, 15000);
        GameData no = packet(g.opp, 8, 29, table);
        no.replyCode = 2;
        g.opp.send(no);
        g.app.waitForText("bob declined the rematch.");
        g.opp.send(packet(g.opp, 8, 28, table));
        g.app.waitForText("Your opponent wants a rematch. Accept?");
        g.app.tap("Accept");
        GameData again = g.opp.await(8, 30, 15000);
        assertEquals(table, again.sessionToken);
        g.app.waitFor("the new game", () -> g.app.onGame(() -> g.table.getPhase() == 2 && again.sessionKey.equals(g.table.getGameDataId())));
        // the server swaps the seats: bob moves first now, alice's black side at the bottom
        assertEquals("bk", g.piece(0, 4));
        // after that game, the request alice accepted no longer stands: her Rematch asks bob anew
        bobResigns(again);
        g.app.tap("Rematch");
        g.app.waitForText("Rematch request sent.");
        assertEquals(table, g.opp.await(8, 28, 15000).sessionToken);
    }

    /**
     * Job 9: bob leaves (13/24) and alice sees it; carol, watching, asks for his seat (15/60),
     * withdraws (15/65), asks again and alice accepts (15/62); then alice leaves mid-game, confirmed: she forfeits, carol is told
     * (13/7, 13/24) and alice is back in the lobby, where her loss is recorded and "Play now" searches again.
     */
    @Test
    public void leaveAndSitDown() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        String table = g.start.sessionToken;
        carol = new Opponent("carol", "secret3").login();
        carol.send(packet(carol, 14, 33, table));
        assertEquals(1, carol.await(14, 33, 10000).result);
        g.opp.send(g.opp.request(13, 24));
        g.app.waitForText("bob has left the table.");
        carol.send(packet(carol, 15, 60, table));
        carol.await(15, 61, 10000);
        g.app.waitForText("carol (level 1200) wants to sit down. Accept?");
        carol.send(packet(carol, 15, 65, table)); // withdrawn
        g.app.waitForText("carol cancelled the request.");
        carol.send(packet(carol, 15, 60, table));
        GameData granted = carol.await(15, 61, 10000);
        g.app.waitForText("carol (level 1200) wants to sit down. Accept?");
        g.app.tap("Accept (");
        carol.await(15, 62, 15000);
        g.app.waitFor("alice playing carol", () -> g.app.onGame(() -> g.table.getPhase() == 2
                && granted.sessionKey.equals(g.table.getGameDataId()) && g.table.playerPanel.getRightPlayer().getName().equals("carol")));
        waitGone(actor(g.table.messagePanel, "sitDownDialog")); // modal: it takes the keys until it is gone
        g.app.back();
        g.app.waitForText("Leave the game? A game in progress counts as lost.");
        g.app.tap("OK");
        carol.await(13, 7, 15000);
        carol.await(p -> p.gameType == 13 && p.subType == 24 && p.target.getName().equals("alice"), 15000);
        g.app.waitFor("the lobby", () -> g.app.screen() instanceof LobbyScreen);
        // the lobby claims the lost game (13/8 -> 7/9) and takes alice's new record
        g.app.waitFor("alice's loss recorded", () -> ((OnlineScreen) g.app.game).getPlayer().getLosses() == 1);
        // seated by a sit-down, she is idle again in the lobby: "Play now" sends its search (4/38)
        g.app.tap("Play now");
        g.app.waitForText("Finding an opponent...");
    }

    /**
     * Jobs 12 and 9: alice watches bob and carol: she follows the moves (3/31) and sees the result
     * (14/32); carol leaves (13/24), alice sits down (15/60, 15/61) and bob accepts (15/62).
     */
    @Test
    public void spectatorFollowsThenSitsDown() throws Exception {
        app = GameFixture.lobby(HostDriver.PHONE);
        bob = new Opponent("bob", "secret2").login();
        carol = new Opponent("carol", "secret3").login();
        bob.invite(carol.me);
        carol.answer(47, carol.await(5, 46, 10000).sessionToken, null);
        GameData start = bob.await(5, 48, 10000);
        carol.send(packet(carol, 5, 48, carol.await(5, 48, 10000).sessionToken));
        bob.ready(start); // bob, the inviter, has the first seat: the bottom of a spectator's board
        app.tap("bob");
        app.waitFor("the table as a spectator", () -> app.screen() instanceof BaseGameScreen && ((BaseGameScreen) app.screen()).isObserving());
        BaseGameScreen table = (BaseGameScreen) app.screen();
        for (Opponent o : new Opponent[]{bob, carol}) { // each moves a cannon to the centre, in his own view
            GameData move = packet(o, 3, 2, start.sessionToken);
            move.moveInfo = new MoveEntry(new Move(2, 1, 0), new Move(2, 4, 0));
            o.send(move);
            int row = o == bob ? 2 : 7, from = o == bob ? 1 : 7;
            app.waitFor("the move followed", () -> app.onGame(() -> {
                Object[][] tokens = (Object[][]) GameFixture.field(table.getBoard(), "_tokens");
                return tokens[row][from] == null && tokens[row][4] != null && (o == bob ? "rc" : "bc").equals(GameFixture.field(tokens[row][4], "imageName"));
            }));
        }
        GameData resign = carol.request(13, 3);
        resign.sessionKey = start.sessionKey;
        carol.send(resign);
        carol.await(13, 8, 15000);
        GameData claim = carol.request(7, 9);
        claim.action = 4;
        claim.sessionKey = start.sessionKey;
        carol.send(claim);
        app.waitForText("carol resigned. The other side wins.");
        carol.send(carol.request(13, 24));
        app.waitForText("carol has left the table.");
        app.tap("Sit down");
        GameData asked = bob.await(15, 60, 15000);
        assertEquals("alice", asked.target.getName());
        app.waitForText("Waiting for an answer");
        bob.send(packet(bob, 15, 62, start.sessionToken));
        app.waitFor("alice seated, playing bob", () -> app.onGame(() -> !table.isObserving() && table.getPhase() == 2
                && asked.sessionKey.equals(table.getGameDataId()) && table.playerPanel.getRightPlayer().getName().equals("bob")));
    }

    /** Job 10: chat both ways; a banned phrase is not sent; the chat, music and sound switches and their preferences. */
    @Test
    public void chatAndSwitches() throws Exception {
        g = GameFixture.start(HostDriver.TABLET, true);
        Map<String, String> banned = g.table.host.authScreen.forbiddenFragments;
        // the word lists (fo, ba) are absent, so nothing is banned; a made-up phrase stands in for one
        assertTrue(banned.isEmpty());
        banned.put("zqxj", "*");
        Actor chat = actor(g.table.messagePanel, "chatToggleButton");
        for (String line : new String[]{"say zqxj now", "hello bob"}) {
            g.app.tap(chat);
            g.app.waitForText("Send");
            g.app.type(line);
            g.app.tap("Send");
            g.app.waitForText("Me: " + line);
            waitGone(actor(g.table.messagePanel, "chatDialog"));
        }
        assertEquals("hello bob", g.opp.await(p -> p.gameType == 10, 15000).chatText);
        GameData hi = packet(g.opp, 10, 0, g.start.sessionToken);
        hi.chatText = "hi alice";
        g.opp.send(hi);
        g.app.waitForText("bob: hi alice");
        Actor panel = actor(g.table.messagePanel, "sidePanel");
        g.app.tap(actor(g.table.messagePanel, "settingsButton"));
        g.app.waitFor("the side panel", () -> g.app.onGame(() -> g.table.messagePanel.isPanelOpen() && panel.getActions().isEmpty()));
        for (String what : new String[]{"chat", "music", "sound"}) {
            g.app.tap("Turn off " + what);
            g.app.waitForText("Turn on " + what);
        }
        Prefs prefs = Prefs.getInstance();
        assertTrue(prefs.getBoolean("offChat") && prefs.getBoolean("offMusic") && prefs.getBoolean("offSound"));
        assertTrue(g.app.onGame(() -> ((Button) chat).isDisabled()));
        assertFalse(g.table.sounds.isMusicEnabled() || g.table.sounds.isEffectsEnabled());
        hi.chatText = "still there?";
        g.app.onGame(() -> { // a line that comes while chat is off is dropped
            g.table.onPacket(hi);
            return null;
        });
        assertFalse(g.app.hasText("still there?"));
        g.app.tap("Turn on chat");
        g.app.waitForText("Turn off chat");
        assertFalse(prefs.getBoolean("offChat"));
    }

    /** Job 11: the game info panel, both player cards, and adding bob as a friend from his card (12/18). */
    @Test
    public void cardsInfoAndAddFriend() throws Exception {
        g = GameFixture.start(HostDriver.TABLET, true);
        LobbyScreen lobby = g.table.host;
        g.app.tap(g.table.playerPanel.leftTimeLabel);
        g.app.waitForText("Game information");
        String total = g.app.onGame(() -> lobby.profilePanel.formatTime(g.start.gameRecord.getTimeControl().getTotalTime()));
        g.app.waitFor("the total time row", () -> sameRow("Total time", total));
        g.app.tap(g.table.playerPanel.leftTimeLabel); // closes it
        Actor info = actor(g.table.playerPanel, "infoPanel");
        g.app.waitFor("the info panel closed", () -> g.app.onGame(() -> info.getActions().isEmpty() && info.getY() >= info.getStage().getHeight()));
        g.app.tap(actor(g.table.playerPanel, "leftAvatar"));
        g.app.waitFor("alice's card: 10 lives", () -> sameRow("Lives", "10"));
        g.app.tap(actor(g.table.playerPanel, "rightAvatar"));
        g.app.tap("Add friend");
        g.app.waitForText("Friend added.");
        List<PlayerRecord> friends = g.app.onGame(() -> lobby.friendListPanel.getFriends());
        assertEquals("bob", friends.size() == 1 ? friends.get(0).getName() : friends.toString());
        assertFalse(g.app.hasText("Add friend"));
    }

    /** Job 13: the connection drops mid-game; the app logs in again (1/27), rejoins (3/1) and gets bob's move it missed. */
    @Test
    public void reconnectDuringGame() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        g.move(2, 1, 2, 4);
        Object alice = ((Map<?, ?>) GameFixture.field(server, "accounts")).get("alice");
        List<?> moves = (List<?>) GameFixture.field(GameFixture.field(alice, "table"), "moves");
        Field conn = alice.getClass().getDeclaredField("conn");
        conn.setAccessible(true);
        Socket socket;
        synchronized (server) { // from now on the server sends alice nothing
            socket = (Socket) GameFixture.field(conn.get(alice), "socket");
            conn.set(alice, null);
        }
        GameData m = packet(g.opp, 3, 2, g.start.sessionToken);
        m.moveInfo = new MoveEntry(new Move(2, 7, 0), new Move(2, 4, 0));
        g.opp.send(m);
        g.app.waitFor("bob's move on the server", () -> {
            synchronized (server) {
                return moves.size() == 2;
            }
        });
        assertNull(g.piece(7, 4));
        socket.setSoLinger(true, 0); // a reset: the app's reader fails
        socket.close();
        // Only the 1/27 reply, which shows "Reconnected.", sends the rejoin (3/1) that brings the missed move; the
        // move clears that text at once (clearStatus), so the move on the board is what is waited for.
        g.app.waitFor("the missed move", () -> "bc".equals(g.piece(7, 4)));
        g.move(0, 0, 1, 0); // and play goes on
    }

    /** Job 13: the connection drops and no server answers; while the app tries again, its own move shows at once. */
    @Test
    public void moveWhileReconnecting() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        Object alice = ((Map<?, ?>) GameFixture.field(server, "accounts")).get("alice");
        ((Socket) GameFixture.field(GameFixture.field(alice, "conn"), "socket")).setSoLinger(true, 0);
        server.stop(); // a reset: the app's reader fails, and its tries to log in again are refused
        g.app.waitForText("Connection lost. Reconnecting...");
        g.tapCell(2, 1);
        g.tapCell(2, 4);
        g.app.waitFor("the cannon moved", () -> "rc".equals(g.piece(2, 4)));
    }

    /** Job 13: the app closed at the table takes the error of its closed connection without an exception. */
    @Test
    public void errorAfterClose() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        BaseGameScreen table = g.table;
        bob = g.opp;
        g.app.close();
        g = null;
        table.onError(new IOException("Socket closed"), false); // as the client's reader reports it
    }

    /** Job 13 with the server closing alice's connection plainly (no reset): the app logs in again and gets bob's move. */
    @Test
    public void connectionClosedByServer() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        g.move(2, 1, 2, 4);
        Object alice = ((Map<?, ?>) GameFixture.field(server, "accounts")).get("alice");
        synchronized (server) {
            ((Socket) GameFixture.field(GameFixture.field(alice, "conn"), "socket")).close();
        }
        g.oppMove(2, 7, 2, 4);
        g.move(0, 0, 1, 0);
    }

    /** Job 14: alice's lost game takes her last life; the gift button shows; the rewarded ad adds a life (11/12). */
    @Test
    public void giftWhenOutOfLives() throws Exception {
        server = GameFixture.restart(server, "server.lives", "1", "alice:secret1", "bob:secret2");
        g = GameFixture.start(HostDriver.PHONE, true);
        OnlineScreen client = (OnlineScreen) g.app.game;
        assertEquals(1, client.getPlayer().getLives());
        g.sidePanel("Resign");
        g.opp.await(13, 7, 15000);
        g.oppClaim(3);
        g.app.waitForText("alice resigned.");
        assertEquals(0, client.getPlayer().getLives());
        Actor gift = actor(g.table.messagePanel, "giftButton");
        g.app.waitFor("the gift button", () -> g.app.onGame(() -> gift.isVisible() && gift.getActions().isEmpty()));
        assertFalse(g.app.hasText("Rematch"));
        g.app.tap("Free lives");
        g.app.waitFor("a life from the ad", () -> client.getPlayer().getLives() == 1);
        waitGone(gift);
        g.app.waitForText("Rematch");
    }
}
