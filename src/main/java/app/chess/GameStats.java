package app.chess;

/**
 * Holds 24 counters plus a player name, stored as fields each followed by '|'. Nothing sets these
 * fields except readFields, so a new instance reports zeros and a null name until it is read.
 * appendTo and readFields must list the fields in the same order. Adding or moving one field means
 * updating both methods and every index after it.
 */
public class GameStats {
    private int bestTime;
    private int bonus;
    private int bonusPoints;
    private int captures;
    private int checks;
    private int combo;
    private int draws;
    private int elo;
    private int games;
    private int level;
    private int lives;
    private int losses;
    private int mistakes;
    private int moves;
    private String playerName;
    private int points;
    private int penalty;
    private int highScore;
    private int rating;
    private int streak;
    private int time;
    private int undos;
    private int wins;
    private int hints;

    /**
     * A null playerName is written by appendTo as the text "null". This turns that token, or an
     * empty field, back into null. A player actually named "null" also comes back as null.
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
        this.wins = GameData.parseIntOrZero(parts[start]);
        this.losses = GameData.parseIntOrZero(parts[start+1]);
        this.draws = GameData.parseIntOrZero(parts[start+2]);
        this.streak = GameData.parseIntOrZero(parts[start+3]);
        this.hints = GameData.parseIntOrZero(parts[start+4]);
        this.games = GameData.parseIntOrZero(parts[start+5]);
        this.points = GameData.parseIntOrZero(parts[start+6]);
        this.rating = GameData.parseIntOrZero(parts[start+7]);
        this.highScore = GameData.parseIntOrZero(parts[start+8]);
        this.bestTime = GameData.parseIntOrZero(parts[start+9]);
        this.undos = GameData.parseIntOrZero(parts[start+10]);
        this.mistakes = GameData.parseIntOrZero(parts[start+11]);
        this.captures = GameData.parseIntOrZero(parts[start+12]);
        this.moves = GameData.parseIntOrZero(parts[start+13]);
        this.checks = GameData.parseIntOrZero(parts[start+14]);
        this.elo = GameData.parseIntOrZero(parts[start+15]);
        this.penalty = GameData.parseIntOrZero(parts[start+16]);
        this.combo = GameData.parseIntOrZero(parts[start+17]);
        this.lives = GameData.parseIntOrZero(parts[start+18]);
        this.time = GameData.parseIntOrZero(parts[start+19]);
        this.bonusPoints = GameData.parseIntOrZero(parts[start+20]);
        this.level = GameData.parseIntOrZero(parts[start+21]);
        // The name sits at offset 22, between level and bonus, the same slot appendTo uses.
        this.playerName = nullIfEmpty(parts[start+22]);
        this.bonus = GameData.parseIntOrZero(parts[start+23]);
    }

    public int getMoves() {
        return this.moves;
    }

    public int getMistakes() {
        return this.mistakes;
    }

    public int getUndos() {
        return this.undos;
    }

    public int getChecks() {
        return this.checks;
    }

    public int getCaptures() {
        return this.captures;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public int getBonus() {
        return this.bonus;
    }

    public int getLevel() {
        return this.level;
    }

    public int getUndos2() {
        return this.highScore;
    }

    public int getPoints() {
        return this.points;
    }

    public int getGames() {
        return this.games;
    }

    public int getBestTime() {
        return this.bestTime;
    }

    public int getRating() {
        return this.rating;
    }

    public int getTime() {
        return this.time;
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

    public int getBonusPoints() {
        return this.bonusPoints;
    }

    public int getStreak() {
        return this.streak;
    }

    public int getLosses() {
        return this.losses;
    }

    public int getWins() {
        return this.wins;
    }

    public int getHints() {
        return this.hints;
    }

    public int getDraws() {
        return this.draws;
    }

    /**
     * playerName is written without escaping, so it must not contain '|'. Otherwise bonus and
     * every field after it would shift when the data is read back.
     */
    public void appendTo(StringBuilder sb) {
        sb.append(this.wins);
        sb.append("|");
        sb.append(this.losses);
        sb.append("|");
        sb.append(this.draws);
        sb.append("|");
        sb.append(this.streak);
        sb.append("|");
        sb.append(this.hints);
        sb.append("|");
        sb.append(this.games);
        sb.append("|");
        sb.append(this.points);
        sb.append("|");
        sb.append(this.rating);
        sb.append("|");
        sb.append(this.highScore);
        sb.append("|");
        sb.append(this.bestTime);
        sb.append("|");
        sb.append(this.undos);
        sb.append("|");
        sb.append(this.mistakes);
        sb.append("|");
        sb.append(this.captures);
        sb.append("|");
        sb.append(this.moves);
        sb.append("|");
        sb.append(this.checks);
        sb.append("|");
        sb.append(this.elo);
        sb.append("|");
        sb.append(this.penalty);
        sb.append("|");
        sb.append(this.combo);
        sb.append("|");
        sb.append(this.lives);
        sb.append("|");
        sb.append(this.time);
        sb.append("|");
        sb.append(this.bonusPoints);
        sb.append("|");
        sb.append(this.level);
        sb.append("|");
        sb.append(this.playerName);
        sb.append("|");
        sb.append(this.bonus);
        sb.append("|");
    }
}
