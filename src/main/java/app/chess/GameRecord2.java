package app.chess;

/**
 * A record is stored as 16 fields, each followed by '|'. serialize writes them and deserialize
 * reads them back in the same order from an offset. cachedValue, timestamp and shortNameCache are
 * never written. String fields must not contain '|', or every later field shifts when read back.
 */
public class GameRecord2 {
    private String baseName;
    private transient int cachedValue;
    private transient long timestamp;
    private transient String shortNameCache;
    private int moveCount;
    private int rank;
    private int level;
    private int stage;
    private int progress;
    private int depth;
    private int turnCount;
    private String notes;
    private String opponent;
    private String player1;
    private String player2;
    private int flags;
    private String name;
    private String tag;
    /**
     * New records start at version 1. deserialize overwrites it with whatever the stored field
     * holds.
     */
    private int version = 1;

    public GameRecord2() {
    }

    /**
     * Only this constructor sets baseName. The other constructors leave it null.
     */
    public GameRecord2(String name, String tag) {
        this.name = name;
        this.tag = tag;
        this.baseName = name;
    }

    public GameRecord2(String name) {
        this.name = name;
    }

    /**
     * StringBuilder.append writes a null String as the text "null". Mapping that token and "" back
     * to null makes null fields survive a round trip. A real value of "null" also comes back as
     * null.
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

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    /**
     * Field positions here must match the indexes in deserialize one for one. Adding, removing or
     * reordering a field means changing both methods.
     */
    public void serialize(StringBuilder sb) {
        sb.append(this.rank);
        sb.append("|");
        sb.append(this.name);
        sb.append("|");
        sb.append("empty_");
        sb.append("|");
        sb.append(this.tag);
        sb.append("|");
        sb.append(this.level);
        sb.append("|");
        sb.append(this.stage);
        sb.append("|");
        sb.append(this.progress);
        sb.append("|");
        sb.append(this.moveCount);
        sb.append("|");
        sb.append(this.depth);
        sb.append("|");
        sb.append(this.turnCount);
        sb.append("|");
        sb.append(this.version);
        sb.append("|");
        sb.append(this.player1);
        sb.append("|");
        sb.append(this.player2);
        sb.append("|");
        sb.append(this.opponent);
        sb.append("|");
        sb.append(this.notes);
        sb.append("|");
        sb.append(this.flags);
        sb.append("|");
    }

    /**
     * The copy also carries the transient caches. Its getShortName therefore returns the source's
     * cached value until the cache is empty.
     */
    @Override
    public GameRecord2 clone() {
        GameRecord2 copy = new GameRecord2(this.name, this.tag);
        copy.rank = this.rank;
        copy.baseName = this.baseName;
        copy.shortNameCache = this.shortNameCache;
        copy.level = this.level;
        copy.stage = this.stage;
        copy.progress = this.progress;
        copy.cachedValue = this.cachedValue;
        copy.moveCount = this.moveCount;
        copy.depth = this.depth;
        copy.turnCount = this.turnCount;
        copy.version = this.version;
        copy.timestamp = this.timestamp;
        copy.player1 = this.player1;
        copy.player2 = this.player2;
        copy.opponent = this.opponent;
        copy.notes = this.notes;
        copy.flags = this.flags;
        return copy;
    }

    /**
     * Reads parts[start] through parts[start + 15]. A shorter array throws
     * ArrayIndexOutOfBoundsException partway through, leaving earlier fields already overwritten.
     */
    public void deserialize(String[] parts, int start) {
        int nameIndex = start + 1;
        this.rank = GameData.parseIntOrZero(parts[start]);
        int baseNameIndex = nameIndex + 1;
        this.name = nullIfEmpty(parts[nameIndex]);
        int tagIndex = baseNameIndex + 1;
        this.baseName = nullIfEmpty(parts[baseNameIndex]);
        int levelIndex = tagIndex + 1;
        this.tag = nullIfEmpty(parts[tagIndex]);
        int stageIndex = levelIndex + 1;
        this.level = GameData.parseIntOrZero(parts[levelIndex]);
        int progressIndex = stageIndex + 1;
        this.stage = GameData.parseIntOrZero(parts[stageIndex]);
        int moveCountIndex = progressIndex + 1;
        this.progress = GameData.parseIntOrZero(parts[progressIndex]);
        int depthIndex = moveCountIndex + 1;
        this.moveCount = GameData.parseIntOrZero(parts[moveCountIndex]);
        int turnCountIndex = depthIndex + 1;
        this.depth = GameData.parseIntOrZero(parts[depthIndex]);
        int versionIndex = turnCountIndex + 1;
        this.turnCount = GameData.parseIntOrZero(parts[turnCountIndex]);
        int player1Index = versionIndex + 1;
        this.version = GameData.parseIntOrZero(parts[versionIndex]);
        int player2Index = player1Index + 1;
        this.player1 = nullIfEmpty(parts[player1Index]);
        int opponentIndex = player2Index + 1;
        this.player2 = nullIfEmpty(parts[player2Index]);
        int notesIndex = opponentIndex + 1;
        this.opponent = nullIfEmpty(parts[opponentIndex]);
        int flagsIndex = notesIndex + 1;
        this.notes = nullIfEmpty(parts[notesIndex]);
        this.flags = GameData.parseIntOrZero(parts[flagsIndex]);
    }

    public int getTurnCount() {
        return this.turnCount;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(Object obj) {
        // Records are equal when their rank matches. Name, tag and every other field are ignored.
        return obj != null && (obj instanceof GameRecord2) && this.rank == ((GameRecord2) obj).rank;
    }

    @Override
    public int hashCode() {
        return this.rank;
    }

    public int getRank() {
        return this.rank;
    }

    public int getStage() {
        return this.stage;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getDepth() {
        return this.depth;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * The short name is computed once and then cached. setName does not clear the cache. name must
     * be non-null here. Example: "Grandmaster1" (12 chars) becomes "Grandmaste..." (13 chars), and
     * a name of 10 chars or fewer is kept whole.
     */
    public String getShortName() {
        String cached = this.shortNameCache;
        if (cached == null || cached.isEmpty()) {
            String shortName = this.name;
            if (shortName.length() > 10) {
                shortName = shortName.substring(0, 10) + "...";
            }
            this.shortNameCache = shortName;
        }
        return this.shortNameCache;
    }

    public int getStatus() {
        return this.flags;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public int getMoveCount() {
        return this.moveCount;
    }

    public void setPlayers(String player1, String player2) {
        this.player1 = player1;
        this.player2 = player2;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setProgress(int progress) {
        // Only the upper bound is capped: 150 becomes 99, while negative values are stored as
        // given.
        this.progress = progress > 99 ? 99 : progress;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public String toString() {
        return "toString_";
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
