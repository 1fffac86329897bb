/*
 * Checks both directions of the game protocol. The request test fills every field of a GameData,
 * encrypts it with a public key and serializes it. It then shows that the clear tail of the bytes
 * lacks the session token, password, target id and real game type, while Packet.read with the
 * matching private key restores them all. The reply tests frame a login reply and a notice with a
 * 4-byte length each and feed them to PacketReader through a stream that returns fixed chunks.
 * However the bytes are split, both replies must come out of the client's queue in order.
 */
package net.garrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.Move;
import app.chess.MoveEntry;
import app.chess.Packet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The protocol's two directions: the client's RSA-plus-text request, and the server's length-framed replies. */
public class ProtocolTest {

    @Test
    public void requestIsReadBackWholeByTheKeyHolder() throws Exception {
        // libGDX sets no Gdx.files outside a running application, so a headless one is installed
        // before the cipher is given the key file name.
        Gdx.files = new HeadlessFiles();
        RsaCipher cipher = new RsaCipher();
        cipher.setPublicKey("public.der");
        // The test expects these three arguments back as the player's name, the target's name and
        // the game type.
        GameData sent = new GameData("alice", "bob", 7);
        sent.subType = 9;
        sent.action = 1;
        sent.level = 34;
        sent.sessionToken = "table-1";
        sent.sessionKey = "game-1";
        sent.chatText = "hello";
        sent.player.setPassword("secret1");
        sent.player.setId(42);
        sent.player.setLives(5);
        sent.target.setId(43);
        sent.clock = new TimeControl(600, 60, 5, true);
        sent.moves = Collections.singletonList(new MoveEntry(new Move(0, 1, 3), new Move(2, 2, 3)));
        PlayerRecord friend = new PlayerRecord("carol");
        friend.setId(44);
        sent.players = Collections.singletonList(friend);
        // The cipher holding the public key is handed over before toBytes serializes the packet.
        sent.encryptTo(cipher);
        byte[] body = sent.toBytes();

        // ByteBuffer reads big-endian, so these first 4 bytes give the length of the block that
        // follows; the clear part starts after it.
        int blockLen = ByteBuffer.wrap(body).getInt();
        assertEquals(384, blockLen);
        GameData clear = new GameData();
        // The clear part starts at 4 + 384 = 388 and runs to the end of the body.
        clear.parseBytes(body, 4 + blockLen, body.length - 4 - blockLen);
        // The clear copy carries -3 instead of 7 and none of the protected fields, so these must
        // travel only in the encrypted block.
        assertEquals(-3, clear.gameType);
        assertNull(clear.sessionToken);
        assertNull(clear.player.getPassword());
        assertEquals(0, clear.target.getId());

        // A PKCS#8 DER private key, read relative to the working directory, must pair with
        // public.der for the round trip to succeed.
        byte[] pkcs8 = Files.readAllBytes(Paths.get("stubs/server/private.der"));
        GameData got = Packet.read(body, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
        assertEquals(7, got.gameType);
        assertEquals(9, got.subType);
        assertEquals(1, got.action);
        assertEquals(34, got.level);
        assertEquals("table-1", got.sessionToken);
        assertEquals("game-1", got.sessionKey);
        assertEquals("hello", got.chatText);
        assertEquals("alice", got.player.getName());
        assertEquals("secret1", got.player.getPassword());
        assertEquals(42, got.player.getId());
        assertEquals(5, got.player.getLives());
        assertEquals("bob", got.target.getName());
        assertEquals(43, got.target.getId());
        assertEquals(60, got.clock.getPerTime());
        assertTrue(got.clock.isIncrementTime());
        assertEquals(2, got.moves.get(0).to.row);
        assertEquals(44, got.players.get(0).getId());
    }

    @Test
    public void severalRepliesInOneRead() throws Exception {
        byte[] a = frame(loginReply()), b = frame(notice());
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        checkBoth(readThrough(both));
    }

    @Test
    public void repliesSplitAcrossReads() throws Exception {
        // Slicing at 100 requires the framed login reply to be at least 100 bytes long; otherwise
        // copyOfRange(a, 100, a.length) throws.
        byte[] a = frame(loginReply()), b = frame(notice());
        // header split from its body, a body split in the middle, a reply followed by part of the next header
        checkBoth(readThrough(Arrays.copyOfRange(a, 0, 3), Arrays.copyOfRange(a, 3, 100),
                concat(Arrays.copyOfRange(a, 100, a.length), Arrays.copyOfRange(b, 0, 2)), Arrays.copyOfRange(b, 2, b.length)));
    }

    @Test
    public void repliesInReadsOfThreeBytes() throws Exception {
        byte[] both = concat(frame(loginReply()), frame(notice()));
        List<byte[]> chunks = new ArrayList<>();
        // Math.min trims the last chunk, so a total of 50 bytes gives sixteen 3-byte chunks and
        // one of 2.
        for (int i = 0; i < both.length; i += 3) chunks.add(Arrays.copyOfRange(both, i, Math.min(i + 3, both.length)));
        checkBoth(readThrough(chunks.toArray(new byte[0][])));
    }

    private static GameData loginReply() {
        GameData r = new GameData(1, "alice", "secret1");
        r.result = 1;
        r.subType = 27;
        r.player.setId(42);
        return r;
    }

    private static GameData notice() {
        GameData r = new GameData(23);
        r.noticeText = "news";
        return r;
    }

    /**
     * Replies must arrive in stream order: the login reply first, then the notice.
     */
    private static void checkBoth(List<GameData> got) {
        assertEquals(2, got.size());
        assertEquals(27, got.get(0).subType);
        assertEquals("secret1", got.get(0).player.getPassword());
        assertEquals(42, got.get(0).player.getId());
        assertEquals(23, got.get(1).gameType);
        assertEquals("news", got.get(1).noticeText);
    }

    /** The server's framing: a 4-byte big-endian length, then the text form. */
    private static byte[] frame(GameData reply) {
        // The length counts UTF-8 bytes, not characters, so a 10-byte text becomes 14 bytes
        // starting 00 00 00 0A.
        StringBuilder sb = new StringBuilder();
        reply.appendTo(sb);
        byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + text.length).putInt(text.length).put(text).array();
    }

    private static byte[] concat(byte[] x, byte[] y) {
        byte[] r = Arrays.copyOf(x, x.length + y.length);
        System.arraycopy(y, 0, r, x.length, y.length);
        return r;
    }

    /** Runs PacketReader over a stream that hands out one chunk per read, then ends. */
    private static List<GameData> readThrough(byte[]... chunks) throws Exception {
        // Only the bulk read works, and each call hands out exactly one whole chunk, so the reader
        // must offer at least that many bytes per call. After the last chunk it reports end of
        // stream.
        InputStream in = new InputStream() {
            int next;

            @Override
            public int read() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] buf, int off, int len) {
                if (next == chunks.length) {
                    return -1;
                }
                byte[] c = chunks[next++];
                System.arraycopy(c, 0, buf, off, c.length);
                return c.length;
            }
        };
        // The listener does nothing. Overriding getInput points the reader at the chunk stream.
        GameClient client = new GameClient(new ClientListener() {
            @Override
            public void onError(Exception e, boolean reg) {
            }

            @Override
            public void onPacket(GameData gp) {
            }
        }) {
            @Override
            public DataInputStream getInput() {
                return new DataInputStream(in);
            }
        };
        // Results are not returned here; they are taken from the client's queue below.
        new PacketReader(client).start();
        List<GameData> got = new ArrayList<>();
        GameData d;
        // Each poll waits at most 5 seconds and the loop stops after two packets, so a lost reply
        // shortens the list and fails the size check instead of hanging.
        while (got.size() < 2 && (d = client.getQueue().poll(5, TimeUnit.SECONDS)) != null) {
            got.add(d);
        }
        return got;
    }
}
