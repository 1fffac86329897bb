package jobs;

import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.GameStats;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.garrobex.ClientListener;
import net.garrobex.GameClient;

/**
 * The other player in a test: a plain client of the project's own GameClient (the app must be
 * launched first, as GameClient logs through Gdx.app). Every packet received is kept until an
 * await takes it, so a packet that came before the await is found too.
 */
public class Opponent implements ClientListener {
    public final String name, password;
    public PlayerRecord me;
    public GameStats settings;
    private final GameClient client = new GameClient(this);
    private final List<GameData> received = new ArrayList<>();

    public Opponent(String name, String password) {
        this.name = name;
        this.password = password;
    }

    /** Connects and logs in (1/27); the record and settings of the reply are kept. */
    public Opponent login() {
        if (Gdx.files == null) Gdx.files = new HeadlessFiles();
        if (!client.connect()) throw new AssertionError("opponent could not connect");
        GameData m = new GameData(1, name, password);
        m.subType = 27;
        send(m);
        GameData r = await(p -> p.gameType == 1, 10000);
        if (r.result != 1) throw new AssertionError("opponent login refused: " + r.result);
        me = r.player;
        settings = r.settings;
        return this;
    }

    public void send(GameData m) {
        if (!client.send(m)) throw new AssertionError("opponent could not send " + m.gameType + "/" + m.subType);
    }

    public GameData request(int type, int subType) {
        GameData m = new GameData(type);
        m.subType = subType;
        m.player = me;
        return m;
    }

    /** Looks a player up (12/16) and returns its card, or null when not found. */
    public PlayerRecord find(String player) {
        GameData m = request(12, 16);
        m.searchName = player;
        send(m);
        GameData r = await(p -> p.gameType == 12 && p.subType == 16, 10000);
        return r.result == 1 ? r.target : null;
    }

    /** Starts a quick-match search (4/38) with the server's default clock; returns the search token. */
    public String quickMatch() {
        GameData m = request(4, 38);
        m.clock = new TimeControl(settings.getSlowTotalTime(), settings.getSlowPerTime(), settings.getSlowAccumulationTime(), true);
        send(m);
        return await(p -> p.gameType == 4 && p.subType == 38, 10000).sessionToken;
    }

    /** Invites a player (5/45); returns the server's answer to this client (5/45 ack or 5/51 offline). */
    public GameData invite(PlayerRecord target) {
        GameData m = request(5, 45);
        m.target = target;
        m.clock = new TimeControl(settings.getSlowTotalTime(), settings.getSlowPerTime(), settings.getSlowAccumulationTime(), false);
        send(m);
        return await(p -> p.gameType == 5 && (p.subType == 45 || p.subType == 51), 10000);
    }

    /** Answers an invitation token with 5/47 (accept), 5/52 (deny), 5/53 (busy) or 5/49 (cancel own). */
    public void answer(int subType, String token, PlayerRecord other) {
        GameData m = request(5, subType);
        m.sessionToken = token;
        if (subType == 47) m.target = me;
        else if (other != null) m.target = other;
        send(m);
    }

    /** The "ready" after a start packet (4/43 or 5/48): the server answers 4/44 once both seats are ready. */
    public GameData ready(GameData start) {
        GameData m = request(start.gameType, start.subType);
        m.sessionToken = start.sessionToken;
        send(m);
        return await(p -> p.gameType == 4 && p.subType == 44, 30000);
    }

    /** The first packet received (and not yet taken) that matches, waiting at most ms; fails after that. */
    public GameData await(Predicate<GameData> match, long ms) {
        GameData p = poll(match, ms);
        if (p == null) throw new AssertionError(name + ": no matching packet within " + ms + " ms");
        return p;
    }

    /** As await, but null after ms. */
    public synchronized GameData poll(Predicate<GameData> match, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            for (GameData p : received) {
                if (match.test(p)) {
                    received.remove(p);
                    return p;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public GameData await(int type, int subType, long ms) {
        return await(p -> p.gameType == type && p.subType == subType, ms);
    }

    public void close() {
        client.disconnect();
    }

    @Override
    public synchronized void onPacket(GameData p) {
        received.add(p);
        notifyAll();
    }

    @Override
    public void onError(Exception e, boolean reg) {
    }
}
