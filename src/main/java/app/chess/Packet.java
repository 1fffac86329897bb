package app.chess;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * The fields GameData.encryptTo takes out of the text form, each followed by '|' in the order
 * encode writes them. The client sends them in one RSA block ahead of the text form; read undoes
 * that on the side holding the private key.
 */
public class Packet {
    public int gameType;
    public int subType;
    public int action;
    public String sessionToken;
    public String sessionKey;
    public String playerName;
    public String playerPassword;
    public int playerId;
    public String targetName;
    public int targetId;

    private static String nullIfEmpty(String s) {
        return s == null || s.equals("null") || s.isEmpty() ? null : s;
    }

    public byte[] encode() {
        StringBuilder sb = new StringBuilder();
        sb.append(gameType).append('|').append(subType).append('|').append(action).append('|');
        sb.append(sessionToken).append('|').append(sessionKey).append('|');
        sb.append(playerName).append('|').append(playerPassword).append('|').append(playerId).append('|');
        sb.append(targetName).append('|').append(targetId).append('|');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static Packet decode(byte[] plain) {
        String[] arr = new String(plain, StandardCharsets.UTF_8).split("\\|", -1);
        Packet p = new Packet();
        p.gameType = GameData.parseIntOrZero(arr[0]);
        p.subType = GameData.parseIntOrZero(arr[1]);
        p.action = GameData.parseIntOrZero(arr[2]);
        p.sessionToken = nullIfEmpty(arr[3]);
        p.sessionKey = nullIfEmpty(arr[4]);
        p.playerName = nullIfEmpty(arr[5]);
        p.playerPassword = nullIfEmpty(arr[6]);
        p.playerId = GameData.parseIntOrZero(arr[7]);
        p.targetName = nullIfEmpty(arr[8]);
        p.targetId = GameData.parseIntOrZero(arr[9]);
        return p;
    }

    /**
     * body is what follows the outer length of a client frame, as GameData.toBytes wrote it: the
     * block length, the RSA block, the text form. The fields the text form blanked are put back
     * from the decrypted block.
     */
    public static GameData read(byte[] body, PrivateKey key) throws Exception {
        int len = ByteBuffer.wrap(body).getInt();
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        Packet p = decode(cipher.doFinal(body, 4, len));
        GameData gd = new GameData();
        gd.parseBytes(body, 4 + len, body.length - 4 - len);
        gd.gameType = p.gameType;
        gd.subType = p.subType;
        gd.action = p.action;
        gd.sessionToken = p.sessionToken;
        gd.sessionKey = p.sessionKey;
        gd.player.setName(p.playerName);
        gd.player.setPassword(p.playerPassword);
        gd.player.setId(p.playerId);
        gd.target.setName(p.targetName);
        gd.target.setId(p.targetId);
        return gd;
    }
}
