/*
 * Converts a game message to and from a text form made of three groups joined by "][": a header of
 * fourteen numbers then ten strings, a block of fixed-width sections, and three brace-wrapped
 * lists. Incoming bytes go through parseBytes and parse, which call parseHeader, parseSections and
 * parseLists in turn, each filling public fields. Outgoing messages need encryptTo before toBytes.
 * toBytes writes the length and bytes of encrypted ahead of the text from appendTo. encryptTo also
 * blanks the identity fields the text would otherwise carry. Every header value ends with "|", and
 * a null String is written as "null".
 */
package app.chess;

import net.garrobex.RsaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameData {
    public int gameType;
    public String searchName;
    public String chatText;
    public int result;
    public int subType;
    public String sessionToken;
    public String sessionHint;
    public String sessionKey;
    public int action;
    public int maintenanceStart;
    public int maintenanceEnd;
    public int replyCode;
    public int level;
    public TimeControl clock;
    public GameStats settings;
    public PlayerRecord player;
    public PlayerRecord target;
    public MoveEntry moveInfo;
    public GameRecord gameRecord;
    public ResultStats resultStats;
    /**
     * Filled by parseLists and written by appendTo as three brace-wrapped groups; a null list is
     * written as an empty pair of braces.
     */
    public List<GameRecord> records;
    public String resultName;
    public String tag2;
    public String noticeText;
    public String noticeTextVi;
    public String tag5;
    public int score;
    public int bonusLives;
    public int resultCode;
    public int viewCount;
    public int secondTimeLeft;
    public int timeLeft;
    /**
     * Ciphertext set by encryptTo; toBytes reads its length, so it must be set before toBytes is
     * called or a NullPointerException follows.
     */
    public byte[] encrypted;
    public List<MoveEntry> moves;
    public List<PlayerRecord> players;

    public GameData() {
    }

    /**
     * Player and target get fixed placeholder names, so both are non-null and appendTo serializes
     * them instead of padding sixteen empty fields.
     */
    public GameData(int type) {
        this.player = new PlayerRecord("init_user_empty_");
        this.target = new PlayerRecord("init_target_not_data");
        this.gameType = type;
    }

    public GameData(int type, String name, String password) {
        this.player = new PlayerRecord(name, password);
        this.target = new PlayerRecord("init_target_not_data");
        this.gameType = type;
    }

    public GameData(String name, int type) {
        this.player = new PlayerRecord(name);
        this.target = new PlayerRecord("init_target_not_data");
        this.gameType = type;
    }

    public GameData(String playerName, String targetName, int type) {
        this.player = new PlayerRecord(playerName);
        this.target = new PlayerRecord(targetName);
        this.gameType = type;
    }

    /**
     * Undoes appendTo writing a null String as the text "null"; an empty field also comes back as
     * null.
     */
    private String nullIfEmpty(String s) {
        return s == null || s.equals("null") || s.isEmpty() ? null : s;
    }

    private void parseHeader(String headerStr) {
        // The limit of -1 keeps trailing empty fields, so a blank string still holds its index; a
        // header ending in "tag5|" splits into 25 elements, the last one empty.
        String[] arr = headerStr.split("\\|", -1);
        // The first field may carry a leading "["; appendTo's own output starts directly with
        // gameType, and then this leaves the field unchanged.
        arr[0] = arr[0].replaceFirst("\\[", "");
        // Indexes 0 to 13 are numbers and 14 to 23 strings, in the order appendTo writes them; a
        // non-numeric number field makes Integer.parseInt throw.
        gameType = parseIntOrZero(arr[0]);
        result = parseIntOrZero(arr[1]);
        subType = parseIntOrZero(arr[2]);
        action = parseIntOrZero(arr[3]);
        maintenanceStart = parseIntOrZero(arr[4]);
        maintenanceEnd = parseIntOrZero(arr[5]);
        replyCode = parseIntOrZero(arr[6]);
        level = parseIntOrZero(arr[7]);
        timeLeft = parseIntOrZero(arr[8]);
        secondTimeLeft = parseIntOrZero(arr[9]);
        viewCount = parseIntOrZero(arr[10]);
        resultCode = parseIntOrZero(arr[11]);
        bonusLives = parseIntOrZero(arr[12]);
        score = parseIntOrZero(arr[13]);
        searchName = nullIfEmpty(arr[14]);
        chatText = nullIfEmpty(arr[15]);
        sessionToken = nullIfEmpty(arr[16]);
        sessionHint = nullIfEmpty(arr[17]);
        sessionKey = nullIfEmpty(arr[18]);
        resultName = nullIfEmpty(arr[19]);
        tag2 = nullIfEmpty(arr[20]);
        noticeText = nullIfEmpty(arr[21]);
        noticeTextVi = nullIfEmpty(arr[22]);
        tag5 = nullIfEmpty(arr[23]);
    }

    /**
     * Offsets are player 0, target 16, moveInfo 32, clock 41, settings 45, gameRecord 69 and
     * resultStats 109. Each width must match the placeholder count in appendTo.
     */
    private void parseSections(String sectionStr) {
        String[] arr = sectionStr.split("\\|", -1);
        int start = 0;
        player = new PlayerRecord();
        player.deserialize(arr, start);
        start += 16;
        target = new PlayerRecord();
        target.deserialize(arr, start);
        start += 16;
        moveInfo = new MoveEntry();
        moveInfo.parse(arr, start);
        clock = new TimeControl();
        // The offset is advanced inside the call, so start already holds the clock position when
        // settings adds the clock's four fields.
        clock.readFields(arr, start += 9);
        settings = new GameStats();
        settings.readFields(arr, start += 4);
        gameRecord = new GameRecord();
        gameRecord.parse(arr, start += 24);
        // gameRecord's forty fields are added separately, after the call that used the advanced
        // start.
        start += 40;
        resultStats = new ResultStats();
        resultStats.parse(arr, start);
    }

    private void parseLists(String listStr) {
        // Splitting on "}{" leaves the outer "{" on the first part and the final "}" on the third,
        // which the loop initializer strips; fewer than three parts makes the sections[2] access
        // throw.
        String[] sections = listStr.split("\\}\\{", -1);
        int i;
        String[] arr;
        // Each entry ends in "|", so the split leaves one trailing empty element and i <
        // arr.length - 1 stops before it; two records give 80 fields plus that empty one, 81
        // elements, and i takes 0 and 40. An empty group yields one element and no entries.
        for (sections[0] = sections[0].replaceFirst("\\{", ""), sections[2] = sections[2].replaceFirst("\\}", ""), this.records = new ArrayList<>(), arr = sections[0].split("\\|", -1), i = 0; i < arr.length - 1; i += 40) {
            GameRecord record = new GameRecord();
            record.parse(arr, i);
            this.records.add(record);
        }
        // Moves step by nine, the width MoveEntry.parse reads.
        for (this.moves = new ArrayList<>(), arr = sections[1].split("\\|", -1), i = 0; i < arr.length - 1; i += 9) {
            MoveEntry entry = new MoveEntry();
            entry.parse(arr, i);
            this.moves.add(entry);
        }
        // A step of 16 is the PlayerRecord width.
        for (this.players = new ArrayList<>(), arr = sections[2].split("\\|", -1), i = 0; i < arr.length - 1; i += 16) {
            PlayerRecord player = new PlayerRecord();
            player.deserialize(arr, i);
            this.players.add(player);
        }
    }

    /**
     * The player gets an empty name, the target the placeholder name, and gameType is 0.
     */
    public static GameData createEmpty() {
        return new GameData("", 0);
    }

    /**
     * Big-endian: 300 becomes 0x00, 0x00, 0x01, 0x2C, with the byte cast keeping only the low
     * eight bits of each shift.
     */
    public static final byte[] intToBytes(int v) {
        byte[] writeBuffer = new byte[4];
        writeBuffer[0] = (byte) (v >>> 24);
        writeBuffer[1] = (byte) (v >>> 16);
        writeBuffer[2] = (byte) (v >>> 8);
        writeBuffer[3] = (byte) (v);
        return writeBuffer;
    }

    public static int parseIntOrZero(String str) {
        // Null, empty and any-case "null" give 0; other text goes to Integer.parseInt, so "-3"
        // gives -3 but "3.5" throws NumberFormatException.
        return str == null || str.isEmpty() || str.equalsIgnoreCase("null") ? 0 : Integer.parseInt(str);
    }

    private void appendRecords(StringBuilder b, List<GameRecord> list) {
        // Entries are appended back to back; parseLists separates them by fixed width, not by a
        // delimiter.
        b.append("{");
        if (list != null)
            for (GameRecord r : list) {
                r.appendTo(b);
            }
        b.append("}");
    }

    private void appendMoves(StringBuilder b, List<MoveEntry> list) {
        b.append("{");
        if (list != null)
            for (MoveEntry t : list) {
                t.appendTo(b);
            }
        b.append("}");
    }

    private void appendPlayers(StringBuilder b, List<PlayerRecord> list) {
        b.append("{");
        if (list != null) {
            for (PlayerRecord t : list) {
                t.serialize(b);
            }
        }
        b.append("}");
    }

    /**
     * Reads three consecutive elements from start: header, section block and list block.
     */
    public void parse(String[] arr, int start) {
        parseHeader(arr[start]);
        parseSections(arr[++start]);
        parseLists(arr[++start]);
    }

    /**
     * The fields copied into the packet are blanked here only after encoding fits: numbers become
     * -3, strings null and ids 0. The later text form then carries them only inside encrypted.
     * Over 245 bytes this throws and leaves those fields unchanged.
     */
    public void encryptTo(RsaCipher rsa) {
        Packet p = new Packet();
        p.gameType = gameType;
        p.subType = subType;
        p.action = action;
        p.sessionToken = sessionToken;
        p.sessionKey = sessionKey;
        if (player != null) {
            // Player and target are replaced by what clone() returns before values are read, so
            // the blanking below acts on those returned objects.
            player = player.clone();
            p.playerName = player.getName();
            p.playerPassword = player.getPassword();
            p.playerId = player.getId();
        }
        if (target != null) {
            target = target.clone();
            p.targetName = target.getName();
            p.targetId = target.getId();
        }
        byte[] arr = p.encode();
        // the packet has to fit into a single cipher block
        if (arr.length <= 245) {
            // gameType and subType become -3, which parseIntOrZero reads back as a number; action
            // goes into the packet but also stays in the text.
            subType = -3;
            gameType = -3;
            sessionToken = null;
            sessionKey = null;
            if (player != null) {
                player.setName(null);
                player.setPassword(null);
                player.setId(0);
            }
            if (target != null) {
                target.setId(0);
                target.setName(null);
            }
            // Encryption runs after the fields are blanked, so if it throws the blanked values
            // remain.
            encrypted = rsa.encrypt(arr);
        } else
            throw new RuntimeException("Error encrypt");
    }

    public void parseBytes(byte[] bytes, int index, int len) {
        // Only len bytes from index are decoded, so the length prefix and ciphertext that toBytes
        // puts first can lie outside the range; the default charset here must match getBytes() in
        // toBytes.
        String dataStr = new String(bytes, index, len);
        // Splitting on "][" gives header, sections and lists, with empty parts kept.
        String[] arrs = dataStr.split("\\]\\[", -1);
        parse(arrs, 0);
    }

    public void setMove(Move from, Move to) {
        // moveNumber stays 0 in an entry built this way.
        this.moveInfo = new MoveEntry(from, to);
    }

    /**
     * Layout is the four-byte big-endian length of encrypted, then encrypted, then the text; a
     * 256-byte ciphertext puts 00 00 01 00 first.
     */
    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        byte[] encLen = intToBytes(encrypted.length);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // ByteArrayOutputStream writes to memory; the catch is needed because
        // OutputStream.write(byte[]) declares IOException.
        try {
            b.write(encLen);
            b.write(encrypted);
            b.write(sb.toString().getBytes());
            b.flush();
        } catch (IOException ignored) {
        }
        return b.toByteArray();
    }

    public void appendTo(StringBuilder sb) {
        // Any exception while appending ends the method silently, leaving sb with the part already
        // written.
        try {
            // Header order must stay in step with parseHeader's indexes.
            sb.append(gameType);
            sb.append("|");
            sb.append(result);
            sb.append("|");
            sb.append(subType);
            sb.append("|");
            sb.append(action);
            sb.append("|");
            sb.append(maintenanceStart);
            sb.append("|");
            sb.append(maintenanceEnd);
            sb.append("|");
            sb.append(replyCode);
            sb.append("|");
            sb.append(level);
            sb.append("|");
            sb.append(timeLeft);
            sb.append("|");
            sb.append(secondTimeLeft);
            sb.append("|");
            sb.append(viewCount);
            sb.append("|");
            sb.append(resultCode);
            sb.append("|");
            sb.append(bonusLives);
            sb.append("|");
            sb.append(score);
            sb.append("|");
            sb.append(searchName);
            sb.append("|");
            sb.append(chatText);
            sb.append("|");
            sb.append(sessionToken);
            sb.append("|");
            sb.append(sessionHint);
            sb.append("|");
            sb.append(sessionKey);
            sb.append("|");
            sb.append(resultName);
            sb.append("|");
            sb.append(tag2);
            sb.append("|");
            sb.append(noticeText);
            sb.append("|");
            sb.append(noticeTextVi);
            sb.append("|");
            sb.append(tag5);
            sb.append("|");
            // Closes the header group and opens the next, giving the "][" that parseBytes splits
            // on.
            sb.append("]");
            sb.append("[");
            // Each null section is padded with as many "|" as its parser reads, keeping
            // parseSections' fixed offsets valid.
            if (player != null)
                player.serialize(sb);
            else
                for (int i = 0; i < 16; i++)
                    sb.append("|");

            if (target != null)
                target.serialize(sb);
            else
                for (int i = 0; i < 16; i++)
                    sb.append("|");
            if (moveInfo != null)
                moveInfo.appendTo(sb);
            else
                for (int i = 0; i < 9; i++)
                    sb.append("|");
            if (clock != null)
                clock.appendTo(sb);
            else
                for (int i = 0; i < 4; i++)
                    sb.append("|");
            if (settings != null)
                settings.appendTo(sb);
            else
                for (int i = 0; i < 24; i++)
                    sb.append("|");
            if (gameRecord != null)
                gameRecord.appendTo(sb);
            else
                for (int i = 0; i < 40; i++)
                    sb.append("|");
            if (resultStats != null)
                resultStats.appendTo(sb);
            else
                for (int i = 0; i < 33; i++)
                    sb.append("|");
            // No "]" follows the lists, so the third group ends with the players' closing brace.
            sb.append("]");
            sb.append("[");
            appendRecords(sb, records);
            appendMoves(sb, moves);
            appendPlayers(sb, players);
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "DO NOT DIAPLAY TOSTRING()";
    }
}
