package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.SoundEffects;
import app.online.OnlineScreen;
import app.ui.match.BoardView;
import app.ui.match.ImageSlot;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import console.HostDriver;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The game table's jobs (issue 12: 1-7) through the app on the host, bob being a plain GameClient. */
@RunWith(RobolectricTestRunner.class)
public class GameTableJobsTest {
    private GameServer server;
    private GameFixture g;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(9147, "alice:secret1", "bob:secret2");
    }

    @After
    public void tearDown() {
        if (g != null) g.close();
        server.stop();
    }

    /** Counts the plays of one of the app's sounds (a SoundEffects field) from now on. */
    private AtomicInteger plays(String sound) throws Exception {
        AtomicInteger n = new AtomicInteger();
        Sound spy = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (p, m, a) -> {
            if (m.getName().equals("play")) n.incrementAndGet();
            return m.getReturnType() == long.class ? 0L : null;
        });
        Field f = SoundEffects.class.getDeclaredField(sound);
        f.setAccessible(true);
        f.set(g.table.sounds, spy);
        return n;
    }

    private boolean visible(String boardImage) {
        return g.app.onGame(() -> ((Image) GameFixture.field(g.table.getBoard(), boardImage)).isVisible());
    }

    /** The cells the shown markers of a pool stand on, "row,col". */
    private Set<String> markers(List<ImageSlot> pool) {
        return g.app.onGame(() -> {
            Set<String> out = new TreeSet<>();
            for (ImageSlot s : pool) {
                if (((Image) GameFixture.field(s, "image")).isVisible()) {
                    out.add(Math.round((s.getScreenY() - BoardView.boardMargin - BoardView.boardY) / BoardView.cellSize) + ","
                            + Math.round((s.getScreenX() - BoardView.boardMargin - BoardView.boardX) / BoardView.cellSize));
                }
            }
            return out;
        });
    }

    private static String clockText(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Job 1: start position with the local side (red here) at the bottom, both cards, red to move, its clock running. */
    @Test
    public void gameStarts() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        String[][] b = g.board();
        String[] back = {"r", "n", "b", "a", "k", "a", "b", "n", "r"};
        for (int c = 0; c < 9; c++) {
            assertEquals("r" + back[c], b[0][c]);
            assertEquals("b" + back[c], b[9][c]);
            assertEquals(c % 2 == 0 ? "rp" : null, b[3][c]);
            assertEquals(c % 2 == 0 ? "bp" : null, b[6][c]);
            assertEquals(c == 1 || c == 7 ? "rc" : null, b[2][c]);
            assertEquals(c == 1 || c == 7 ? "bc" : null, b[7][c]);
        }
        assertTrue(g.app.hasText("alice") && g.app.hasText("bob"));
        assertEquals(1, (int) g.app.onGame(() -> g.table.getBoard().getSideToMove()));
        String full = clockText(g.start.gameRecord.getTimeControl().getTotalTime());
        g.app.waitFor("alice's clock running", () -> !g.clock(true).equals(full));
        assertEquals(full, g.clock(false));
    }

    /** Job 2: a selected piece's targets are marked; illegal, self-check and repeating moves are refused. */
    @Test
    public void selectAndRefuse() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        AtomicInteger warnings = plays("warningSound");
        g.tapCell(2, 1);
        g.app.waitFor("the cannon's targets", () -> markers(g.table.getBoard().blinkImages).equals(Set.of("9,1")));
        assertEquals(new TreeSet<>(List.of("2,0", "2,2", "2,3", "2,4", "2,5", "2,6", "1,1", "3,1", "4,1", "5,1", "6,1")),
                markers(g.table.getBoard().pointImages));
        g.tapCell(5, 0);
        g.app.waitFor("the warning", () -> warnings.get() == 1);
        assertEquals("rc", g.piece(2, 1));
        assertNull(g.piece(5, 0));
        // bob's cannon takes the central pawn: a piece put between it and alice's general opens a check
        g.move(0, 0, 1, 0);
        g.oppMove(2, 7, 2, 4);
        g.move(1, 0, 0, 0);
        g.oppMove(2, 4, 6, 4);
        g.tapCell(2, 1);
        g.tapCell(2, 4);
        g.app.waitForText("That move leaves your general in check.");
        assertEquals("rc", g.piece(2, 1));
        // both chariots go to and fro until alice's next move would stand a third time
        for (int i = 0; i < 2; i++) {
            g.move(0, 0, 1, 0);
            g.oppMove(0, 0, 1, 0);
            g.move(1, 0, 0, 0);
            g.oppMove(1, 0, 0, 0);
        }
        g.tapCell(0, 0);
        g.tapCell(1, 0);
        g.app.waitForText("Repeated moves are not allowed.");
        assertEquals("rr", g.piece(0, 0));
        assertEquals(3, warnings.get());
    }

    /** Jobs 1 and 3 on the tablet, the game started by bob's invitation (bob red): moves both ways, mirrored; a capture; check shown. */
    @Test
    public void movesBothWays() throws Exception {
        g = GameFixture.invited(HostDriver.TABLET);
        assertEquals("bk", g.piece(0, 4));
        assertEquals("rk", g.piece(9, 4));
        String full = clockText(g.start.gameRecord.getTimeControl().getTotalTime());
        g.app.waitFor("bob's clock running", () -> !g.clock(false).equals(full));
        assertEquals(full, g.clock(true));
        g.oppMove(2, 1, 2, 4);
        assertEquals("rc", g.piece(7, 4));
        GameData sent = g.move(2, 1, 2, 4);
        assertEquals("2,1,4 2,4,4", sent.moveInfo.from.row + "," + sent.moveInfo.from.col + "," + sent.moveInfo.from.type + " "
                + sent.moveInfo.to.row + "," + sent.moveInfo.to.col + "," + sent.moveInfo.to.type);
        assertEquals("bc", g.piece(2, 4));
        // bob's cannon jumps its own pawn and takes alice's central pawn: check through her cannon
        g.oppMove(2, 4, 6, 4);
        g.app.waitFor("the check sign", () -> visible("check"));
        assertEquals("rc", g.piece(3, 4));
        int black = 0;
        for (String[] row : g.board()) for (String p : row) if (p != null && p.startsWith("b")) black++;
        assertEquals(15, black);
    }

    /** Job 4: alice mates; both claim (7/9) and see the result, the scores and the new records. */
    @Test
    public void checkmate() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        g.move(2, 1, 2, 2);
        g.oppMove(2, 7, 2, 6);
        g.move(2, 2, 6, 2);
        g.oppMove(0, 3, 1, 4);
        g.move(6, 2, 9, 2);
        g.app.waitFor("the mate sign", () -> visible("checkMate"));
        GameData bob = g.oppClaim(2);
        assertEquals(2, bob.resultCode);
        assertEquals("bob", bob.resultName);
        assertEquals(1, bob.player.getLosses());
        assertEquals(1190, bob.player.getElo());
        assertEquals("1", bob.resultStats.formatScore("alice"));
        assertEquals("0", bob.resultStats.formatScore("bob"));
        g.app.waitForText("alice wins!");
        OnlineScreen client = (OnlineScreen) g.app.game;
        g.app.waitFor("alice's new record", () -> client.getPlayer().getWins() == 1 && client.getPlayer().getElo() == 1210);
        g.app.tap(g.table.playerPanel.leftTimeLabel); // a clock opens the game info panel: the scores
        g.app.waitFor("the scores 1 : 0", () -> {
            List<HostDriver.Text> t = g.app.texts();
            return t.stream().anyMatch(one -> one.text.equals("1")
                    && t.stream().anyMatch(zero -> zero.text.equals("0") && zero.y == one.y && zero.x > one.x));
        });
    }

    /** Job 5: the side to move loses time per move and in total; its move time running out ends the game on time. */
    @Test
    public void clockRunsOut() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        long started = System.currentTimeMillis();
        String total = clockText(g.start.gameRecord.getTimeControl().getTotalTime());
        g.app.waitFor("alice's clock running", () -> !g.clock(true).equals(total));
        assertEquals(total, g.clock(false));
        GameData end = g.opp.await(13, 37, 40000); // alice's 13/35 made the server tell bob he won on time
        assertEquals(1, end.replyCode);
        assertEquals("alice", end.player.getName());
        assertTrue(end.timeLeft > 0); // her total had time left: the move time (turns 1-5: the bonus time) ran out
        assertTrue(System.currentTimeMillis() - started > (g.opp.settings.getBonusTime() - 1) * 1000L);
        GameData bob = g.oppClaim(5);
        assertEquals(5, bob.resultCode);
        assertEquals("bob", bob.resultName);
        g.app.waitForText("alice ran out of time.");
    }

    /** Job 6: a draw offer refused shows draw_deny; one accepted ends the game drawn for both. */
    @Test
    public void draw() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, false);
        g.oppMove(2, 1, 2, 4); // draw offers open after each of bob's moves
        g.sidePanel("Offer draw");
        g.opp.await(13, 4, 15000);
        g.oppCommand(5, 2);
        g.app.waitForText("Your opponent declined the draw.");
        g.move(0, 0, 1, 0);
        g.oppCommand(4, 0);
        g.app.tap("Accept");
        assertEquals(1, g.opp.await(13, 5, 15000).replyCode);
        assertEquals(0, g.oppClaim(0).resultCode);
        g.app.waitForText("Draw");
        assertEquals(1, g.app.onGame(() -> g.table.getPhase()).intValue());
    }

    /**
     * Job 7: alice resigns (13/3) while bob is to move; the server tells both (13/8, 13/7), both
     * claim (7/9). Alice's clock, stopped since her turn, loses no second at the end.
     */
    @Test
    public void resign() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, false);
        String mine = g.clock(true);
        Thread ticker = g.app.onGame(() -> (Thread) GameFixture.field(g.table.playerPanel, "ticker"));
        g.sidePanel("Resign");
        g.opp.await(13, 7, 15000);
        GameData bob = g.oppClaim(3);
        assertEquals(3, bob.resultCode);
        assertEquals("bob", bob.resultName);
        g.app.waitForText("alice resigned.");
        assertEquals(1, g.app.onGame(() -> g.table.getPhase()).intValue());
        g.app.waitFor("the clock stopped", () -> !ticker.isAlive());
        assertEquals(mine, g.clock(true));
    }

    /** The result line, the winner's sound and the end of play for each result code of 7/9. */
    @Test
    public void resultTextPerCode() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        AtomicInteger wins = plays("winSound"), losses = plays("loseSound");
        String[][] cases = {{"0", "bob", "Draw", "0", "0"}, {"1", "bob", "bob wins!", "0", "1"},
                {"2", "bob", "bob lost.", "1", "1"}, {"3", "alice", "bob resigned. The other side wins.", "2", "1"},
                {"4", "alice", "alice resigned.", "2", "2"}, {"5", "alice", "alice wins on time.", "3", "2"},
                {"6", "alice", "alice ran out of time.", "3", "3"}};
        for (String[] c : cases) {
            GameData end = new GameData(7);
            end.subType = 9;
            end.sessionKey = g.start.sessionKey;
            end.resultCode = Integer.parseInt(c[0]);
            end.resultName = c[1];
            end.player = g.start.target;
            end.target = g.start.player;
            end.resultStats = g.start.gameRecord.getStats();
            g.app.onGame(() -> {
                g.table.onPacket(end);
                return null;
            });
            g.app.waitForText(c[2]);
            assertEquals(c[2], Integer.parseInt(c[3]), wins.get());
            assertEquals(c[2], Integer.parseInt(c[4]), losses.get());
            assertEquals(1, g.table.getPhase());
        }
    }

    /** A rematch that starts in the second the game ended (7/9, then 8/30 in one frame): the clocks lose one second a second. */
    @Test
    public void rematchClocksTickOnce() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        GameData end = new GameData(7), again = new GameData(8);
        end.subType = 9;
        end.sessionKey = again.sessionKey = g.start.sessionKey;
        end.resultCode = 4;
        end.resultName = "alice";
        end.player = g.start.target;
        end.target = g.start.player;
        end.resultStats = g.start.gameRecord.getStats();
        again.subType = 30;
        again.result = 1;
        again.sessionToken = g.start.sessionToken;
        again.gameRecord = g.start.gameRecord;
        IntSupplier left = () -> g.app.onGame(() -> (Integer) GameFixture.field(g.table.playerPanel, "leftTotal")
                + (Integer) GameFixture.field(g.table.playerPanel, "rightTotal"));
        int full = g.app.onGame(() -> {
            g.table.onPacket(end);
            g.table.onPacket(again);
            return left.getAsInt();
        });
        long started = System.currentTimeMillis();
        g.app.waitFor("4 s off the clocks", () -> left.getAsInt() <= full - 4);
        long took = System.currentTimeMillis() - started;
        assertTrue("4 s off in " + took + " ms", took >= 2500);
    }

    /** The clock labels change on the render thread only (the ticking thread hands each text over). */
    @Test
    public void clockTextOnRenderThread() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, true);
        List<Thread> writers = Collections.synchronizedList(new ArrayList<>());
        g.app.onGame(() -> g.table.playerPanel.leftTimeLabel = LobbyPairingJobsTest.recording(g.table.playerPanel.leftTimeLabel, writers));
        g.app.waitFor("alice's clock ticking", () -> writers.size() > 0);
        LobbyPairingJobsTest.onRenderThread(g.app, writers);
    }

    /**
     * The clocks: only the side to move runs; the per-move time is the bonus time for turns 1-5
     * and the game's per-move time from turn 6; a total that reaches 0 ends the game on time.
     */
    @Test
    public void clockRules() throws Exception {
        g = GameFixture.start(HostDriver.PHONE, false, new TimeControl(30, 120, 0, true));
        g.app.waitFor("bob's clock running", () -> !g.clock(false).equals("00:30"));
        assertEquals("00:30", g.clock(true));
        int bonus = g.opp.settings.getBonusTime();
        int[][] bobMoves = {{0, 0, 1, 0}, {1, 0, 2, 0}, {2, 0, 1, 0}, {1, 0, 0, 0}};
        int[][] aliceMoves = {{0, 0, 1, 0}, {1, 0, 2, 0}, {2, 0, 1, 0}};
        for (int turn = 1; turn <= 7; turn++) {
            int[] m = turn % 2 == 1 ? bobMoves[turn / 2] : aliceMoves[turn / 2 - 1];
            if (turn % 2 == 1) g.oppMove(m[0], m[1], m[2], m[3]);
            else g.move(m[0], m[1], m[2], m[3]);
            int limit = turn < 6 ? bonus : 120;
            // the waiting side's per-move time (the running one counts down)
            String waiting = turn % 2 == 1 ? "rightDelay" : "leftDelay";
            assertEquals("turn " + turn, limit, (int) g.app.onGame(() -> (Integer) GameFixture.field(g.table.playerPanel, waiting)));
        }
        String before = g.clock(false);
        g.app.waitFor("alice's total at 0", () -> g.clock(true).equals("00:00"), 40000);
        assertEquals(1, g.opp.await(13, 37, 15000).replyCode);
        g.app.waitForText("alice ran out of time.");
        assertEquals(before, g.clock(false));
    }
}
