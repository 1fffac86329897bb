package app.chess;

/**
 * Holds 23 settings plus the latest app version, stored as fields each followed by '|'. Nothing
 * sets these fields except readFields, so a new instance reports zeros and a null version until it
 * is read.
 * appendTo and readFields must list the fields in the same order. Adding or moving one field means
 * updating both methods and every index after it.
 */
public class GameStats {
    private int slowPerTime;
    private int inviteTimeout;
    private int bonusTime;
    private int accumulationTimeStep;
    private int slowAccumulationTime;
    private int combo;
    private int totalTimeStep;
    private int elo;
    private int perTimeMin;
    private int level;
    private int lives;
    private int totalTimeMax;
    private int accumulationTimeMax;
    private int fastAccumulationTime;
    private String latestVersion;
    private int perTimeMax;
    private int penalty;
    private int fastPerTime;
    private int perTimeStep;
    private int fastTotalTime;
    private int startCountdown;
    private int accumulationTimeMin;
    private int totalTimeMin;
    private int slowTotalTime;

    /**
     * A null latestVersion is written by appendTo as the text "null". This turns that token, or an
     * empty field, back into null. A version actually named "null" also comes back as null.
     */
    private String nullIfEmpty(String value) {
        if (value == null || value.equals("null") || value.isEmpty()) {
            return null;
        }
        return value;
    }

    /**
     * parts must have at least start + 24 entries. A shorter array throws
     * ArrayIndexOutOfBoundsException after the earlier fields have already been overwritten.
     */
    public void readFields(String[] parts, int start) {
        this.totalTimeMin = GameData.parseIntOrZero(parts[start]);
        this.totalTimeMax = GameData.parseIntOrZero(parts[start+1]);
        this.totalTimeStep = GameData.parseIntOrZero(parts[start+2]);
        this.fastTotalTime = GameData.parseIntOrZero(parts[start+3]);
        this.slowTotalTime = GameData.parseIntOrZero(parts[start+4]);
        this.perTimeMin = GameData.parseIntOrZero(parts[start+5]);
        this.perTimeMax = GameData.parseIntOrZero(parts[start+6]);
        this.perTimeStep = GameData.parseIntOrZero(parts[start+7]);
        this.fastPerTime = GameData.parseIntOrZero(parts[start+8]);
        this.slowPerTime = GameData.parseIntOrZero(parts[start+9]);
        this.accumulationTimeMin = GameData.parseIntOrZero(parts[start+10]);
        this.accumulationTimeMax = GameData.parseIntOrZero(parts[start+11]);
        this.accumulationTimeStep = GameData.parseIntOrZero(parts[start+12]);
        this.fastAccumulationTime = GameData.parseIntOrZero(parts[start+13]);
        this.slowAccumulationTime = GameData.parseIntOrZero(parts[start+14]);
        this.elo = GameData.parseIntOrZero(parts[start+15]);
        this.penalty = GameData.parseIntOrZero(parts[start+16]);
        this.combo = GameData.parseIntOrZero(parts[start+17]);
        this.lives = GameData.parseIntOrZero(parts[start+18]);
        this.startCountdown = GameData.parseIntOrZero(parts[start+19]);
        this.bonusTime = GameData.parseIntOrZero(parts[start+20]);
        this.level = GameData.parseIntOrZero(parts[start+21]);
        // The version sits at offset 22, between level and inviteTimeout, the same slot appendTo uses.
        this.latestVersion = nullIfEmpty(parts[start+22]);
        this.inviteTimeout = GameData.parseIntOrZero(parts[start+23]);
    }

    public int getFastAccumulationTime() {
        return this.fastAccumulationTime;
    }

    public int getAccumulationTimeMax() {
        return this.accumulationTimeMax;
    }

    public int getAccumulationTimeMin() {
        return this.accumulationTimeMin;
    }

    public int getSlowAccumulationTime() {
        return this.slowAccumulationTime;
    }

    public int getAccumulationTimeStep() {
        return this.accumulationTimeStep;
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public int getInviteTimeout() {
        return this.inviteTimeout;
    }

    public int getLevel() {
        return this.level;
    }

    public int getFastPerTime() {
        return this.fastPerTime;
    }

    public int getPerTimeMax() {
        return this.perTimeMax;
    }

    public int getPerTimeMin() {
        return this.perTimeMin;
    }

    public int getSlowPerTime() {
        return this.slowPerTime;
    }

    public int getPerTimeStep() {
        return this.perTimeStep;
    }

    public int getStartCountdown() {
        return this.startCountdown;
    }

    public int getLives() {
        return this.lives;
    }

    public int getCombo() {
        return this.combo;
    }

    public int getPenalty() {
        return this.penalty;
    }

    public int getBonusTime() {
        return this.bonusTime;
    }

    public int getFastTotalTime() {
        return this.fastTotalTime;
    }

    public int getTotalTimeMax() {
        return this.totalTimeMax;
    }

    public int getTotalTimeMin() {
        return this.totalTimeMin;
    }

    public int getSlowTotalTime() {
        return this.slowTotalTime;
    }

    public int getTotalTimeStep() {
        return this.totalTimeStep;
    }

    /**
     * latestVersion is written without escaping, so it must not contain '|'. Otherwise inviteTimeout
     * and every field after it would shift when the data is read back.
     */
    public void appendTo(StringBuilder sb) {
        sb.append(this.totalTimeMin);
        sb.append("|");
        sb.append(this.totalTimeMax);
        sb.append("|");
        sb.append(this.totalTimeStep);
        sb.append("|");
        sb.append(this.fastTotalTime);
        sb.append("|");
        sb.append(this.slowTotalTime);
        sb.append("|");
        sb.append(this.perTimeMin);
        sb.append("|");
        sb.append(this.perTimeMax);
        sb.append("|");
        sb.append(this.perTimeStep);
        sb.append("|");
        sb.append(this.fastPerTime);
        sb.append("|");
        sb.append(this.slowPerTime);
        sb.append("|");
        sb.append(this.accumulationTimeMin);
        sb.append("|");
        sb.append(this.accumulationTimeMax);
        sb.append("|");
        sb.append(this.accumulationTimeStep);
        sb.append("|");
        sb.append(this.fastAccumulationTime);
        sb.append("|");
        sb.append(this.slowAccumulationTime);
        sb.append("|");
        sb.append(this.elo);
        sb.append("|");
        sb.append(this.penalty);
        sb.append("|");
        sb.append(this.combo);
        sb.append("|");
        sb.append(this.lives);
        sb.append("|");
        sb.append(this.startCountdown);
        sb.append("|");
        sb.append(this.bonusTime);
        sb.append("|");
        sb.append(this.level);
        sb.append("|");
        sb.append(this.latestVersion);
        sb.append("|");
        sb.append(this.inviteTimeout);
        sb.append("|");
    }
}
