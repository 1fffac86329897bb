package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chess.Move;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ChessEngineTest {
    private final ChessEngine engine = ChessEngine.getInstance();

    @Before
    public void setUp() {
        engine.clear();
    }

    /** Targets of the piece on (row, col), as sorted "rc" codes. */
    private String targets(int row, int col) {
        int[][] moves = engine.getMovesFrom(row, col);
        String[] codes = new String[moves.length];
        for (int i = 0; i < moves.length; i++)
            codes[i] = "" + moves[i][0] + moves[i][1];
        Arrays.sort(codes);
        return String.join(" ", codes);
    }

    /**
     * From the start position keeps only the pieces on the squares given as {fromRow, fromCol,
     * toRow, toCol} and moves each there. The first one eats every other piece on its way.
     */
    private void keep(int[]... pieces) {
        int er = pieces[0][0], ec = pieces[0][1];
        int[][] grid = engine.getMoveGrid();
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++) {
                boolean kept = false;
                for (int[] p : pieces)
                    kept |= p[0] == row && p[1] == col;
                if (grid[row][col] != 7 && !kept) {
                    engine.makeMove(er, ec, row, col);
                    er = row;
                    ec = col;
                }
            }
        engine.makeMove(er, ec, pieces[0][2], pieces[0][3]);
        for (int i = 1; i < pieces.length; i++)
            if (pieces[i][0] != pieces[i][2] || pieces[i][1] != pieces[i][3])
                engine.makeMove(pieces[i][0], pieces[i][1], pieces[i][2], pieces[i][3]);
    }

    @Test
    public void startPositionMovesAndBlocks() {
        assertEquals(3, engine.getMoveGrid()[0][0]);
        assertEquals(7, engine.getMoveGrid()[4][4]);
        assertEquals("10 20", targets(0, 0));            // chariot stops before its own pawn
        assertEquals("20 22", targets(0, 1));            // horse: the leg toward 13 is blocked
        assertEquals("20 24", targets(0, 2));            // elephant
        assertEquals("14", targets(0, 3));               // advisor
        assertEquals("14", targets(0, 4));               // king
        assertEquals("11 20 22 23 24 25 26 31 41 51 61 91", targets(2, 1)); // cannon takes 91 over one screen
        assertFalse(engine.isValidMove(2, 1, 8, 1));     // ... but never jumps to an empty point
        assertEquals("40", targets(3, 0));               // pawn: forward only before the river
        assertEquals("50", targets(6, 0));               // the top side moves down, and may move first
    }

    @Test
    public void palaceRiverAndPawns() {
        engine.makeMove(0, 4, 2, 3);
        assertEquals("13 24", targets(2, 3));            // the king stays in the palace
        engine.makeMove(0, 3, 1, 3);
        assertEquals("20", targets(0, 2));               // the elephant's eye at 13 is blocked
        engine.makeMove(0, 2, 4, 2);
        assertEquals("20 24", targets(4, 2));            // no elephant crosses the river
        engine.makeMove(9, 2, 5, 2);
        assertEquals("70 74", targets(5, 2));
        engine.makeMove(3, 0, 5, 0);
        assertEquals("51 60", targets(5, 0));            // a pawn across the river: sideways and forward
        assertFalse(engine.isValidMove(3, 2, 3, 1));     // not sideways before it
        engine.makeMove(2, 7, 1, 7);
        assertEquals("", targets(0, 7));                // both horse legs blocked
    }

    @Test
    public void facingKingsAndSelfCheck() {
        keep(new int[]{0, 4, 0, 4}, new int[]{9, 4, 9, 4}, new int[]{0, 3, 1, 4}, new int[]{0, 0, 1, 0},
                new int[]{9, 0, 6, 0});
        assertTrue(engine.isValidMove(1, 4, 2, 3));
        assertTrue(engine.isKingCapturable(1, 4, 2, 3)); // the advisor would leave the kings facing
        assertEquals("", targets(1, 4));
        engine.makeMove(6, 0, 6, 4);
        assertTrue(engine.isKingCapturable(1, 4, 2, 3)); // now pinned by the chariot
        assertEquals("03 05", targets(0, 4));
        engine.makeMove(6, 4, 1, 4);                     // check
        assertTrue(engine.isKingCapturable(1, 0, 2, 0)); // a move that leaves the check
        assertFalse(engine.isKingCapturable(1, 0, 1, 4)); // taking the checker
        assertEquals("03 05", targets(0, 4));            // the king may not take it: the kings would face
    }

    @Test
    public void checkCheckmateAndStalemate() {
        int[][] position = {{0, 4, 0, 3}, {0, 0, 8, 0}, {0, 8, 1, 8}, {9, 4, 9, 4}};
        keep(position);
        engine.makeMove(1, 8, 1, 4);                      // check on the file, the king escapes to 95
        assertTrue(engine.isCheck(new Move(1, 8), new Move(1, 4)));
        assertFalse(engine.isWin(new Move(1, 8), new Move(1, 4)));
        engine.clear();
        keep(position);
        engine.makeMove(1, 8, 9, 8);                      // mate on the back row
        assertTrue(engine.isCheck(new Move(1, 8), new Move(9, 8)));
        assertTrue(engine.isWin(new Move(1, 8), new Move(9, 8)));
        engine.clear();
        keep(position);
        engine.makeMove(1, 8, 1, 5);                      // stalemate: no check, no move, also a win
        assertFalse(engine.isCheck(new Move(1, 8), new Move(1, 5)));
        assertTrue(engine.isWin(new Move(1, 8), new Move(1, 5)));
    }

    @Test
    public void thirdRepetitionIsRefusedAndClearForgetsIt() {
        int[][] cycle = {{0, 0, 1, 0}, {9, 0, 8, 0}, {1, 0, 0, 0}, {8, 0, 9, 0}};
        for (int round = 0; round < 2; round++) {
            engine.clear();
            for (int i = 0; i < 8; i++) {
                int[] m = cycle[i % 4];
                assertEquals(i == 7, engine.isRepeatingMove(new Move(m[0], m[1]), new Move(m[2], m[3])));
                engine.makeMove(m[0], m[1], m[2], m[3]);
            }
        }
    }
}
