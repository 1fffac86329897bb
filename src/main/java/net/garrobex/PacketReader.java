/*
 * Reads length-prefixed frames from the client's input stream on its own thread and adds each
 * decoded GameData to the client's queue. Bytes collect in one buffer until a whole frame is
 * present. After a frame is taken, any leftover bytes move to the second buffer and the two
 * buffers swap roles. The loop ends when stop clears running, when the stream ends, or on an
 * error; the last two are passed to reportError.
 */
package net.garrobex;

import app.chess.GameData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class PacketReader implements Runnable {
    private Thread thread;
    private final GameClient client;
    private final BlockingQueue<GameData> queue;
    private boolean running;
    public PacketReader(GameClient client){
        this.thread = null;
        this.client = client;
        this.queue = client.getQueue();
    }
    public void stop(){
        running = false;
        if (thread != null) thread.interrupt();
        thread  = null;

    }
    public void start(){
        // A second start while the loop still runs is ignored, so one reader serves the stream at
        // a time.
        if (running) {
            return;
        }
        this.running = true;
        new Thread(this).start();
    }
    public int parseLength(byte[] data, int start){
        // Builds a big-endian int from the first four bytes and stops early when fewer are
        // present: 00 00 01 02 gives 258.
        int len = 0;
        for(int j = 0; j < 4;j++){
            if(j + start < data.length){
                int v = data[j] & 0xff;
                len = len << 8 | v;
            } else {
                break;
            }
        }
        return len;
    }
    private int checkLength(int len) throws IOException {
        // A set top bit reads as negative, and values above MAX_VALUE - 4 would overflow dataLen +
        // 4. Both end the reader through an IOException.
        if (len < 0 || len > Integer.MAX_VALUE - 4) {
            throw new IOException("Invalid packet length: " + len);
        }
        return len;
    }
    @Override
    public void run() {
        thread = Thread.currentThread();
        DataInputStream in = client.getInput();
        if(in == null){
            throw new RuntimeException("Error no input stream for Deocde, please set it or check null!");
        }
        ByteArrayOutputStream bufferA = new ByteArrayOutputStream();
        ByteArrayOutputStream bufferB = new ByteArrayOutputStream();
        // Reported below once running is false: a reconnect from onError calls start() for its new
        // socket, which starts no reader while this one still counts as running.
        Exception error = null;
        try {
            byte[] buff = new byte[32768];
            ByteArrayOutputStream current = bufferA;
            ByteArrayOutputStream spare = bufferB;
            int readSize = 0;
            int dataLen = 0;
            while (running) {
                int read = in.read(buff);
                if (read == -1) {
                    // the server closed the connection: reported below like a failed read
                    error = new EOFException("Connection closed by the server");
                    break;
                }
                current.write(buff, 0, read);
                readSize += read;
                // dataLen 0 means the next length prefix is not known yet, so fewer than four
                // buffered bytes cannot give it.
                if (readSize < 4 && dataLen == 0) {
                    continue;
                }
                byte[] data = current.toByteArray();
                if (dataLen == 0) {
                    dataLen = checkLength(parseLength(data, 0));
                }
                // each packet is a 4-byte big-endian length followed by its body
                if (readSize >= dataLen + 4) {
                    while (readSize >= dataLen + 4) {
                        int packetSize = dataLen + 4;
                        // A frame that fails to parse is dropped, but its bytes are still
                        // consumed, so the next prefix is read at the right place.
                        try {
                            GameData packet = new GameData();
                            packet.parseBytes(data, 4, dataLen);
                            queue.add(packet);
                        }catch (Exception ex){}
                        current.reset();
                        // Example: a read of 10 bytes holds 00 00 00 03, three body bytes, then
                        // three more. packetSize is 7 and readSize drops to 3. Those 3 bytes move
                        // to spare, the buffers swap, and dataLen goes back to 0 to wait for more.
                        readSize -= packetSize;
                        if (readSize > 0) {
                            spare.write(data, packetSize, readSize);
                            ByteArrayOutputStream consumed = current;
                            current = spare;
                            spare = consumed;
                        }
                        if (readSize >= 4) {
                            data = current.toByteArray();
                            dataLen = checkLength(parseLength(data, 0));
                        } else {
                            dataLen = 0;
                        }
                    }
                }
            }
        }catch (Exception ex){
            error = ex;
        } finally {
            try {
                bufferA.close();
                bufferB.close();
            } catch (IOException e) {
            }
        }
        running = false;
        if (error != null) {
            client.reportError(error);
        }
    }
}
