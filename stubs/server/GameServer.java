/* Stand-in for the game's server (a plain one, not the real server): just enough for every job of the client to run on this machine. */
package server;

import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.GameRecord;
import app.chess.PlayerRecord;
import app.chess.GameStats;
import app.chess.MoveEntry;
import app.chess.Packet;
import app.chess.ResultStats;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens on 127.0.0.1, port 9147 (system property server.port), and keeps everything in memory.
 * A request is an int length, then the RSA block and GameData's text form (GameClient.send); it is
 * read by Packet.read with the private key stubs/server/private.der (property server.key). A reply
 * is an int length and the text form. All state is guarded by this object's monitor.
 * Arguments are accounts, name:password; a new account has 10 lives (property server.lives), and a
 * lost game costs one. Each line of standard input goes to every connected
 * client: "maintain START END" a maintenance window (24/22, minutes), "reject" a maintenance
 * refusal (24/23), any other text a notice (23).
 */
public class GameServer {
    static final int ELO_STEP = 10, START_ELO = 1200, START_LIVES = 10, MAX_WATCHERS = 20;
    static final int SEARCH_SECONDS = 15, REMATCH_SECONDS = 60;
    static final String NAME = "^[a-zA-Z][a-zA-Z0-9._-]{2,15}$", PASSWORD = "^(?=\\S+$).{6,12}$";

    static class Account {
        final PlayerRecord rec = new PlayerRecord();
        final Set<Account> friends = new LinkedHashSet<>();
        String password, deviceToken, search, proposal;
        TimeControl searchClock;
        Conn conn;
        Table table, watching;
    }

    static class Table {
        final String id;
        String game, sitGame;
        TimeControl clock;
        final Account[] seats = new Account[2], players = new Account[2];
        final Set<Account> watchers = new LinkedHashSet<>();
        final Map<String, Integer> scores = new LinkedHashMap<>();
        final List<MoveEntry> moves = new ArrayList<>();
        final boolean[] ready = new boolean[2];
        final long[] left = new long[2];
        long turnStart;
        boolean playing, ending, over = true;
        Account rematch, sitter;
        int result;
        String winner, loser;

        Table(String id) {
            this.id = id;
        }
    }

    static class Invite {
        String token;
        Account from, to;
        TimeControl clock;
    }

    private final ServerSocket server;
    private final Thread acceptor;
    private final PrivateKey key;
    private final GameStats settings;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "server-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<Conn> conns = new HashSet<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, Table> games = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;

    private GameServer(int port, String[] accountArgs) throws Exception {
        byte[] der = Files.readAllBytes(Paths.get(System.getProperty("server.key", "stubs/server/private.der")));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        // Slider ranges and presets (total, per move, accumulation) as AdTimerPanel reads them,
        // then the pre-game countdown (startCountdown), the per-move time of turns 1-5 (bonusTime), the
        // latest app version (latestVersion) and the invitation timeout (inviteTimeout).
        String[] v = {"300", "3600", "60", "600", "1200", "10", "120", "5", "30", "60", "0", "30", "1", "5", "10",
                "0", "0", "0", "0", "3", "20", "0", System.getProperty("server.version", "1.0"), "20"};
        settings = new GameStats();
        settings.readFields(v, 0);
        for (String a : accountArgs) {
            int i = a.indexOf(':');
            if (i > 0) addAccount(a.substring(0, i), a.substring(i + 1), 2);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "server-accept");
        acceptor.start();
    }

    /** Starts a server on the port with the given name:password accounts; stop() ends it. */
    public static GameServer start(int port, String... accounts) throws Exception {
        return new GameServer(port, accounts);
    }

    public static void main(String[] args) throws Exception {
        GameServer s = start(Integer.getInteger("server.port", 9147), args);
        System.out.println("Game server stand-in listening on 127.0.0.1:" + s.server.getLocalPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) s.command(line.trim());
        }
    }

    public void stop() {
        try {
            server.close();
            // the port is free once the accepting thread has left accept()
            acceptor.join(5000);
        } catch (IOException | InterruptedException ignored) {
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) c.close();
        }
        timer.shutdownNow();
    }

    /** What a line of standard input does. */
    public synchronized void command(String line) {
        String[] w = line.split("\\s+");
        GameData g;
        if (w[0].equals("maintain") && w.length == 3) {
            g = reply(24, 22, 1);
            g.maintenanceStart = Integer.parseInt(w[1]);
            g.maintenanceEnd = Integer.parseInt(w[2]);
        } else if (line.equals("reject")) {
            g = reply(24, 23, 1);
        } else {
            g = reply(23, 0, 1);
            g.noticeText = g.noticeTextVi = line.replaceAll("[\\|\\[\\]\\{\\}]", "");
        }
        for (Conn c : conns) c.send(g);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(c, "server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) {
            }
        }
    }

    class Conn implements Runnable {
        final Socket socket;
        Account acc;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int n = in.readInt();
                    if (n < 4 || n > 1 << 20) break;
                    byte[] body = new byte[n];
                    in.readFully(body);
                    GameData m;
                    try {
                        m = Packet.read(body, key);
                    } catch (Exception e) {
                        continue;
                    }
                    synchronized (GameServer.this) {
                        try {
                            handle(this, m);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
                synchronized (GameServer.this) {
                    closed(this);
                }
            }
        }

        synchronized void send(GameData g) {
            StringBuilder sb = new StringBuilder();
            g.appendTo(sb);
            byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(ByteBuffer.allocate(4 + text.length).putInt(text.length).put(text).array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void closed(Conn c) {
        conns.remove(c);
        Account a = c.acc;
        if (a == null || a.conn != c) return;
        // The seat is kept for a reconnect; searching and watching end with the connection.
        a.conn = null;
        a.search = null;
        unwatch(a);
    }

    private void handle(Conn c, GameData m) {
        if (m.gameType == 1) {
            login(c, m);
            return;
        }
        if (m.gameType == 2) {
            register(c, m);
            return;
        }
        Account a = c.acc;
        if (a == null || a.conn != c) return;
        switch (m.gameType * 100 + m.subType) {
            case 301: rejoin(a, m); break;
            case 302: move(a, m); break;
            case 438: search(a, m); break;
            case 441: acceptProposal(a, m); break;
            case 442: cancelSearch(a, m); break;
            case 443: case 548: ready(a, m); break;
            case 545: invite(a, m); break;
            case 547: acceptInvite(a, m); break;
            case 549: cancelInvite(a, m); break;
            case 552: case 553: answerInvite(a, m); break;
            case 600: liveGames(a); break;
            case 709: claim(a, m); break;
            case 828: rematch(a, m); break;
            case 829: answerRematch(a, m); break;
            case 1000: chat(a, m); break;
            case 1110: rename(a, m); break;
            case 1111: changePassword(a, m); break;
            case 1112: reward(a); break;
            case 1113: top(a); break;
            case 1114: profile(a); break;
            case 1215: friends(a); break;
            case 1216: findPlayer(a, m); break;
            case 1217: deleteFriends(a, m); break;
            case 1218: addFriend(a, m); break;
            case 1303: surrender(a, m); break;
            case 1304: case 1305: draw(a, m); break;
            case 1324: leave(a); break;
            case 1335: case 1336: timeout(a, m); break;
            case 1433: watch(a, m); break;
            case 1434: unwatch(a); break;
            case 1560: sitDown(a, m); break;
            case 1562: case 1563: case 1565: answerSitDown(a, m); break;
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    private Account addAccount(String name, String password, int accountType) {
        Account a = new Account();
        a.password = password;
        a.rec.setId(accounts.size() + 1);
        a.rec.setName(name);
        a.rec.setElo(START_ELO);
        a.rec.setLives(Integer.getInteger("server.lives", START_LIVES));
        a.rec.setAccountType(accountType);
        accounts.put(name, a);
        return a;
    }

    private Account byId(int id) {
        for (Account a : accounts.values()) if (a.rec.getId() == id) return a;
        return null;
    }

    /** The record as others see it: no password, no device. */
    private static PlayerRecord card(Account a) {
        if (a == null) return null;
        PlayerRecord r = a.rec.clone();
        r.setPassword(null);
        r.setDevice(null, null);
        return r;
    }

    /** A record field that has no getter (11 deviceId, 12 deviceToken, 13 oldPassword, 14 newName). */
    private static String field(PlayerRecord r, int i) {
        StringBuilder sb = new StringBuilder();
        r.serialize(sb);
        String s = sb.toString().split("\\|", -1)[i];
        return s.equals("null") || s.isEmpty() ? null : s;
    }

    private void bind(Conn c, Account a) {
        if (c.acc != null && c.acc != a && c.acc.conn == c) closedAccount(c.acc);
        Conn old = a.conn;
        a.conn = c;
        c.acc = a;
        // A user who logs in again takes the session over from the old connection.
        if (old != null && old != c) old.close();
    }

    private void closedAccount(Account a) {
        a.conn = null;
        a.search = null;
        unwatch(a);
    }

    private void login(Conn c, GameData m) {
        Account a = accounts.get(m.player.getName());
        if (a == null || !a.password.equals(m.player.getPassword())) {
            c.send(reply(1, 0, 0));
            return;
        }
        bind(c, a);
        GameData r = reply(1, 27, 1);
        r.player = card(a);
        r.settings = settings;
        c.send(r);
    }

    private void register(Conn c, GameData m) {
        String token = field(m.player, 12);
        Account a = null;
        for (Account x : accounts.values()) {
            if (token != null && token.equals(x.deviceToken) && x.rec.getAccountType() == 1) a = x;
        }
        if (a == null) {
            String name;
            do {
                name = String.format("kt%05d", random.nextInt(100000));
            } while (accounts.containsKey(name));
            StringBuilder pw = new StringBuilder();
            for (int i = 0; i < 8; i++) pw.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
            a = addAccount(name, pw.toString(), 1);
            a.deviceToken = token;
            a.rec.setDevice(field(m.player, 11), token);
        }
        bind(c, a);
        GameData r = reply(2, 21, 1);
        r.player = card(a);
        r.player.setPassword(a.password);
        r.settings = settings;
        c.send(r);
    }

    private void profile(Account a) {
        GameData r = reply(11, 14, 1);
        r.player = card(a);
        send(a, r);
    }

    private void top(Account a) {
        List<Account> all = new ArrayList<>(accounts.values());
        all.sort((x, y) -> y.rec.getElo() - x.rec.getElo());
        GameData r = reply(11, 13, 1);
        r.players = new ArrayList<>();
        for (int i = 0; i < all.size() && i < 20; i++) r.players.add(card(all.get(i)));
        send(a, r);
    }

    private void reward(Account a) {
        int before = a.rec.getLives();
        a.rec.setLives(before + 1);
        GameData r = reply(11, 12, 1);
        r.bonusLives = a.rec.getLives() - before;
        r.player = card(a);
        send(a, r);
    }

    private void rename(Account a, GameData m) {
        // The guest names itself with a new password (password); its device token (deviceToken) vouches for it.
        String name = field(m.player, 14), pw = m.player.getPassword();
        boolean ok = a.rec.getAccountType() == 1 && a.deviceToken != null && a.deviceToken.equals(field(m.player, 12)) && name != null
                && name.matches(NAME) && !name.matches("kt\\d+") && !accounts.containsKey(name) && pw != null && pw.matches(PASSWORD);
        GameData r = reply(11, 10, ok ? 1 : 0);
        if (ok) {
            a.password = pw;
            accounts.remove(a.rec.getName());
            a.rec.setName(name);
            a.rec.setAccountType(2);
            accounts.put(name, a);
            r.player = card(a);
            r.player.setPassword(a.password);
        }
        send(a, r);
    }

    private void changePassword(Account a, GameData m) {
        String pw = m.player.getPassword();
        boolean ok = a.password.equals(field(m.player, 13)) && pw != null && pw.matches(PASSWORD);
        GameData r = reply(11, 11, ok ? 1 : 0);
        if (ok) {
            a.password = pw;
            r.player = card(a);
            r.player.setPassword(pw);
        }
        send(a, r);
    }

    // ---- friends --------------------------------------------------------------------------

    private void friends(Account a) {
        GameData r = reply(12, 15, 1);
        r.player = card(a);
        r.players = new ArrayList<>();
        for (Account f : a.friends) r.players.add(card(f));
        send(a, r);
    }

    private void findPlayer(Account a, GameData m) {
        Account f = m.searchName == null ? null : accounts.get(m.searchName);
        GameData r = reply(12, 16, f != null ? 1 : 0);
        r.target = card(f);
        send(a, r);
    }

    private void deleteFriends(Account a, GameData m) {
        List<PlayerRecord> removed = new ArrayList<>();
        for (PlayerRecord p : m.players) {
            Account f = byId(p.getId());
            if (f != null && a.friends.remove(f)) removed.add(card(f));
        }
        GameData r = reply(12, 17, removed.isEmpty() ? 0 : 1);
        r.players = removed;
        send(a, r);
    }

    private void addFriend(Account a, GameData m) {
        Account f = byId(m.target.getId());
        boolean ok = f != null && f != a && a.friends.add(f);
        GameData r = reply(12, 18, ok ? 1 : 0);
        r.target = card(f);
        send(a, r);
    }

    // ---- quick match ----------------------------------------------------------------------

    private Account searcher(String token) {
        for (Account x : accounts.values()) if (token != null && token.equals(x.search) && x.conn != null) return x;
        return null;
    }

    private boolean idle(Account x) {
        return x.conn != null && x.table == null && x.watching == null && x.search == null
                && searcher(x.proposal) == null && x.rec.getLives() > 0 && !invited(x);
    }

    private boolean invited(Account x) {
        for (Invite i : invites.values()) if (i.from == x || i.to == x) return true;
        return false;
    }

    private void search(Account a, GameData m) {
        String token = newId();
        a.search = token;
        a.searchClock = m.clock;
        GameData r = reply(4, 38, 1);
        r.sessionToken = token;
        send(a, r);
        for (Account b : accounts.values()) {
            if (b != a && b.search != null && b.conn != null) {
                pair(b, a, b.searchClock);
                return;
            }
        }
        // Nobody else searches: offer the game to one idle player (4/40).
        for (Account b : accounts.values()) {
            if (b != a && idle(b)) {
                b.proposal = token;
                GameData p = reply(4, 40, 1);
                p.sessionToken = token;
                p.target = card(a);
                p.clock = m.clock;
                send(b, p);
                break;
            }
        }
        later(SEARCH_SECONDS, () -> {
            if (token.equals(a.search)) {
                a.search = null;
                GameData f = reply(4, 42, 0);
                f.sessionToken = token;
                send(a, f);
            }
        });
    }

    private void acceptProposal(Account a, GameData m) {
        Account b = searcher(m.sessionToken);
        a.proposal = null;
        if (b != null && b != a) {
            pair(b, a, b.searchClock);
        } else {
            GameData f = reply(4, 42, 0);
            f.sessionToken = m.sessionToken;
            send(a, f);
        }
    }

    private void cancelSearch(Account a, GameData m) {
        if (m.sessionToken == null || m.sessionToken.equals(a.search)) a.search = null;
        if (m.sessionToken != null && m.sessionToken.equals(a.proposal)) a.proposal = null;
    }

    private void pair(Account first, Account second, TimeControl clock) {
        first.search = second.search = null;
        first.proposal = second.proposal = null;
        Table t = newTable(first, second, clock);
        for (Account x : t.seats) {
            GameData r = start(4, 43, t, x);
            send(x, r);
        }
    }

    /** 4/43 or 5/48 from both seats starts the game (4/44). */
    private void ready(Account a, GameData m) {
        Table t = a.table;
        int s = seat(t, a);
        if (s < 0 || t.over || t.playing || !t.id.equals(m.sessionToken)) return;
        t.ready[s] = true;
        if (t.ready[0] && t.ready[1]) {
            play(t);
            for (Account x : t.seats) {
                GameData r = reply(4, 44, 1);
                r.sessionToken = t.id;
                r.sessionKey = t.game;
                send(x, r);
            }
        }
    }

    // ---- invitations ----------------------------------------------------------------------

    private void invite(Account a, GameData m) {
        Account b = byId(m.target.getId());
        if (b == null || b == a || b.conn == null) {
            GameData r = reply(5, 51, 1);
            r.target = b != null ? card(b) : m.target;
            send(a, r);
            return;
        }
        Invite i = new Invite();
        i.token = newId();
        i.from = a;
        i.to = b;
        i.clock = m.clock;
        invites.put(i.token, i);
        GameData r = reply(5, 45, 1);
        r.sessionToken = i.token;
        r.target = card(b);
        send(a, r);
        GameData p = reply(5, 46, 1);
        p.sessionToken = i.token;
        p.target = card(a);
        p.clock = m.clock;
        send(b, p);
        later(settings.getInviteTimeout() + 5, () -> invites.remove(i.token, i));
    }

    private void acceptInvite(Account a, GameData m) {
        Invite i = invites.get(m.sessionToken);
        if (i == null || i.to != a) return;
        invites.remove(i.token);
        if (i.from.conn == null) {
            GameData r = reply(5, 51, 1);
            r.target = card(i.from);
            send(a, r);
            return;
        }
        Table t = newTable(i.from, a, i.clock);
        for (Account x : t.seats) send(x, start(5, 48, t, x));
    }

    private void answerInvite(Account a, GameData m) {
        Invite i = invites.get(m.sessionToken);
        if (i == null || i.to != a) return;
        invites.remove(i.token);
        GameData r = reply(5, m.subType, 1);
        r.sessionToken = i.token;
        r.target = card(a);
        send(i.from, r);
    }

    private void cancelInvite(Account a, GameData m) {
        Invite found = invites.get(m.sessionToken);
        if (found == null || found.from != a) {
            found = null;
            for (Invite i : invites.values()) {
                if (i.from == a && i.to.rec.getId() == m.target.getId()) found = i;
            }
        }
        Account b = found != null ? found.to : byId(m.target.getId());
        if (found != null) {
            invites.remove(found.token);
            GameData r = reply(5, 50, 1);
            r.sessionToken = found.token;
            r.target = card(a);
            send(b, r);
        }
        GameData r = reply(5, 49, 1);
        r.sessionToken = found != null ? found.token : m.sessionToken;
        r.target = b != null ? card(b) : m.target;
        send(a, r);
    }

    // ---- tables and games -----------------------------------------------------------------

    private String newId() {
        return String.valueOf(++lastId);
    }

    private static int seat(Table t, Account a) {
        if (t == null) return -1;
        return t.seats[0] == a ? 0 : t.seats[1] == a ? 1 : -1;
    }

    private Table newTable(Account first, Account second, TimeControl clock) {
        for (Account x : new Account[]{first, second}) {
            if (x.table != null) leave(x);
            unwatch(x);
        }
        Table t = new Table(newId());
        t.clock = clock != null && clock.getTotalTime() > 0 ? clock : new TimeControl(settings.getSlowTotalTime(), settings.getSlowPerTime(), settings.getSlowAccumulationTime(), true);
        tables.put(t.id, t);
        newGame(t, newId(), first, second);
        return t;
    }

    private void newGame(Table t, String game, Account first, Account second) {
        t.game = game;
        games.put(game, t);
        t.seats[0] = t.players[0] = first;
        t.seats[1] = t.players[1] = second;
        first.table = second.table = t;
        t.moves.clear();
        t.ready[0] = t.ready[1] = false;
        t.left[0] = t.left[1] = t.clock.getTotalTime() * 1000L;
        t.playing = t.ending = t.over = false;
        t.rematch = t.sitter = null;
        t.scores.putIfAbsent(first.rec.getName(), 0);
        t.scores.putIfAbsent(second.rec.getName(), 0);
    }

    private void play(Table t) {
        t.playing = true;
        t.turnStart = System.currentTimeMillis();
    }

    private GameRecord record(Table t, Account first, Account second) {
        StringBuilder sb = new StringBuilder(t.id).append("|null|null|");
        stats(t, first, second).appendTo(sb);
        t.clock.appendTo(sb);
        GameRecord r = new GameRecord();
        r.parse(sb.toString().split("\\|", -1), 0);
        return r;
    }

    private ResultStats stats(Table t, Account first, Account second) {
        StringBuilder sb = new StringBuilder().append(t.scores).append('|');
        card(first).serialize(sb);
        card(second).serialize(sb);
        ResultStats r = new ResultStats();
        r.parse(sb.toString().split("\\|", -1), 0);
        return r;
    }

    /** The start payload: table, game, seats (first moves first), scores, time control. */
    private GameData start(int type, int subType, Table t, Account to) {
        GameData r = reply(type, subType, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.game;
        r.gameRecord = record(t, t.seats[0], t.seats[1]);
        r.player = card(to);
        r.target = card(t.seats[0] == to ? t.seats[1] : t.seats[0]);
        clocks(r, t);
        return r;
    }

    private void clocks(GameData r, Table t) {
        r.viewCount = t.watchers.size();
        r.timeLeft = (int) Math.max(0, t.left[0] / 1000);
        r.secondTimeLeft = (int) Math.max(0, t.left[1] / 1000);
    }

    private void move(Account a, GameData m) {
        Table t = a.table;
        int s = seat(t, a);
        if (s < 0 || t.over) return;
        if (t.playing) {
            long now = System.currentTimeMillis();
            t.left[s] += t.clock.getAccumulationTime() * 1000L - (now - t.turnStart);
            t.turnStart = now;
        }
        t.moves.add(m.moveInfo);
        GameData r = reply(3, 2, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.game;
        r.moveInfo = m.moveInfo;
        clocks(r, t);
        send(t.seats[1 - s], r);
        GameData w = reply(3, 31, 1);
        w.sessionToken = t.id;
        w.sessionKey = t.game;
        w.moves = t.moves;
        clocks(w, t);
        for (Account x : t.watchers) send(x, w);
    }

    /** After a reconnect the client sends its move list; it gets the moves it missed. */
    private void rejoin(Account a, GameData m) {
        Table t = a.table;
        if (seat(t, a) < 0 || !t.id.equals(m.sessionToken)) return;
        for (int i = m.moves.size(); i < t.moves.size(); i++) {
            GameData r = reply(3, 2, 1);
            r.sessionToken = t.id;
            r.sessionKey = t.game;
            r.moveInfo = t.moves.get(i);
            clocks(r, t);
            send(a, r);
        }
    }

    private void chat(Account a, GameData m) {
        Table t = a.table;
        int s = seat(t, a);
        if (s < 0 || m.chatText == null || !t.id.equals(m.sessionToken)) return;
        GameData r = reply(10, 0, 1);
        r.sessionToken = t.id;
        r.chatText = m.chatText;
        r.player = card(a);
        send(t.seats[1 - s], r);
    }

    /** The table of the game named by sessionKey, if a is one of its players and it is not over. */
    private Table running(Account a, GameData m) {
        Table t = m.sessionKey == null ? null : games.get(m.sessionKey);
        if (t == null || !m.sessionKey.equals(t.game) || t.over) return null;
        return t.players[0] == a || t.players[1] == a ? t : null;
    }

    private Account other(Table t, Account a) {
        return t.players[0] == a ? t.players[1] : t.players[0];
    }

    private GameData command(int subType, Table t, Account about) {
        GameData r = reply(13, subType, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.game;
        r.player = card(about);
        return r;
    }

    private void surrender(Account a, GameData m) {
        Table t = running(a, m);
        if (t != null && !t.ending) giveUp(t, a);
    }

    private void giveUp(Table t, Account a) {
        t.ending = true;
        send(a, command(8, t, a));
        send(other(t, a), command(7, t, a));
    }

    private void draw(Account a, GameData m) {
        Table t = running(a, m);
        if (t == null || t.ending) return;
        GameData r = command(m.subType, t, a);
        r.replyCode = m.replyCode;
        if (m.subType == 5 && m.replyCode == 1) {
            t.ending = true;
            send(a, r);
        }
        send(other(t, a), r);
    }

    /** A clock ran out (13/35 per move, 13/36 total): 13/37 tells the winner (1) and the loser (2). */
    private void timeout(Account a, GameData m) {
        Table t = running(a, m);
        if (t == null || t.ending) return;
        Account loser = t.players[0].rec.getId() == m.player.getId() ? t.players[0]
                : t.players[1].rec.getId() == m.player.getId() ? t.players[1] : null;
        if (loser == null) return;
        t.ending = true;
        int s = t.players[0] == loser ? 0 : 1;
        // the loser's total, less the turn running now when it is his (seat 0 moves on even counts)
        long left = t.left[s] - (t.moves.size() % 2 == s ? System.currentTimeMillis() - t.turnStart : 0);
        for (Account x : t.players) {
            GameData r = command(37, t, loser);
            r.replyCode = x == loser ? 2 : 1;
            r.timeLeft = m.subType == 36 ? 0 : (int) Math.max(0, left / 1000);
            send(x, r);
        }
    }

    /**
     * 7/9: a player's result code (0 draw, 1/3/5 won, 2/4/6 lost by mate, surrender, time). The first
     * claim of a game settles it; each claim gets its own 7/9 with the updated records.
     */
    private void claim(Account a, GameData m) {
        Table t = m.sessionKey == null ? null : games.get(m.sessionKey);
        if (t == null || (t.players[0] != a && t.players[1] != a)) return;
        Account o = other(t, a);
        int code = m.action;
        if (!t.over && m.sessionKey.equals(t.game)) settle(t, a, o, code);
        GameData r = reply(7, 9, 1);
        r.action = code;
        r.resultCode = code;
        r.resultName = code % 2 == 1 ? t.winner : t.loser;
        r.sessionToken = t.id;
        r.sessionKey = m.sessionKey;
        r.player = card(a);
        r.target = card(o);
        r.resultStats = stats(t, t.players[0], t.players[1]);
        send(a, r);
    }

    private void settle(Table t, Account a, Account o, int code) {
        t.over = true;
        t.playing = false;
        if (code == 0) {
            for (Account x : t.players) {
                x.rec.setDraws(x.rec.getDraws() + 1);
                t.scores.merge(x.rec.getName(), 5, Integer::sum);
            }
            t.winner = t.loser = null;
            t.result = 0;
        } else {
            Account w = code % 2 == 1 ? a : o, l = code % 2 == 1 ? o : a;
            w.rec.setWins(w.rec.getWins() + 1);
            w.rec.setElo(w.rec.getElo() + ELO_STEP);
            l.rec.setLosses(l.rec.getLosses() + 1);
            l.rec.setElo(Math.max(0, l.rec.getElo() - ELO_STEP));
            l.rec.setLives(Math.max(0, l.rec.getLives() - 1));
            t.scores.merge(w.rec.getName(), 10, Integer::sum);
            t.winner = w.rec.getName();
            t.loser = l.rec.getName();
            t.result = (code + 1) / 2 * 2 - 1;
        }
        GameData r = reply(14, 32, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.game;
        r.resultCode = t.result;
        r.resultName = t.winner;
        r.player = card(t.players[0]);
        r.target = card(t.players[1]);
        r.resultStats = stats(t, t.players[0], t.players[1]);
        for (Account x : t.watchers) send(x, r);
    }

    /** 13/24: a seated player leaves; a game still being played is given up first. */
    private void leave(Account a) {
        Table t = a.table;
        int s = seat(t, a);
        a.table = null;
        if (s < 0) return;
        if (!t.over && t.playing && !t.ending) giveUp(t, a);
        if (!t.playing) t.over = true;
        t.seats[s] = null;
        t.rematch = null;
        Account rest = t.seats[1 - s];
        if (t.sitter != null) {
            send(t.sitter, sitReply(63, t));
            t.sitter = null;
        }
        GameData r = reply(13, 24, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.game;
        r.target = card(a);
        send(rest, r);
        for (Account x : t.watchers) send(x, r);
        if (rest == null) tables.remove(t.id);
    }

    private void rematch(Account a, GameData m) {
        Table t = a.table;
        int s = seat(t, a);
        Account o = s < 0 ? null : t.seats[1 - s];
        if (o == null || !t.over || !t.id.equals(m.sessionToken)) {
            GameData r = reply(8, 28, 0);
            r.sessionToken = m.sessionToken;
            send(a, r);
        } else if (t.rematch == o) {
            startRematch(t);
        } else {
            t.rematch = a;
            GameData r = reply(8, 28, 1);
            r.sessionToken = t.id;
            r.target = card(a);
            send(o, r);
            String game = t.game;
            later(REMATCH_SECONDS, () -> {
                if (t.rematch == a && game.equals(t.game)) {
                    t.rematch = null;
                    GameData f = reply(8, 29, 1);
                    f.sessionToken = t.id;
                    f.replyCode = 3;
                    send(a, f);
                }
            });
        }
    }

    private void answerRematch(Account a, GameData m) {
        Table t = a.table;
        int s = seat(t, a);
        Account o = s < 0 ? null : t.seats[1 - s];
        boolean asked = o != null && t.rematch == o && t.id.equals(m.sessionToken);
        if (m.replyCode == 1 && asked) {
            startRematch(t);
        } else if (m.replyCode == 1) {
            GameData r = reply(8, 30, 0);
            r.sessionToken = m.sessionToken;
            send(a, r);
        } else if (asked) {
            t.rematch = null;
            GameData r = reply(8, 29, 1);
            r.sessionToken = t.id;
            r.replyCode = 2;
            send(o, r);
        }
    }

    /** Same table, new game; the one who moved second moves first. */
    private void startRematch(Table t) {
        newGame(t, newId(), t.seats[1], t.seats[0]);
        play(t);
        for (Account x : t.seats) send(x, start(8, 30, t, x));
        resumeWatchers(t, null);
    }

    /** Watchers see the table's new game from its start. */
    private void resumeWatchers(Table t, Account except) {
        for (Account x : t.watchers) {
            if (x != except) send(x, watchReply(t, x));
        }
    }

    // ---- watching and sitting down --------------------------------------------------------

    private GameData watchReply(Table t, Account to) {
        GameData r = start(14, 33, t, to);
        r.moves = t.moves;
        return r;
    }

    private void liveGames(Account a) {
        GameData r = reply(6, 0, 1);
        r.records = new ArrayList<>();
        for (Table t : tables.values()) {
            if (!t.over && t.seats[0] != null && t.seats[1] != null) r.records.add(record(t, t.seats[0], t.seats[1]));
        }
        send(a, r);
    }

    private void watch(Account a, GameData m) {
        Table t = m.sessionToken == null ? null : tables.get(m.sessionToken);
        GameData r;
        if (t == null || t.over || t.seats[0] == null || t.seats[1] == null || seat(t, a) >= 0) {
            r = reply(14, 33, 0);
        } else if (t.watchers.size() >= MAX_WATCHERS && !t.watchers.contains(a)) {
            r = reply(14, 33, 2);
        } else {
            unwatch(a);
            a.watching = t;
            t.watchers.add(a);
            r = watchReply(t, a);
        }
        send(a, r);
    }

    private void unwatch(Account a) {
        if (a.watching == null) return;
        Table t = a.watching;
        t.watchers.remove(a);
        a.watching = null;
        if (t.sitter == a) {
            send(t.seats[0] != null ? t.seats[0] : t.seats[1], sitReply(65, t));
            t.sitter = null;
        }
    }

    private GameData sitReply(int subType, Table t) {
        GameData r = reply(15, subType, 1);
        r.sessionToken = t.id;
        return r;
    }

    /** 15/60: a watcher asks for the free seat; the seated player is asked (15/60), the watcher answered (15/61). */
    private void sitDown(Account a, GameData m) {
        Table t = m.sessionToken == null ? null : tables.get(m.sessionToken);
        Account rest = t == null ? null : t.seats[0] != null ? t.seats[0] : t.seats[1];
        boolean free = t != null && (t.seats[0] == null) != (t.seats[1] == null);
        if (!free || a.watching != t || t.sitter != null || rest.conn == null || a.rec.getLives() <= 0) {
            GameData r = reply(15, 61, 0);
            r.sessionToken = m.sessionToken;
            r.target = t == null ? m.target : card(t.seats[1] != null ? t.seats[1] : rest);
            send(a, r);
            return;
        }
        t.sitter = a;
        t.sitGame = newId();
        GameData r = reply(15, 60, 1);
        r.sessionToken = t.id;
        r.sessionKey = t.sitGame;
        r.gameRecord = record(t, rest, a);
        r.player = card(rest);
        r.target = card(a);
        r.viewCount = t.watchers.size();
        r.timeLeft = r.secondTimeLeft = t.clock.getTotalTime();
        send(rest, r);
        GameData w = reply(15, 61, 1);
        w.sessionToken = t.id;
        w.sessionKey = t.sitGame;
        w.gameRecord = r.gameRecord;
        w.player = card(a);
        w.target = card(rest);
        w.viewCount = r.viewCount;
        w.timeLeft = w.secondTimeLeft = r.timeLeft;
        send(a, w);
    }

    /** 15/62 accept and 15/63 refuse come from the seated player, 15/65 withdraw from the watcher. */
    private void answerSitDown(Account a, GameData m) {
        Table t = m.sessionToken == null ? null : tables.get(m.sessionToken);
        if (t == null || t.sitter == null) return;
        Account sitter = t.sitter, rest = t.seats[0] != null ? t.seats[0] : t.seats[1];
        if (m.subType == 65) {
            if (a != sitter) return;
            t.sitter = null;
            send(rest, sitReply(65, t));
        } else if (a == rest && m.subType == 63) {
            t.sitter = null;
            send(sitter, sitReply(63, t));
        } else if (a == rest) {
            sitter.watching = null;
            t.watchers.remove(sitter);
            newGame(t, t.sitGame, rest, sitter);
            play(t);
            send(rest, sitReply(62, t));
            send(sitter, sitReply(62, t));
            GameData r = sitReply(64, t);
            r.target = card(sitter);
            for (Account x : t.watchers) send(x, r);
            resumeWatchers(t, null);
        }
    }

    // ---- plumbing -------------------------------------------------------------------------

    private static GameData reply(int type, int subType, int result) {
        GameData g = new GameData();
        g.gameType = type;
        g.subType = subType;
        g.result = result;
        return g;
    }

    private static void send(Account a, GameData g) {
        if (a != null && a.conn != null) a.conn.send(g);
    }

    private void later(int seconds, Runnable r) {
        timer.schedule(() -> {
            synchronized (this) {
                r.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }
}
