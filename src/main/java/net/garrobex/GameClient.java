/*
 * Holds one TCP connection to the game server and moves packets both ways. connect opens the
 * socket and starts a PacketReader that fills the shared queue. It also starts a dispatcher thread
 * that takes from that queue and hands each packet to the listener. send encrypts and writes
 * frames on the caller's thread. Failures from sending or reading reach the listener through
 * reportError. The host comes from the SERVER_IP environment variable or a built-in fallback.
 */
package net.garrobex;

import app.chess.GameData;
import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameClient {
    private int port = 9147;
    private static final String TAG = "c.c.e";
    private final BlockingQueue<GameData> queue;
    private final RsaCipher cipher;
    private final PacketReader reader;
    private final String host;
    private boolean connected;
    private final ByteArrayOutputStream buffer;
    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;
    private final ClientListener listener;
    private boolean running;
    public GameClient(ClientListener listener){
        this.listener = listener;
        buffer = new ByteArrayOutputStream();
        connected = false;
        String envHost = System.getenv("SERVER_IP");
        host = (envHost != null && !envHost.isEmpty()) ? envHost : "203.0.113.10";
        queue = new LinkedBlockingQueue<>();
        reader = new PacketReader(this);
        cipher = new RsaCipher();
    }
    /**
     * Any exception, from take or from the listener, is dropped and the loop goes on, so only
     * running set to false ends it. Packets with gameType 0 are skipped.
     */
    private void dispatchLoop(){
        while(running){
            try{
                GameData data = queue.take();
                if(data.gameType == 0){
                    continue;
                }
                Gdx.app.log(TAG, "Take queue:"+data);
                listener.onPacket(data);
            }catch (Exception ex){

            }
        }
    }
    private void startDispatcher(){
        new Thread(this::dispatchLoop).start();
    }
    public boolean connect(){
        // Runs on every call, but the key file is only read until a key has loaded.
        cipher.setPublicKey("public.der");
        if(connected){
            return true;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port));
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            connected = true;
            // after a lost connection (reportError) the dispatcher still runs: a second one could
            // hand two packets to the listener in swapped order
            boolean dispatching = running;
            running = true;
            reader.start();
            if (!dispatching) startDispatcher();
        } catch (Exception e){
            connected = false;
            // On failure the socket is closed and false is returned, so a later connect builds a
            // new socket.
            try { socket.close(); } catch (Exception ignored) { }
        }
        return connected;
    }
    public void disconnect(){
        connected = false;
        try {
            running = false;
            reader.stop();
            // take blocks on an empty queue; this extra packet wakes the dispatcher so it sees
            // running is false and stops.
            queue.add(GameData.createEmpty());
            if(socket != null && !socket.isClosed()){
                output.close();
                input.close();
                socket.close();
                buffer.close();
            }
        }catch (Exception ex){
        }
    }
    public void reportError(Exception e){
        connected = false;
        listener.onError(e, false);
    }
    public DataInputStream getInput(){return input;}
    public BlockingQueue<GameData> getQueue(){return  queue;}
    public boolean isConnected(){
        return connected;
    }
    /**
     * Synchronized so two senders cannot interleave one frame's length with another frame's body.
     * Each frame is a 4-byte big-endian length from writeInt followed by the bytes, which is what
     * PacketReader parses.
     */
    public synchronized boolean send(GameData packet){
        try{
            packet.encryptTo(cipher);
            byte[] bytes = packet.toBytes();
            output.writeInt(bytes.length);
            output.write(bytes);
            return true;
        }catch(Exception ex){
            reportError(ex);
        }
        return false;
    }
}
