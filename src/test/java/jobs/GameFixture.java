package jobs;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.Move;
import app.chess.MoveEntry;
import app.ui.match.BoardToken;
import app.ui.match.BoardView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import console.HostDriver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

/**
 * The app (alice) at a game table against an Opponent (bob), paired by quick match or bob's
 * invitation on the server stand-in the test started with "alice:secret1", "bob:secret2". Board cells are in the
 * app's view: row 0 is the bottom row (the app's side), col 0 the left column; bob's moves are
 * given in his own view (his side at the bottom), as the protocol carries them.
 */
public class GameFixture {
    public final HostDriver app;
    public final Opponent opp;
    /** Bob's start packet (4/43 or 5/48): table id (sessionToken), game id (sessionKey), seats. */
    public final GameData start;
    public final BaseGameScreen table;

    private GameFixture(HostDriver app, Opponent opp, GameData start, BaseGameScreen table) {
        this.app = app;
        this.opp = opp;
        this.start = start;
        this.table = table;
    }

    /** Starts the app on the device, logs in as alice through the login screen and waits for the lobby. */
    public static HostDriver lobby(String device) throws Exception {
        HostDriver app = HostDriver.start(device);
        try {
            app.waitForText("Log in");
            for (int i = 0; i < 2; i++) {
                int n = i; // a focused field lifts the form
                int[] f = app.inPlace("field " + n, () -> fields(app).get(n));
                app.tap(f[0], f[1]);
                app.type(i == 0 ? "alice" : "secret1");
            }
            app.tap("Log in");
            app.waitFor("the lobby", () -> app.screen() instanceof LobbyScreen, 20000);
            return app;
        } catch (Throwable e) {
            app.close();
            throw e;
        }
    }

    /** Screen centres of the visible text fields of the app's current screen, top to bottom. */
    static List<int[]> fields(HostDriver app) {
        Stage stage = app.stage();
        return app.onGame(() -> {
            List<int[]> out = new ArrayList<>();
            fields(stage, stage.getRoot(), out);
            out.sort((p, q) -> p[1] - q[1]);
            return out;
        });
    }

    private static void fields(Stage stage, Actor a, List<int[]> out) {
        if (!a.isVisible()) return;
        if (a instanceof TextField) {
            Vector2 p = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
            out.add(new int[]{Math.round(p.x), Math.round(p.y)});
        }
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) fields(stage, c, out);
    }

    public static GameFixture start(String device, boolean appMovesFirst) throws Exception {
        return start(device, appMovesFirst, null);
    }

    /**
     * Alice (the app, through "Play now") and bob search a quick match; the first to search takes
     * the first seat (red, moves first) and his clock (bobClock, when bob is first; null: the
     * server's default) is the game's. Returns once the game has started on both sides.
     */
    public static GameFixture start(String device, boolean appMovesFirst, TimeControl bobClock) throws Exception {
        HostDriver app = lobby(device);
        Opponent opp = new Opponent("bob", "secret2");
        try {
            opp.login();
            if (appMovesFirst) {
                app.tap("Play now");
                opp.await(4, 40, 15000); // the server offers alice's search to bob, who is idle
                opp.quickMatch();
            } else {
                GameData search = opp.request(4, 38);
                search.clock = bobClock != null ? bobClock : new TimeControl(opp.settings.getSlowTotalTime(), opp.settings.getSlowPerTime(), opp.settings.getSlowAccumulationTime(), true);
                opp.send(search);
                opp.await(4, 38, 10000);
                // the server offers bob's search to alice (4/40); "Play now" then joins it (4/41)
                app.waitFor("bob's proposal", () -> app.onGame(() -> ((LobbyScreen) app.game.getScreen()).inviteDialog.getState() == 2));
                app.tap("Play now");
            }
            return seated(app, opp, opp.await(4, 43, 15000));
        } catch (Throwable e) {
            opp.close();
            app.close();
            throw e;
        }
    }

    /** Bob invites alice (5/45 -> 5/46), she accepts (5/47); the inviter takes seat 1 (red). */
    public static GameFixture invited(String device) throws Exception {
        HostDriver app = lobby(device);
        Opponent opp = new Opponent("bob", "secret2");
        try {
            opp.login();
            opp.invite(opp.find("alice"));
            // the invitation (state 1) is taken up by "Play now"
            app.waitFor("bob's invitation", () -> app.onGame(() -> ((LobbyScreen) app.game.getScreen()).inviteDialog.getState() == 1));
            app.tap("Play now");
            return seated(app, opp, opp.await(5, 48, 15000));
        } catch (Throwable e) {
            opp.close();
            app.close();
            throw e;
        }
    }

    /** Both sides "ready" after the start packet (4/43 or 5/48); the server's 4/44 starts the game. */
    private static GameFixture seated(HostDriver app, Opponent opp, GameData start) {
        GameData ready = opp.request(start.gameType, start.subType);
        ready.sessionToken = start.sessionToken;
        opp.send(ready);
        app.waitFor("the game table", () -> app.screen() instanceof BaseGameScreen && ((BaseGameScreen) app.screen()).getPhase() == 2, 30000);
        opp.await(4, 44, 15000);
        return new GameFixture(app, opp, start, (BaseGameScreen) app.screen());
    }

    /** Stops the server and starts a new one on port 9147 with the accounts, the system property set while it starts. */
    public static GameServer restart(GameServer old, String property, String value, String... accounts) throws Exception {
        old.stop();
        System.setProperty(property, value);
        try {
            return GameServer.start(9147, accounts);
        } finally {
            System.clearProperty(property);
        }
    }

    /** A private field's value (the tests read board and panel state with it). */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Taps the board cell at its screen position. */
    public void tapCell(int row, int col) {
        int x = Math.round(col * BoardView.cellSize + BoardView.boardMargin + BoardView.boardX);
        int y = Math.round(row * BoardView.cellSize + BoardView.boardMargin + BoardView.boardY);
        app.tap(x, Gdx.graphics.getHeight() - y);
    }

    /** The app moves (taps the piece, then the target); returns the 3/2 bob receives once the piece has arrived. */
    public GameData move(int fr, int fc, int tr, int tc) {
        tapCell(fr, fc);
        tapCell(tr, tc);
        GameData sent;
        try {
            sent = opp.await(3, 2, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("bob got no move; shown: " + app.texts() + "; board: " + Arrays.deepToString(board()), e);
        }
        settle(tr, tc);
        return sent;
    }

    /** Bob moves (3/2, in his own view); returns once the app's board shows it and the piece has arrived. */
    public void oppMove(int fr, int fc, int tr, int tc) {
        GameData m = opp.request(3, 2);
        m.sessionToken = start.sessionToken;
        m.moveInfo = new MoveEntry(new Move(fr, fc, 0), new Move(tr, tc, 0));
        opp.send(m);
        app.waitFor("bob's move shown", () -> {
            String[][] b = board();
            return b[9 - fr][8 - fc] == null && b[9 - tr][8 - tc] != null;
        });
        settle(9 - tr, 8 - tc);
    }

    /** Slides the side panel in with the settings button, then taps one of its texts. */
    public void sidePanel(String text) throws Exception {
        app.tap((Actor) field(table.messagePanel, "settingsButton"));
        app.waitFor("the side panel", () -> app.onGame(() -> table.messagePanel.isPanelOpen()
                && ((Actor) field(table.messagePanel, "sidePanel")).getActions().isEmpty()));
        app.tap(text);
    }

    /** Waits for the piece on the cell to end its move animation (the next tap must find it there). */
    private void settle(int row, int col) {
        app.waitFor("the piece on " + row + "," + col + " at rest", () -> app.onGame(() ->
                ((BoardToken[][]) field(table.getBoard(), "_tokens"))[row][col].getImage().getActions().isEmpty()));
    }

    /** Bob's 13/T packet for the game (draw offer 4, draw answer 5 with replyCode, ...). */
    public void oppCommand(int subType, int replyCode) {
        GameData m = opp.request(13, subType);
        m.sessionKey = start.sessionKey;
        m.replyCode = replyCode;
        opp.send(m);
    }

    /** Bob claims a result (7/9, the code as in sendCommand); returns the server's 7/9 to bob. */
    public GameData oppClaim(int code) {
        return oppClaim(code, start);
    }

    /** As oppClaim, for the game that the start packet (4/43, 5/48 or 8/30) began. */
    public GameData oppClaim(int code, GameData game) {
        GameData m = opp.request(7, 9);
        m.action = code;
        m.sessionToken = game.sessionToken;
        m.sessionKey = game.sessionKey;
        opp.send(m);
        return opp.await(7, 9, 15000);
    }

    /** The board as the app shows it: each cell's piece texture ("rr" red chariot, "bk" black king), null if empty. */
    public String[][] board() {
        return app.onGame(() -> {
            BoardToken[][] tokens = (BoardToken[][]) field(table.getBoard(), "_tokens");
            String[][] out = new String[10][9];
            for (int r = 0; r < 10; r++)
                for (int c = 0; c < 9; c++)
                    out[r][c] = tokens[r][c] == null ? null : (String) field(tokens[r][c], "imageName");
            return out;
        });
    }

    public String piece(int row, int col) {
        return board()[row][col];
    }

    /** The text of a clock label: the app's own total (mine) or bob's. */
    public String clock(boolean mine) {
        return app.onGame(() -> (mine ? table.playerPanel.leftTimeLabel : table.playerPanel.rightTimeLabel).getText().toString());
    }

    public void close() {
        opp.close();
        app.close();
    }
}
