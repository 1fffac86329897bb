/*
 * Holds one game entry: an id, two player names, a ResultStats and a TimeControl, read from and
 * written to the pipe-delimited field array GameData uses. parse and appendTo use the same field
 * order, so a record written by appendTo parses back at the same offsets.
 */
package app.chess;

/**
 * Written as 40 pipe-terminated fields: gameId, player, opponent, 33 for ResultStats and 4 for
 * TimeControl. Readers step through lists by this width.
 */
public class GameRecord {
    private long gameId;
    private String opponentName;
    private String playerName;
    private ResultStats stats;
    private TimeControl timeControl;

    private String nullIfEmpty(String s) {
        return s == null || s.equals("null") || s.isEmpty() ? null : s;
    }

    public void parse(String[] arr, int start) {
        // The "0" prefix lets an empty field parse as 0, while "12" becomes "012", still 12.
        this.gameId = Long.valueOf("0" + arr[start]);
        this.playerName = nullIfEmpty(arr[++start]);
        this.opponentName = nullIfEmpty(arr[++start]);
        this.stats = new ResultStats();
        this.stats.parse(arr, ++start);
        this.timeControl = new TimeControl();
        // start now points at the first stats field, so timeControl begins 33 fields on.
        this.timeControl.readFields(arr, start + 33);
    }

    public ResultStats getStats() {
        return stats;
    }

    public TimeControl getTimeControl() {
        return timeControl;
    }

    public String getGameIdText() {
        return gameId + "";
    }

    public void appendTo(StringBuilder sb) {
        sb.append(gameId);
        sb.append("|");
        sb.append(playerName);
        sb.append("|");
        sb.append(opponentName);
        sb.append("|");
        // A null stats or timeControl is padded with 33 or 4 separators so readers' offsets still
        // line up.
        if (stats != null)
            stats.appendTo(sb);
        else
            for (int i = 0; i < 33; i++)
                sb.append("|");
        if (timeControl != null)
            timeControl.appendTo(sb);
        else
            for (int i = 0; i < 4; i++)
                sb.append("|");
    }

    @Override
    public String toString() {
        return "toString_";
    }
}
