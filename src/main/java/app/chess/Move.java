/*
 * Holds a board position as row and col, plus a side and a type. appendTo writes them as four
 * fields, each followed by '|', in the order row, col, side and type, and readFields reads them
 * back in that order. Static helpers look up localized text in one bundle shared by every Move.
 */
package app.chess;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class Move {
    public int side;
    public int row;
    public int col;
    public int type;
    private static I18NBundle strings;

    public Move() {
    }

    public Move(int row, int col, int type) {
        this.row = row;
        this.col = col;
        this.type = type;
    }

    /**
     * side and type keep their default of 0.
     */
    public Move(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public void appendTo(StringBuilder sb) {
        sb.append(this.row);
        sb.append("|");
        sb.append(this.col);
        sb.append("|");
        sb.append(this.side);
        sb.append("|");
        sb.append(this.type);
        sb.append("|");
    }

    /**
     * Compares row and col only, so side and type are ignored; a null move gives false.
     */
    public boolean isSamePosition(Move move) {
        return move != null && this.row == move.row && this.col == move.col;
    }

    // Position mirrored through the center of the board.
    public Move opposite() {
        // Example: row 2, col 3 becomes row 7, col 5; the result's side and type are 0.
        return new Move(9 - this.row, 8 - this.col);
    }

    /**
     * Reads parts[start] through parts[start+3], so parts needs at least start+4 entries; the
     * order must match appendTo.
     */
    public void readFields(String[] parts, int start) {
        this.row = GameData.parseIntOrZero(parts[start]);
        this.col = GameData.parseIntOrZero(parts[start + 1]);
        this.side = GameData.parseIntOrZero(parts[start + 2]);
        this.type = GameData.parseIntOrZero(parts[start + 3]);
    }

    // The strings bundle is loaded on first use, with the same locale rule as OnlineScreen.
    private static synchronized I18NBundle strings() {
        // The check and the load run under the class lock, so concurrent first calls create the
        // bundle only once.
        if (strings == null) {
            strings = I18NBundle.createBundle(Gdx.files.internal("i18n/language"), Locale.getDefault(), "UTF-8");
        }
        return strings;
    }

    public static String resultText(String key, String arg) {
        return strings().format(key, arg);
    }

    public static String messageText(String key) {
        return strings().get(key);
    }

    @Override
    public String toString() {
        return "Move{row=" + this.row + ", col=" + this.col + ", side=" + this.side + ", type=" + this.type + '}';
    }
}
