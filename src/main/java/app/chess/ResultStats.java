/*
 * Holds a per-name score map and two player records from GameData's field array. The map travels
 * as Map.toString text in one field, and parseScores turns that text back into entries.
 */
package app.chess;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes 33 fields: one for the score map, then 16 for each PlayerRecord.
 */
public class ResultStats {
    private Map<String, Integer> scores;
    private PlayerRecord firstPlayer;
    private PlayerRecord secondPlayer;

    /**
     * Example: "{a=15, b=5}" loses spaces and braces and "=" becomes ",", giving a,15,b,5, so a
     * maps to 15 and b to 5. An odd part count throws; empty, "{}" or "null" give an empty map.
     */
    private Map<String, Integer> parseScores(String scoreStr) {
        Map<String, Integer> map = new HashMap<>();
        if (scoreStr != null && !scoreStr.isEmpty() && !scoreStr.equals("{}") && !scoreStr.equals("null")) {
            String s = scoreStr.replaceAll("\\s+", "");
            s = s.replaceAll("\\{", "");
            s = s.replaceAll("\\}", "");
            s = s.replaceAll("=", ",");
            String[] sp = s.split(",", -1);
            if (sp.length % 2 == 0) {
                for (int i = 0; i < sp.length; i += 2)
                    map.put(sp[i], GameData.parseIntOrZero(sp[i + 1]));
            } else
                throw new RuntimeException("Error convert string to map, str score:" + scoreStr);
        }
        return map;
    }

    private void appendScores(StringBuilder b, Map<String, Integer> map) {
        // map + "" uses Map.toString, the {k=v, k=v} form parseScores reads.
        b.append(map + "");
        b.append("|");
    }

    public void parse(String[] arr, int start) {
        this.scores = parseScores(arr[start++]);
        this.firstPlayer = new PlayerRecord();
        this.firstPlayer.deserialize(arr, start);
        start += 16;
        this.secondPlayer = new PlayerRecord();
        this.secondPlayer.deserialize(arr, start);
    }

    /**
     * Scores are in tenths: 15 gives "1.5", 20 gives "2", an absent name "0"; parse must have set
     * scores first.
     */
    public String formatScore(String name) {
        Integer s = scores.get(name);
        if (s == null)
            s = 0;
        return s / 10 + "" + (s % 10 != 0 ? "." + (s % 10) : "");
    }

    public PlayerRecord getFirstPlayer() {
        return firstPlayer;
    }

    public PlayerRecord getSecondPlayer() {
        return secondPlayer;
    }

    public void appendTo(StringBuilder sb) {
        // A null map is written as one empty field, which parses back to an empty map.
        if (this.scores == null)
            sb.append("|");
        else
            appendScores(sb, this.scores);
        if (this.firstPlayer == null)
            for (int j = 0; j < 16; j++)
                sb.append("|");
        else
            this.firstPlayer.serialize(sb);
        if (this.secondPlayer == null)
            for (int j = 0; j < 16; j++)
                sb.append("|");
        else
            this.secondPlayer.serialize(sb);
    }

    @Override
    public String toString() {
        return "toString_";
    }
}
