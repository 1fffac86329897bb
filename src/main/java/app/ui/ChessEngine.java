package app.ui;

import app.chess.Move;

import java.util.ArrayList;
import java.util.List;

/**
 * The xiangqi rules, in the board's view frame: rows 0-9, columns 0-8, piece codes as in
 * BoardView (0 king, 1 advisor, 2 elephant, 3 chariot, 4 cannon, 5 horse, 6 pawn, 7 empty).
 * Side 1 starts in rows 0-4 and moves up, side 2 starts in rows 5-9 and moves down; the river lies
 * between rows 4 and 5. The moving side is the one owning the piece on the from square; the turn
 * order is kept by BoardController.
 */
public class ChessEngine {
    private static final int KING = 0, ADVISOR = 1, ELEPHANT = 2, CHARIOT = 3, CANNON = 4, HORSE = 5, PAWN = 6,
            EMPTY = 7;
    private static final int[] BACK_ROW = {3, 5, 2, 1, 0, 1, 2, 5, 3};
    private static ChessEngine instance;
    private final int[][] codes = new int[10][9];
    /** 0 for an empty square, else the side (1 or 2) owning the piece. */
    private final int[][] sides = new int[10][9];
    /** Every position that has stood in this game: board and side to move. */
    private final List<String> history = new ArrayList<>();

    private ChessEngine() {
        clear();
    }

    public static synchronized ChessEngine getInstance() {
        if (instance == null) {
            instance = new ChessEngine();
        }
        return instance;
    }

    /** Back to the start position, with the history cleared. */
    public void clear() {
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++) {
                codes[row][col] = EMPTY;
                sides[row][col] = 0;
            }
        for (int col = 0; col < 9; col++) {
            put(0, col, BACK_ROW[col], 1);
            put(9, 8 - col, BACK_ROW[col], 2);
            if (col % 2 == 0) {
                put(3, col, PAWN, 1);
                put(6, col, PAWN, 2);
            }
        }
        put(2, 1, CANNON, 1);
        put(2, 7, CANNON, 1);
        put(7, 1, CANNON, 2);
        put(7, 7, CANNON, 2);
        history.clear();
    }

    private void put(int row, int col, int code, int side) {
        codes[row][col] = code;
        sides[row][col] = side;
    }

    /** The board as piece codes, 7 for an empty square. */
    public int[][] getMoveGrid() {
        int[][] grid = new int[10][];
        for (int row = 0; row < 10; row++)
            grid[row] = codes[row].clone();
        return grid;
    }

    /** The legal targets of the piece on (row, col), as {row, col} pairs. */
    public int[][] getMovesFrom(int row, int col) {
        List<int[]> moves = new ArrayList<>();
        for (int tr = 0; tr < 10; tr++)
            for (int tc = 0; tc < 9; tc++)
                if (isValidMove(row, col, tr, tc) && !isKingCapturable(row, col, tr, tc))
                    moves.add(new int[]{tr, tc});
        return moves.toArray(new int[0][]);
    }

    /** The piece's own rules; whether its king is left open is isKingCapturable's question. */
    public boolean isValidMove(int fr, int fc, int tr, int tc) {
        if (!onBoard(fr, fc) || !onBoard(tr, tc) || sides[fr][fc] == 0)
            return false;
        int side = sides[fr][fc];
        if (sides[tr][tc] == side)
            return false;
        int dr = tr - fr, dc = tc - fc;
        int adr = Math.abs(dr), adc = Math.abs(dc);
        switch (codes[fr][fc]) {
            case KING:
                return adr + adc == 1 && inPalace(tr, tc, side);
            case ADVISOR:
                return adr == 1 && adc == 1 && inPalace(tr, tc, side);
            case ELEPHANT:
                return adr == 2 && adc == 2 && sides[fr + dr / 2][fc + dc / 2] == 0
                        && (side == 1 ? tr <= 4 : tr >= 5);
            case HORSE:
                if (adr == 2 && adc == 1)
                    return sides[fr + dr / 2][fc] == 0;
                return adr == 1 && adc == 2 && sides[fr][fc + dc / 2] == 0;
            case CHARIOT:
                return (dr == 0 || dc == 0) && countBetween(fr, fc, tr, tc) == 0;
            case CANNON:
                return (dr == 0 || dc == 0) && countBetween(fr, fc, tr, tc) == (sides[tr][tc] == 0 ? 0 : 1);
            case PAWN:
                int forward = side == 1 ? 1 : -1;
                boolean crossed = side == 1 ? fr >= 5 : fr <= 4;
                return (dr == forward && dc == 0) || (crossed && dr == 0 && adc == 1);
            default:
                return false;
        }
    }

    /** Whether, after this move, the mover's own king could be taken (facing kings included). */
    public boolean isKingCapturable(int fr, int fc, int tr, int tc) {
        int side = sides[fr][fc];
        int code = codes[tr][tc], owner = sides[tr][tc];
        put(tr, tc, codes[fr][fc], side);
        put(fr, fc, EMPTY, 0);
        boolean capturable = isAttacked(side);
        put(fr, fc, codes[tr][tc], side);
        put(tr, tc, code, owner);
        return capturable;
    }

    /** Whether the move would bring back a position (board and side to move) that stood twice. */
    public boolean isRepeatingMove(Move from, Move to) {
        int side = sides[from.row][from.col];
        int code = codes[to.row][to.col], owner = sides[to.row][to.col];
        put(to.row, to.col, codes[from.row][from.col], side);
        put(from.row, from.col, EMPTY, 0);
        String key = positionKey(3 - side);
        put(from.row, from.col, codes[to.row][to.col], side);
        put(to.row, to.col, code, owner);
        int count = 0;
        for (String position : history)
            if (position.equals(key))
                count++;
        return count >= 2;
    }

    public void makeMove(int fr, int fc, int tr, int tc) {
        int side = sides[fr][fc];
        // The start position stands with the side of the first move to move.
        if (history.isEmpty())
            history.add(positionKey(side));
        put(tr, tc, codes[fr][fc], side);
        put(fr, fc, EMPTY, 0);
        history.add(positionKey(3 - side));
    }

    /** After makeMove: whether the side that did not move is in check. */
    public boolean isCheck(Move from, Move to) {
        return isAttacked(3 - sides[to.row][to.col]);
    }

    /** After makeMove: whether the side that did not move has no legal move (checkmate or stalemate). */
    public boolean isWin(Move from, Move to) {
        int side = 3 - sides[to.row][to.col];
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++)
                if (sides[row][col] == side && getMovesFrom(row, col).length > 0)
                    return false;
        return true;
    }

    /** Whether the king of side could be taken now, or faces the other king on an open file. */
    private boolean isAttacked(int side) {
        int kr = -1, kc = -1, er = -1, ec = -1;
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++)
                if (codes[row][col] == KING) {
                    if (sides[row][col] == side) {
                        kr = row;
                        kc = col;
                    } else {
                        er = row;
                        ec = col;
                    }
                }
        if (kr < 0)
            return true;
        if (er >= 0 && ec == kc && countBetween(kr, kc, er, ec) == 0)
            return true;
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++)
                if (sides[row][col] == 3 - side && isValidMove(row, col, kr, kc))
                    return true;
        return false;
    }

    /** The number of pieces strictly between two squares on one row or column. */
    private int countBetween(int fr, int fc, int tr, int tc) {
        int stepR = Integer.signum(tr - fr), stepC = Integer.signum(tc - fc);
        int count = 0;
        for (int row = fr + stepR, col = fc + stepC; row != tr || col != tc; row += stepR, col += stepC)
            if (sides[row][col] != 0)
                count++;
        return count;
    }

    private static boolean inPalace(int row, int col, int side) {
        return col >= 3 && col <= 5 && (side == 1 ? row <= 2 : row >= 7);
    }

    private static boolean onBoard(int row, int col) {
        return row >= 0 && row < 10 && col >= 0 && col < 9;
    }

    private String positionKey(int sideToMove) {
        StringBuilder sb = new StringBuilder(91);
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++)
                sb.append((char) ('a' + sides[row][col] * 8 + codes[row][col]));
        return sb.append(sideToMove).toString();
    }
}
