package app.chess;

/**
 * Stored as totalTime|perTime|accumulationTime|incrementTime, each followed by '|'. readFields
 * must use the same order as appendTo.
 */
public class TimeControl {
    private int perTime;
    private int totalTime;
    private boolean incrementTime = false;
    private int accumulationTime;

    public TimeControl() {
    }

    public TimeControl(int totalTime, int perTime, int accumulationTime, boolean incrementTime) {
        this.totalTime = totalTime;
        this.perTime = perTime;
        this.accumulationTime = accumulationTime;
        this.incrementTime = incrementTime;
    }

    public TimeControl(int totalTime, int perTime, int accumulationTime) {
        this.totalTime = totalTime;
        this.perTime = perTime;
        this.accumulationTime = accumulationTime;
    }

    /**
     * Reads parts[start] through parts[start + 3].
     */
    public void readFields(String[] parts, int start) {
        this.totalTime = GameData.parseIntOrZero(parts[start]);
        this.perTime = GameData.parseIntOrZero(parts[start + 1]);
        this.accumulationTime = GameData.parseIntOrZero(parts[start + 2]);
        // appendTo writes the boolean as "true" or "false". Only the exact text "true" reads back
        // as incrementTime; any other text, including null, gives false.
        this.incrementTime = "true".equals(parts[start + 3]);
    }

    public int getAccumulationTime() {
        return this.accumulationTime;
    }

    public int getPerTime() {
        return this.perTime;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public boolean isIncrementTime() {
        return this.incrementTime;
    }

    public void appendTo(StringBuilder sb) {
        sb.append(this.totalTime);
        sb.append("|");
        sb.append(this.perTime);
        sb.append("|");
        sb.append(this.accumulationTime);
        sb.append("|");
        sb.append(this.incrementTime);
        sb.append("|");
    }
}
