/*
 * Holds one player's account and match record and converts it to and from the '|'-separated text
 * form that GameData uses. serialize appends sixteen fields, each followed by '|', and deserialize
 * reads the same sixteen fields from an index into an array already split on '|', so both methods
 * must keep the same order. The three transient fields (a cached number, a timestamp and the short
 * name) are not part of that text form, but clone carries them over. Only the id decides equality
 * and the hash code.
 */
package app.chess;

public class PlayerRecord {
    private String baseName;
    /**
     * Kept out of the text form; clone still copies these three fields, so a copy starts with the
     * same short name and timestamp.
     */
    private transient int cachedValue;
    private transient long timestamp;
    private transient String shortNameCache;
    private int wins;
    private int id;
    private int elo;
    private int medal;
    private int lives;
    private int losses;
    private int draws;
    private String newName;
    private String oldPassword;
    private String deviceId;
    private String deviceToken;
    private int status;
    private String name;
    private String password;
    /**
     * New records start at accountType 1. deserialize overwrites it with whatever the stored field
     * holds.
     */
    private int accountType = 1;

    public PlayerRecord() {
    }

    /**
     * Only this constructor sets baseName; the name-only constructor leaves it null.
     */
    public PlayerRecord(String name, String password) {
        this.name = name;
        this.password = password;
        this.baseName = name;
    }

    public PlayerRecord(String name) {
        this.name = name;
    }

    /**
     * StringBuilder.append writes a null String as the text "null", so this maps that text back to
     * null. For example, a null deviceId is serialized as "null|" and deserializes to null again.
     */
    private String nullIfEmpty(String value) {
        if (value == null || value.equals("null") || value.isEmpty()) {
            return null;
        }
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    /**
     * Fields come out in the same order that deserialize reads them: offsets 0 to 15 from start.
     */
    public void serialize(StringBuilder sb) {
        sb.append(this.id);
        sb.append("|");
        sb.append(this.name);
        sb.append("|");
        // The baseName slot always gets this fixed text, so after a round trip baseName holds
        // "empty_", not the value it had before.
        sb.append("empty_");
        sb.append("|");
        sb.append(this.password);
        sb.append("|");
        sb.append(this.elo);
        sb.append("|");
        sb.append(this.medal);
        sb.append("|");
        sb.append(this.lives);
        sb.append("|");
        sb.append(this.wins);
        sb.append("|");
        sb.append(this.losses);
        sb.append("|");
        sb.append(this.draws);
        sb.append("|");
        sb.append(this.accountType);
        sb.append("|");
        sb.append(this.deviceId);
        sb.append("|");
        sb.append(this.deviceToken);
        sb.append("|");
        sb.append(this.oldPassword);
        sb.append("|");
        sb.append(this.newName);
        sb.append("|");
        sb.append(this.status);
        sb.append("|");
    }

    @Override
    public PlayerRecord clone() {
        // The constructor sets baseName from name; the later assignment replaces it with this
        // record's own baseName.
        PlayerRecord copy = new PlayerRecord(this.name, this.password);
        copy.id = this.id;
        copy.baseName = this.baseName;
        copy.shortNameCache = this.shortNameCache;
        copy.elo = this.elo;
        copy.medal = this.medal;
        copy.lives = this.lives;
        copy.cachedValue = this.cachedValue;
        copy.wins = this.wins;
        copy.losses = this.losses;
        copy.draws = this.draws;
        copy.accountType = this.accountType;
        copy.timestamp = this.timestamp;
        copy.deviceId = this.deviceId;
        copy.deviceToken = this.deviceToken;
        copy.oldPassword = this.oldPassword;
        copy.newName = this.newName;
        copy.status = this.status;
        return copy;
    }

    /**
     * parts must have at least start + 16 entries, or indexing throws. baseName, which is absent
     * from the other listings, sits at offset 2 between name and password.
     */
    public void deserialize(String[] parts, int start) {
        this.id = GameData.parseIntOrZero(parts[start]);
        this.name = nullIfEmpty(parts[start + 1]);
        this.baseName = nullIfEmpty(parts[start + 2]);
        this.password = nullIfEmpty(parts[start + 3]);
        this.elo = GameData.parseIntOrZero(parts[start + 4]);
        this.medal = GameData.parseIntOrZero(parts[start + 5]);
        this.lives = GameData.parseIntOrZero(parts[start + 6]);
        this.wins = GameData.parseIntOrZero(parts[start + 7]);
        this.losses = GameData.parseIntOrZero(parts[start + 8]);
        this.draws = GameData.parseIntOrZero(parts[start + 9]);
        this.accountType = GameData.parseIntOrZero(parts[start + 10]);
        this.deviceId = nullIfEmpty(parts[start + 11]);
        this.deviceToken = nullIfEmpty(parts[start + 12]);
        this.oldPassword = nullIfEmpty(parts[start + 13]);
        this.newName = nullIfEmpty(parts[start + 14]);
        this.status = GameData.parseIntOrZero(parts[start + 15]);
    }

    public int getDraws() {
        return this.draws;
    }

    public int getElo() {
        return this.elo;
    }

    @Override
    public boolean equals(Object obj) {
        // Records are equal when their id matches. Name, password and every other field are ignored.
        return obj != null && (obj instanceof PlayerRecord) && this.id == ((PlayerRecord) obj).id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public int getId() {
        return this.id;
    }

    public int getMedal() {
        return this.medal;
    }

    public int getLives() {
        return this.lives;
    }

    public int getLosses() {
        return this.losses;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Computed once and then returned from shortNameCache; setName does not touch the cache, so a
     * later rename keeps the old short name.
     */
    public String getShortName() {
        String cached = this.shortNameCache;
        if (cached == null || cached.isEmpty()) {
            // name must not be null when the cache is empty, since length() is called on it.
            String shortName = this.name;
            if (shortName.length() > 10) {
                // A 12-character name becomes its first 10 characters plus "...", 13 characters in
                // all.
                shortName = shortName.substring(0, 10) + "...";
            }
            this.shortNameCache = shortName;
        }
        return this.shortNameCache;
    }

    public int getStatus() {
        return this.status;
    }

    public int getAccountType() {
        return this.accountType;
    }

    public String getName() {
        return this.name;
    }

    public int getWins() {
        return this.wins;
    }

    public void setDevice(String deviceId, String deviceToken) {
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    public void setDraws(int draws) {
        this.draws = draws;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public void setLives(int lives) {
        // Caps only from above: 150 is stored as 99, while 0 and negative values are stored
        // unchanged.
        this.lives = lives > 99 ? 99 : lives;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    @Override
    public String toString() {
        return "toString_";
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
