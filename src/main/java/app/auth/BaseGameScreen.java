/*
 * Runs one chess match screen on libGDX: the constructor builds the stage, the player panels, the
 * overlay and the board, then calls the subclass hooks for the backdrop and assets. Server packets
 * enter through onPacket, which dispatches on gameType and then subType, updates the board, panels
 * and overlay, and finally passes the packet to board.onPacket. The move list, phase, seat order,
 * observer flag and the table and game ids are shared by all handlers, and applyGameStart or
 * resumeGameView must set the ids before packets can match them. On a connection error, onError
 * queues reconnectLoop on a single-thread executor, and the server's subType 27 reply ends
 * retrying and sends the move history back. waitForResponse blocks a caller on waitLock until a
 * gameType 4 subType 44 packet starts the game.
 */
package app.auth;

import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.Move;
import app.chess.MoveEntry;
import app.chess.ResultStats;
import app.chess.SoundEffects;
import app.online.OnlineScreen;
import app.ui.Prefs;
import app.ui.UiFactory;
import app.ui.match.BoardView;
import app.ui.match.MatchOverlay;
import app.ui.match.MatchPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base screen of a match: board, player panels, overlay and handling of server packets.
 */
public abstract class BaseGameScreen implements LobbyListener, GameScreenInfo {

    /**
     * Log tag passed to Gdx.app.log in onPacket's id checks.
     */
    private static final String TAG = "c.a.c.e";
    /**
     * The connection and the source of strings, sounds and the local player; send, tryReconnect
     * and waitForResponse all go through its sendMessage.
     */
    public final OnlineScreen client;
    /**
     * Move history in play order. The parity of its size after each append picks the side in
     * restoreGame and in subType 31 updates, and sendRejoin sends this same list to the server.
     * applyGameStart, resumeGameView and dispose clear it.
     */
    private final List<MoveEntry> moves = new ArrayList<>();
    /**
     * Monitor shared by waitForResponse, which waits on it for up to 11 s, and by the gameType 4
     * subType 44 branch of onPacket, which notifies it after startGame.
     */
    private final Object waitLock = new Object();
    /**
     * Lobby screen that owns the invite dialog, friend list, fonts, resource folder and current
     * view.
     */
    public LobbyScreen host;
    public SoundEffects sounds;
    /**
     * Slides the panels out and hides the on-screen keyboard when the background is touched.
     */
    public InputListener touchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            messagePanel.slideOutPanel();
            playerPanel.hidePanels();
            Gdx.input.setOnscreenKeyboardVisible(false);
            return false;
        }
    };
    /**
     * Localized strings from the client; every status, toast and result line is looked up here by
     * key.
     */
    protected I18NBundle strings;
    protected Stage stage;
    /**
     * Captured once in the constructor; resize does nothing, so these keep the size the window had
     * at construction.
     */
    protected final int screenWidth;
    protected final int screenHeight;
    /**
     * Where captured pieces are laid, by side. setCapturePositions writes only rows 1 and 2, so
     * row 0 stays zero unless a subclass sets it.
     */
    protected float[][] capturePositions = new float[3][2];
    public final MatchPanel playerPanel;
    public final MatchOverlay messagePanel;
    private BoardView board;
    private InputMultiplexer inputHandler;
    /**
     * Values the shown code uses: 0 after applyGameStart, 1 once the game has ended or a command
     * was sent, 2 while playing or observing. gameType 3 packets are ignored in phase 1, and
     * leaveTable gives up only in phase 2.
     */
    private int phase;
    /**
     * True when the local player is the stats' first player. It decides which of timeLeft and
     * secondTimeLeft goes to the left card, and resumeGameView forces it to true.
     */
    private boolean firstPlayer;
    /**
     * Set by resumeGameView and cleared by applyGameStart. Observers send no commands, and they
     * decline invites only while busy.
     */
    private boolean observing;
    /**
     * sessionKey of the current game; gameType 7, 13 and 14 packets are matched against it.
     */
    private String gameDataId;
    /**
     * sessionToken of the current table; gameType 4, 8, 10, 15 and 13 subType 24 packets are
     * matched against it.
     */
    private String playTableId;
    /**
     * Written by onPacket and by the reconnect thread, which reads it in its loop condition.
     * volatile makes a clear from the other thread visible on the loop's next check.
     */
    private volatile boolean retrying = false;
    /**
     * One worker thread, so reconnect attempts queued by onError run one after another, off the
     * thread that reported the error. dispose shuts it down, and onError checks that.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Order matters: the stage must exist before initListeners and the panels add actors to it,
     * and the touch area goes in first, so it lies below everything added later. The abstract
     * hooks are called from here, so subclass overrides run before the subclass's own field
     * initializers.
     */
    public BaseGameScreen(OnlineScreen screen, LobbyScreen host) {
        this.client = screen;
        this.host = host;
        strings = client.getStrings();
        sounds = client.getSounds();
        // The preference stores "off" flags, so music plays when offMusic is false or unset.
        sounds.setMusicEnabled(!Prefs.getInstance().getBoolean("offMusic"));
        sounds.setEffectsEnabled(!Prefs.getInstance().getBoolean("offSound"));
        // ScreenViewport maps one world unit to one pixel, so stage coordinates match screenWidth
        // and screenHeight.
        stage = new Stage(new ScreenViewport());
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        initListeners();
        playerPanel = new MatchPanel(this, this.stage);
        messagePanel = new MatchOverlay(this, this.stage);
        initBoard();
        initUi();
        initAssets();
        // Makes Android deliver the back key to the key adapter built in initInput instead of
        // closing the app.
        Gdx.input.setCatchBackKey(true);
        // This only builds the multiplexer; show installs it as the input processor.
        initInput();
    }

    /**
     * Replays data.moves onto the board with last argument false, where live updates pass true. It
     * appends without clearing, so resumeGameView clears moves first. Example: the first entry
     * leaves size 1 (odd, third argument false), and the second leaves size 2 (even, true).
     */
    private synchronized void restoreGame(GameData data) {
        for (MoveEntry entry : data.moves) {
            moves.add(entry);
            boolean animateRemote = moves.size() % 2 == 0;
            board.animateMove(entry.from, entry.to, animateRemote, false);
        }
        // 恢复局内历史
        playerPanel.setTime(data.gameRecord.getTimeControl(), data.moves.size());
        // The first player's record gets timeLeft and the second gets secondTimeLeft, with no
        // firstPlayer swap.
        PlayerRecord player1State = data.gameRecord.getStats().getFirstPlayer();
        PlayerRecord player2State = data.gameRecord.getStats().getSecondPlayer();
        playerPanel.setTotalTime(player1State, data.timeLeft);
        playerPanel.setTotalTime(player2State, data.secondTimeLeft);
    }

    /**
     * Body of the task that onError queues on the executor.
     */
    private void reconnect(String account, String password) {
        reconnectLoop(account, password);
    }

    /**
     * Called once the server confirms the reconnect login. It sends gameType 3 subType 1 with the
     * table id, the whole local move history and the opponent, so the server can match its state
     * to this client.
     */
    private void sendRejoin(GameData data) {
        GameData msg = new GameData(3);
        msg.sessionToken = getPlayTableId();
        msg.subType = 1;
        msg.moves = moves;
        msg.target = playerPanel.getRightPlayer();
        send(msg);
    }

    /**
     * Dispatches on data.subType. Subtypes not listed here are ignored.
     */
    private void handleMoveUpdate(GameData data) {
        MoveEntry entry;
        switch (data.subType) {
            // Updates only the clocks. Which of timeLeft and secondTimeLeft goes to each card flips with
            // firstPlayer.
            case 66: {
                // In a played game the left card is the local player, because applyGameStart puts
                // the local player's record on the left.
                playerPanel.setTotalTime(playerPanel.getLeftPlayer(), firstPlayer ? data.timeLeft : data.secondTimeLeft);
                playerPanel.setTotalTime(playerPanel.getRightPlayer(), !firstPlayer ? data.timeLeft : data.secondTimeLeft);
                break;
            }
            // An opponent's move: it is appended and animated with the remote flag set, the clocks
            // and viewer count are refreshed, and the turn passes to the left card, the local
            // player.
            case 2: {
                moves.add(data.moveInfo);
                entry = data.moveInfo;
                Move from = entry.from;
                Move to = entry.to;
                messagePanel.clearStatus();
                board.animateMove(from, to, true, true);
                playerPanel.setViewCount(data.viewCount);
                playerPanel.setTotalTime(playerPanel.getLeftPlayer(), firstPlayer ? data.timeLeft : data.secondTimeLeft);
                playerPanel.setTotalTime(playerPanel.getRightPlayer(), !firstPlayer ? data.timeLeft : data.secondTimeLeft);
                playerPanel.startLeftTurn();
                break;
            }
            // Observer catch-up. Only entries past the known history are applied, so a packet with
            // no more moves than moves.size() changes only the count and clocks.
            case 31: {
                if (!isObserving()) {
                    break;
                }

                for (int index = moves.size(); index < data.moves.size(); ++index) {
                    // 直接添加走子记录
                    entry = data.moves.get(index);
                    moves.add(entry);
                    Move from = entry.from;
                    Move to = entry.to;
                    // Example: with 4 moves known and 6 sent, index 4 leaves size 5 (odd), so the
                    // right turn starts. Index 5 leaves size 6 (even), so the left card, the first
                    // player, moves next.
                    boolean animateOpponent = moves.size() % 2 == 0;
                    board.animateMove(from, to, animateOpponent, true);
                    if (animateOpponent) {
                        playerPanel.startLeftTurn();
                    } else {
                        playerPanel.startRightTurn();
                    }
                }

                playerPanel.setViewCount(data.viewCount);
                // Observers have the first player on the left, so timeLeft goes there directly.
                playerPanel.setTotalTime(playerPanel.getLeftPlayer(), data.timeLeft);
                playerPanel.setTotalTime(playerPanel.getRightPlayer(), data.secondTimeLeft);
                break;
            }
        }
    }

    private void handleRematch(GameData data) {
        // Rematch packets for another table are dropped here; onPacket still passes them to the
        // board.
        if (!getPlayTableId().equals(data.sessionToken)) {
            return;
        }
        switch (data.subType) {
            case 28: {
                if (data.result == 1) {
                    // When a rematch was already sent and acceptRematch succeeds, or the game is
                    // already in phase 2, the dialog is closed rather than opened.
                    if ((messagePanel.isRematchSent() && messagePanel.acceptRematch()) || getPhase() == 2) {
                        messagePanel.hideRematchDialog();
                        break;
                    }
                    messagePanel.onRematchRequested();
                    messagePanel.slideOutPanel();
                    playerPanel.hidePanels();
                    break;
                }
                messagePanel.showStatus(strings.get("rematch_fail"));
                break;
            }
            // Reply to this client's rematch invite: code 3 means no answer and code 2 a refusal.
            // Both clear the invite target, and only a refusal hides the rematch button.
            case 29: {
                switch (data.replyCode) {
                    default: {
                        break;
                    }
                    case 3: {
                        showToast(strings.get("rematch_no_response"));
                        host.inviteDialog.setTargetName("");
                        break;
                    }
                    case 2: {
                        showToast(strings.format("rematch_deny", playerPanel.getRightPlayer().getName()));
                        messagePanel.hideRematchButton();
                        host.inviteDialog.setTargetName("");
                    }
                }
                break;
            }
            case 30: {
                // Any result other than 1 shows a generic error, and the game is not started.
                if (data.result == 1) {
                    startAfterAccept(data);
                    break;
                }
                showToast(strings.get("action_error"));
            }
        }
    }

    /**
     * Returns true once the login packet is handed to the client. It does not wait for the
     * server's answer, which arrives as a subType 27 packet in onPacket. Every failure path
     * disconnects, so the next attempt starts from a closed connection.
     */
    private boolean tryReconnect(String account, String password) {
        try {
            if (!client.isConnected()) {
                // A fresh connection is opened only when the old one is down. A failed connect
                // disconnects and reports false, and the loop then retries.
                boolean connected = client.connect(true);
                if (!connected) {
                    client.disconnect();
                    return connected;
                }
            }
            // The login packet reuses subType 27, the value onPacket checks to confirm the
            // reconnect.
            GameData msg = new GameData(1, account, password);
            msg.subType = 27;
            boolean sent = client.sendMessage(msg);
            if (!sent) {
                // Runs on the executor thread, so the status change is posted to the render
                // thread.
                Gdx.app.postRunnable(() -> messagePanel.showStatus(strings.get("send_error")));
                client.disconnect();
                return false;
            }
            return sent;
        } catch (Exception e) {
            client.disconnect();
            return false;
        }
    }

    private void handleGameEnd(GameData data) {
        // The timer stops and the phase becomes 1 before anything else, so later gameType 3
        // updates are ignored.
        playerPanel.stopTimer();
        setPhase(1);
        String resultLine;
        // Stays null for a draw or an unknown result code: no card is marked and neither the win
        // nor the lose sound plays.
        PlayerRecord winner = null;
        // For odd codes 1, 3 and 5, resultName names the winner; for even codes 2, 4 and 6, it
        // names the loser. Example: code 2 with resultName equal to the left player's name marks
        // the right player as winner.
        switch (data.resultCode) {
            case 0: {
                resultLine = strings.get("draw");
                break;
            }
            case 1: {
                resultLine = strings.format("win", data.resultName);
                // For each result code, resultName is compared with the left player's name to choose which
                // card gets highlightPlayer.
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getLeftPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getRightPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            case 2: {
                resultLine = strings.format("lose", data.resultName);
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getRightPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getLeftPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            case 3: {
                // The surrender-win line names the player other than resultName, so the text names
                // the one who surrendered while the winner is highlighted.
                String opponentName = playerPanel.getLeftPlayer().getName().equals(data.resultName) ? playerPanel.getRightPlayer().getName() : playerPanel.getLeftPlayer().getName();
                resultLine = strings.format("surrender_win", opponentName);
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getLeftPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getRightPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            case 4: {
                resultLine = strings.format("surrender_lose", data.resultName);
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getRightPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getLeftPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            case 5: {
                resultLine = strings.format("timeout_win", data.resultName);
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getLeftPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getRightPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            case 6: {
                resultLine = strings.format("timeout_lose", data.resultName);
                if (data.resultName.equals(playerPanel.getLeftPlayer().getName())) {
                    winner = playerPanel.getRightPlayer();
                    playerPanel.highlightPlayer(winner);
                    break;
                }
                winner = playerPanel.getLeftPlayer();
                playerPanel.highlightPlayer(winner);
                break;
            }
            default: {
                resultLine = "";
            }
        }

        // The right card is the opponent in a played game and the second player when observing, so
        // its win plays the lose sound; a left win plays the win sound.
        if (winner != null && winner.equals(playerPanel.getRightPlayer())) {
            sounds.playLose();
        } else if (winner != null) {
            sounds.playWin();
        }

        // 展示
        playerPanel.showResult(data.resultStats, data.player, data.target);
        // 对局结束后显示结果消息
        messagePanel.onGameOver(resultLine);
    }

    /**
     * Puts the invite dialog in state 6 and phase 2, then shows the start label with the
     * full-screen buttons disabled and chat visible.
     */
    private void startGame() {
        host.inviteDialog.setState(6);
        setPhase(2);
        // Marking the right seat as taken makes isBusy report true for a player.
        playerPanel.setRightSeatFree(false);
        playerPanel.startClock();
        sounds.playStart();
        // 等待操作提示文本
        messagePanel.clearStatus();
        messagePanel.showStartLabel();
        // 控制全屏按钮区域的可见性/可点击性
        messagePanel.hideEndButtons();
        // 设置聊天按钮
        messagePanel.setChatButtonVisible(true);
    }

    /**
     * Unlike startGame, this applies the new game's seats and ids first and leaves the invite
     * dialog's state unchanged.
     */
    private void startAfterAccept(GameData data) {
        applyGameStart(data);
        setPhase(2);
        playerPanel.startClock();
        playerPanel.setRightSeatFree(false);
        sounds.playStart();
        messagePanel.showStartLabel();
    }

    /**
     * Called from dispose. Nothing is sent if the host's current view is already the lobby.
     */
    private void leaveTable() {
        if ((host.app.getView() instanceof LobbyScreen)) {
            return;
        }
        GameData packet;
        if (isObserving()) {
            // An observer only sends gameType 14 subType 34 with the table id, and none of the
            // player cleanup below runs.
            packet = new GameData(14);
            packet.subType = 34;
            packet.sessionToken = getPlayTableId();
            send(packet);
            return;
        }

        // sendGiveUp sets phase 1 before the leave packet goes out.
        if (getPhase() == 2) {
            sendGiveUp();
        }
        if (!host.inviteDialog.isIdle()) {
            host.inviteDialog.cancelMatch();
        }

        if (messagePanel.isCounting()) {
            messagePanel.stopCountdown();
        }

        // The leave notice (gameType 13 subType 24) carries the game id, while incoming subType 24
        // packets are matched on the table id.
        packet = new GameData(13);
        packet.subType = 24;
        packet.player = client.getPlayer();
        packet.target = playerPanel.getRightPlayer();
        packet.sessionKey = getGameDataId();
        send(packet);
    }

    public void initBoard() {
        // Board actors are added after the touch area, so they draw above it and get touches
        // first.
        board = BoardView.getInstance(screenWidth, screenHeight, this);
        board.createPieces();
        board.addActors(stage);
    }

    abstract public Image createBackdrop();

    protected abstract void initUi();

    protected abstract void initAssets();

    protected void initInput() {
        // The stage comes first, so actors handle events before the key adapter sees them.
        inputHandler = new InputMultiplexer(stage, new InputAdapter() {
            // Back or Escape asks to leave the match
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    messagePanel.requestExit();
                    // Returning false leaves the key unhandled; the exit request has already been
                    // made.
                    return false;
                }
                return super.keyUp(keycode);
            }
        });
    }

    /**
     * Used to decline invites (gameType 5/46) and to ignore sit-down requests (15/60). An observer
     * is busy when the overlay is in state 2 or an invite is pending; a player is busy when the
     * right seat is taken, an invite is pending or a countdown runs. Example: a player alone at a
     * table with no invite and no countdown is not busy.
     */
    public boolean isBusy() {
        if (isObserving()) {
            return messagePanel.getState() == 2 || !host.inviteDialog.isIdle();
        }
        return !playerPanel.isRightSeatFree() || !host.inviteDialog.isIdle() || messagePanel.isCounting();
    }

    abstract public boolean isReady();

    public boolean isFirstPlayer() {
        return firstPlayer;
    }

    public boolean isReadyToPlay() {
        return host.isReadyToPlay();
    }

    public boolean isWaitingForHost() {
        return host.isWaitingForHost();
    }

    public boolean isObserving() {
        return observing;
    }

    /**
     * The retrying flag and the single-thread executor keep one loop at a time. It holds no lock
     * through its sleeps, so send (and the render thread calling it) never waits for the loop.
     */
    public void reconnectLoop(String account, String password) {
        // Login state 1 (logged out, or disposed: OnlineScreen.dispose sets it first) ends reconnecting, as
        // LobbyScreen.onError reads it, so a closed app logs in no more.
        if (client.getLoginState() == 1) {
            return;
        }
        if (retrying) {
            return;
        }
        // tryReconnect runs before triesLeft is checked, so a loop that keeps failing makes 31
        // attempts with 30 pauses of 2 s, about 60 s. A login packet that is sent ends the loop
        // after one attempt, before the server answers.
        int triesLeft = 30;
        retrying = true;
        Gdx.app.postRunnable(() -> messagePanel.showStatus(strings.get("retry_connect")));
        while (retrying && !tryReconnect(account, password) && (triesLeft) > 0) {
            triesLeft--;
            try {
                // An interrupt is swallowed and the loop goes on.
                Thread.sleep(2000);
            } catch (Exception ignored) {
            }
            if (client.getLoginState() == 1) {
                break;
            }
        }
        // Clearing the flag lets a later onError start a new loop.
        retrying = false;
    }

    /**
     * Shares the monitor with restoreGame only; a running reconnect loop never holds it.
     */
    public synchronized boolean send(GameData data) {
        return client.sendMessage(data);
    }

    /**
     * Observers send nothing. The phase becomes 1 before sending, so move updates are ignored from
     * then on. The onPacket branches send subType 9 with actions 0, 3, 4, 5 and 6.
     */
    public void sendCommand(int action, int type) {
        if (isObserving()) {
            return;
        }
        setPhase(1);
        GameData packet = new GameData(7);
        packet.action = action;
        packet.subType = type;
        packet.sessionToken = getPlayTableId();
        packet.sessionKey = gameDataId;
        packet.player = client.getPlayer();
        packet.target = playerPanel.getRightPlayer();
        send(packet);
    }

    public boolean addMove(Move src, Move dest, boolean capture) {
        // The local move enters the history before sending, so it stays there even if send returns
        // false.
        moves.add(new MoveEntry(src, dest));
        GameData msg = new GameData(3);
        msg.target = playerPanel.getRightPlayer();
        msg.setMove(src, dest);
        msg.sessionToken = getPlayTableId();
        msg.subType = 2;
        return send(msg);
    }

    /**
     * Blocks the calling thread for up to 11 s. A subType 44 packet in onPacket notifies waitLock
     * and ends the wait early.
     */
    public void waitForResponse(int action, int type) {
        try {
            Gdx.app.postRunnable(() -> messagePanel.showStatus(strings.get("waiting")));
            GameData m = new GameData(action);
            m.subType = type;
            m.sessionToken = getPlayTableId();
            m.player = client.getPlayer();
            // Sends through the client directly rather than send, so it does not take this
            // screen's monitor while waiting.
            boolean res = client.sendMessage(m);
            if (!res) {
                return;
            }
            synchronized (waitLock) {
                // A reply handled before this point already left state 5 (startGame): no wait.
                if (host.inviteDialog.getState() == 5) waitLock.wait(11000);
            }
            // Still in state 5 after the wait means no start arrived: either the 11 s ran out, or
            // a notify came without a state change. The startGame path moves the dialog to state
            // 6, so no toast follows.
            if (host.inviteDialog.getState() == 5) {
                Gdx.app.postRunnable(() -> showToast(strings.get("invite_no_response")));
            }
        } catch (Exception ignored) {
        }
    }

    abstract public void setBackground(Image bg);

    /**
     * Row 1 receives (x1, y1) and row 2 receives (x2, y2).
     */
    public void setCapturePositions(float x1, float y1, float x2, float y2) {
        capturePositions[1][0] = x1;
        capturePositions[1][1] = y1;
        capturePositions[2][0] = x2;
        capturePositions[2][1] = y2;
    }

    public void setPlayers(PlayerRecord player1, PlayerRecord player2) {
        // Left card first, then right; applyGameStart uses the same order with the local player on
        // the left.
        playerPanel.setLeftPlayer(player1);
        playerPanel.setRightPlayer(player2);
    }

    @Override
    public void pause() {
        sounds.stopMusic();
    }

    public void onSeatUpdate(ResultStats result) {
    }

    /**
     * Branches that return on a table or game id mismatch skip board.onPacket at the end.
     * Branches that break reach it.
     */
    @Override
    public void onPacket(GameData msg) {
        switch (msg.gameType) {
            case 1: {
                if (msg.subType == 27) {
                    // 显示重连成功
                    messagePanel.showTimedMessage(strings.get("retry_connect_success"), 10);
                    // Clearing the flag stops reconnectLoop at its next condition check.
                    retrying = false;
                    sendRejoin(msg);
                }
                break;
            }
            case 5: {
                switch (msg.subType) {
                    case 50: {
                        // The invite dialog handles a canceled invite on its own.
                        host.inviteDialog.onTargetCanceled(msg);
                        break;
                    }
                    case 46: {
                        // Invites are checked and queued under the invite dialog's lock. Only
                        // an observer that is not busy can receive them, and all others are
                        // rejected.
                        synchronized (host.inviteDialog.lock) {
                            if (!observing || isBusy()) {
                                // 正在游戏中
                                host.inviteDialog.sendDecline(msg.sessionToken);
                            } else {
                                host.inviteDialog.onInvited(msg);
                                playerPanel.alert(strings.format("invited_by", msg.target.getName()));
                            }
                        }
                        break;
                    }
                    case 54: {
                        startGame();
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Move packets during phase 1 skip handleMoveUpdate but still reach
                // board.onPacket.
                if (getPhase() == 1) {
                    break;
                }
                handleMoveUpdate(msg);
                break;
            }
            case 4: {
                if (!msg.sessionToken.equals(getPlayTableId())) {
                    return;
                }
                switch (msg.subType) {
                    case 44: {
                        synchronized (waitLock) {
                            // startGame moves the invite dialog to state 6 inside the lock, so the
                            // thread woken in waitForResponse finds it out of state 5 and shows no
                            // toast.
                            startGame();
                            waitLock.notify();
                        }
                        break;
                    }
                }
                break;
            }
            case 7: {
                if (!msg.sessionKey.equals(getGameDataId())) {
                    return;
                }
                if (msg.subType == 9) {
                    // The profile is applied before the result is shown.
                    host.applyProfile(msg.player);
                    handleGameEnd(msg);
                }
                break;
            }
            case 8: {
                handleRematch(msg);
                break;
            }
            case 12: {
                switch (msg.subType) {
                    case 18: {
                        if (1 == msg.result) {
                            // Both outcomes show a 3-second message; only success adds the target
                            // to the host's friend list.
                            messagePanel.showTimedMessage(strings.get("add_friend_success"), 3);
                            host.friendListPanel.addFriend(msg.target);
                        } else {
                            messagePanel.showTimedMessage(strings.get("add_friend_fail"), 3);
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (msg.subType) {
                    case 14: {
                        // 更新
                        if (1 == msg.result) {
                            // The left card is redrawn from the updated profile.
                            host.applyProfile(msg.player);
                            playerPanel.showLeftPlayer(msg.player);
                        }
                        break;
                    }
                    case 12: {
                        // Only the local player's own update is applied. Lives grow by bonusLives,
                        // so a negative value lowers it.
                        if (1 == msg.result && host.app.getPlayer().equals(msg.player)) {
                            // 更新当前游戏中玩家结余
                            client.getPlayer().setLives(client.getPlayer().getLives() + msg.bonusLives);
                            messagePanel.onLivesAdded(client.getPlayer(), msg.bonusLives);
                        } else {
                            showToast(strings.get("update_fail"));
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                // Lines from a null chat text or another table are dropped; accepted lines are
                // credited to the right player and play a warning sound.
                if (null != msg.chatText) {
                    if (getPlayTableId().equals(msg.sessionToken)) {
                        messagePanel.appendChatLine(playerPanel.getRightPlayer().getShortName() + ": " + msg.chatText);
                        sounds.playWarning();
                    }
                }
                break;
            }
            case 24: {
                switch (msg.subType) {
                    case 23: {
                        showToast(strings.get("maintain_reject"));
                        break;
                    }
                    case 22: {
                        // The host shows the maintenance window; showMaintenanceNotice here
                        // formats the same fields for the sliding label.
                        host.showMaintenanceNotice(msg.maintenanceStart, msg.maintenanceEnd);
                        break;
                    }
                }
                break;
            }
            case 15:
                // A table mismatch returns, so these packets never reach board.onPacket.
                if (!getPlayTableId().equals(msg.sessionToken)) {
                    return;
                }
                switch (msg.subType) {
                    case 60: {
                        // 发送『申请坐下』本地弹出确认框倒记时
                        if (host.app.getPlayer().getLives() <= 0 || isBusy()) {
                            return;
                        }
                        messagePanel.onSitDownRequest(msg);
                        break;
                    }
                    case 61: {
                        // Result 1 means the seat was granted. Anything else restores the previous
                        // seats and turns the seat buttons back on.
                        if (1 == msg.result) {
                            // 坐下游戏
                            messagePanel.startCountdown(61);
                            // applyGameStart makes this client a player, stores the new ids and
                            // reseats both cards before the names are laid out.
                            applyGameStart(msg);
                            playerPanel.layoutNames();
                            playerPanel.showLeftPlayer(playerPanel.getLeftPlayer());
                            playerPanel.showRightPlayer(playerPanel.getRightPlayer());
                            messagePanel.setState(2);
                        } else {
                            // 失败
                            if (2 == messagePanel.getState()) {
                                messagePanel.setState(1);
                                playerPanel.alert(strings.get("sitdown_too_late"), 5);
                                messagePanel.hideSitDownButton();
                                playerPanel.setLeftPlayer(messagePanel.getOpponent());
                                playerPanel.setRightPlayer(msg.target);
                                playerPanel.layoutNames();
                                playerPanel.showLeftPlayer(messagePanel.getOpponent());
                                playerPanel.showRightPlayer(msg.target);
                                playerPanel.setSeatsFree(true, true);
                            } else {
                                playerPanel.setLeftPlayer(messagePanel.getOpponent());
                                playerPanel.setRightPlayer(msg.target);
                                playerPanel.layoutNames();
                                playerPanel.showLeftPlayer(messagePanel.getOpponent());
                                playerPanel.showRightPlayer(msg.target);
                                playerPanel.setSeatsFree(true, true);
                                messagePanel.hideSitDownButton();
                            }
                        }
                        break;
                    }
                    case 62: {
                        // The sit-down countdown ends and the overlay goes to state 3 before the
                        // game starts.
                        messagePanel.stopCountdown();
                        messagePanel.setState(3);
                        startGame();
                        break;
                    }
                    case 63: {
                        messagePanel.onSitDownDenied();
                        break;
                    }
                    case 64: {
                        // The seats are rebuilt the same way as in a failed sit-down, then a
                        // sit-down is offered.
                        playerPanel.setLeftPlayer(messagePanel.getOpponent());
                        playerPanel.setRightPlayer(msg.target);
                        playerPanel.layoutNames();
                        playerPanel.showLeftPlayer(messagePanel.getOpponent());
                        playerPanel.showRightPlayer(msg.target);
                        messagePanel.offerSitDown();
                        break;
                    }
                    case 65: {
                        messagePanel.onSitDownCancelled();
                        break;
                    }
                }

                break;
            case 14: {
                // The game id is checked only for players; an observer accepts gameType 14 packets
                // with any game id.
                if (!isObserving() && !msg.sessionKey.equals(getGameDataId())) {
                    Gdx.app.log(TAG, "Already stop view game, not receive any more!");
                    return;
                }

                switch (msg.subType) {
                    case 32: {
                        // Only observers show a result here; players get theirs through gameType 7
                        // or 13.
                        if (isObserving()) {
                            handleGameEnd(msg);
                        }
                        break;
                    }
                    case 33: {
                        // resumeGameView may return early on an empty table id, and the start
                        // label is still shown then.
                        resumeGameView(msg);
                        messagePanel.showStartLabel();
                        break;
                    }
                }
                break;
            }
            case 13: {
                Gdx.app.log(TAG, "CMD_MAKE_END_GAME msg gameDataId " + msg.sessionKey + ", gameDataId " + gameDataId);
                // Subtype 24 is matched on the table id. All other subtypes are matched on the game
                // id.
                if (msg.subType == 24) {
                    Gdx.app.log(TAG, "TYPE_BACK_TO_MENU getPlayTableId() " + getPlayTableId() + ", msg.tableId " + msg.sessionToken);
                    if (getPlayTableId().equals(msg.sessionToken)) {
                        messagePanel.onPlayerLeft(msg.target);
                    } else {
                        Gdx.app.log(TAG, "TYPE_BACK_TO_MENU tableId not match!");
                    }

                } else {
                    if (msg.sessionKey.equals(gameDataId)) {
                        switch (msg.subType) {
                            case 4: {
                                // 请求和棋
                                messagePanel.showDrawDialog();
                                break;
                            }
                            case 5: {
                                // 接受和棋
                                switch (msg.replyCode) {
                                    // The opponent accepted a draw, so a gameType 7 command with
                                    // action 0 and subType 9 is sent.
                                    case 1: {
                                        setPhase(1);
                                        sendCommand(0, 9);
                                        break;
                                    }
                                    case 2: {
                                        // 拒绝和棋
                                        messagePanel.showStatus(strings.get("draw_deny"));
                                        break;
                                    }
                                }
                                break;
                            }
                            // Subtypes 7 and 8 answer with actions 3 and 4 through the same
                            // subType 9 command.
                            case 7: {
                                setPhase(1);
                                sendCommand(3, 9);
                                break;
                            }
                            case 8: {
                                setPhase(1);
                                sendCommand(4, 9);
                                break;
                            }
                            case 35: {
                                playerPanel.setMoveDelay(msg);
                                break;
                            }
                            case 36: {
                                // Sets the clock of the player named in the packet, whichever card
                                // shows them.
                                playerPanel.setTotalTime(msg.player, msg.timeLeft);
                                break;
                            }
                            case 37: {
                                // The timer stops and the phase becomes 1 before the reply is
                                // sent. Reply 4 ends the game locally without sending.
                                playerPanel.stopTimer();
                                setPhase(1);
                                switch (msg.replyCode) {
                                    case 1: {
                                        sendCommand(5, 9);
                                        break;
                                    }
                                    case 2: {
                                        sendCommand(6, 9);
                                        playerPanel.setTotalTime(msg.player, msg.timeLeft);
                                        break;
                                    }
                                    case 4: {
                                        handleGameEnd(msg);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    else {
                        Gdx.app.log(TAG, "CMD_MAKE_END_GAME gameId not match!");
                    }

                }

                break;
            }
        }
        // Every packet that breaks out of the switch reaches the board, including ignored subtypes
        // and packets skipped by the phase check.
        board.onPacket(msg);
    }

    public abstract int getBoardY(Image boardImage);

    public void setPhase(int newPhase) {
        phase = newPhase;
    }

    @Override
    public boolean isScaled() {
        return host.isScaled();
    }

    public void setPlayTableId(String tableId) {
        playTableId = tableId;
    }

    @Override
    public String getResourceDir() {
        return host.getResourceDir();
    }

    public void setObserving(boolean anObserving) {
        observing = anObserving;
    }

    @Override
    public void dispose() {
        // The history is cleared first. leaveTable then sends its exit packet while the connection
        // is still open.
        moves.clear();
        leaveTable();
        // shutdown lets a running task finish but accepts no new ones, and onError checks that
        // before queueing.
        executor.shutdown();
        board.dispose();
        stage.dispose();
    }

    @Override
    public void resume() {
        sounds.playMusic();
    }

    @Override
    public void show() {
        // Input goes to this screen only once it is shown, not when it is constructed.
        Gdx.input.setInputProcessor(inputHandler);
        sounds.playMusic();
        host.setMaskVisible(false);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render(float delta) {
        // Clears the screen to white before the stage draws.
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        // Both turn circles advance by the frame time between act and draw, so their state is
        // current when drawn.
        playerPanel.getRightCircle().update(delta);
        playerPanel.getLeftCircle().update(delta);
        stage.draw();
    }

    @Override
    public void showToast(String text) {
        messagePanel.showStatus(text);
    }

    @Override
    public void hide() {
        sounds.stopMusic();
    }

    @Override
    public BitmapFont getFont() {
        return host.getFont();
    }

    public void showSlideMessage(String message) {
        // Clearing actions first stops a slide that is still running before a new one starts.
        messagePanel.getMaintenanceLabel().clearActions();
        messagePanel.setMaintenanceText(message);
        messagePanel.getMaintenanceLabel().setX(screenWidth);
        // Example: on a 1000-pixel screen with a 300-pixel label, the label starts at x 1000 and
        // the values passed are -360 and 1200.
        UiFactory.slideAcross(messagePanel.getMaintenanceLabel(), messagePanel.getMaintenanceLabel().getWidth() * -1.20f, screenWidth * 1.2f, messagePanel.getMaintenanceLabel().getY(), 35);
    }

    @Override
    public void onError(Exception e, boolean recoverable) {
        // Once dispose has shut the executor down (the app is closing), the closed connection's
        // error starts nothing: execute would throw on the reader's thread.
        if (executor.isShutdown()) {
            return;
        }
        // The name and stored password are read on the reporting thread and captured by the task.
        String acc = client.getPlayer().getName();
        String pwd = Prefs.getInstance().getString("password");
        executor.execute(() -> reconnect(acc, pwd));
    }

    public void showMaintenanceNotice(String startTime, String endTime) {
        messagePanel.getMaintenanceLabel().clearActions();
        // Same slide as showSlideMessage, with the maintenance start and end filled into the
        // localized template.
        messagePanel.setMaintenanceText(strings.format("maintain_notify", startTime, endTime));
        messagePanel.getMaintenanceLabel().setX(screenWidth);
        UiFactory.slideAcross(messagePanel.getMaintenanceLabel(), messagePanel.getMaintenanceLabel().getWidth() * -1.2f, screenWidth * 1.2f, messagePanel.getMaintenanceLabel().getY(), 35);
    }

    /**
     * Resets the board and history for a game this client plays. The ids must be stored here
     * before incoming packets can match them.
     */
    public void applyGameStart(GameData start) {
        moves.clear();
        board.rebuildGrid();
        setObserving(false);
        setPlayTableId(start.sessionToken);
        gameDataId = start.sessionKey;
        // Compares the local player with the stats' first player; the result drives the turn
        // order, card order and clock mapping.
        firstPlayer = client.getPlayer().equals(start.gameRecord.getStats().getFirstPlayer());
        // 设置先手方
        board.selectTurn((firstPlayer) ? 1 : 2);
        setPhase(0);
        // The local player always takes the left card and the opponent the right.
        playerPanel.setLeftPlayer(firstPlayer ? start.gameRecord.getStats().getFirstPlayer() : start.gameRecord.getStats().getSecondPlayer());
        playerPanel.setRightPlayer(firstPlayer ? start.gameRecord.getStats().getSecondPlayer() : start.gameRecord.getStats().getFirstPlayer());
        onSeatUpdate(start.gameRecord.getStats());
        playerPanel.startMatch(start.gameRecord);
        // Both seats are marked taken, so isBusy reports the player as busy.
        playerPanel.setRightSeatFree(false);
        playerPanel.setLeftSeatFree(false);
        playerPanel.setViewCount(start.viewCount);
        messagePanel.resetForNewGame();
    }

    public void resumeGameView(GameData msg) {
        // A missing or empty table id only shows the game-exit message, and no state changes.
        if (msg.sessionToken == null || msg.sessionToken.isEmpty()) {
            messagePanel.showTimedMessage(strings.get("game_exit"), 3);
            return;
        }
        // Observing starts in phase 2 directly, so move updates are accepted at once.
        phase = 2;
        setObserving(true);
        moves.clear();
        board.rebuildGrid();
        setPlayTableId(msg.sessionToken);
        gameDataId = msg.sessionKey;
        board.selectTurn(1);
        // Forced true so the first player sits on the left and the clock mapping matches the
        // observer branch of handleMoveUpdate.
        firstPlayer = true;
        playerPanel.setLeftPlayer(msg.gameRecord.getStats().getFirstPlayer());
        playerPanel.setRightPlayer(msg.gameRecord.getStats().getSecondPlayer());
        onSeatUpdate(msg.gameRecord.getStats());
        playerPanel.startMatch(msg.gameRecord);
        playerPanel.setViewCount(msg.viewCount);
        playerPanel.setRightSeatFree(false);
        playerPanel.setLeftSeatFree(false);
        messagePanel.resetForNewGame();
        // The history was cleared above, so restoreGame rebuilds it from the packet alone before
        // the clock starts.
        restoreGame(msg);
        playerPanel.startClock();
    }

    public void sendGiveUp() {
        // Phase 1 is set first, so moves arriving after the surrender are ignored.
        setPhase(1);
        GameData packet = new GameData(13);
        packet.subType = 3;
        packet.action = 4;
        packet.sessionKey = this.gameDataId;
        packet.player = client.getPlayer();
        packet.target = playerPanel.getRightPlayer();
        send(packet);
    }

    public BoardView getBoard() {
        return board;
    }

    public I18NBundle getStrings() {
        return strings;
    }

    public float[][] getCapturePositions() {
        return capturePositions;
    }

    public float getScale() {
        // Scale relative to a 1200-pixel-wide layout: 1200 gives 1.0 and 1920 gives 1.6.
        return screenWidth / 1200f;
    }

    public int getBoardResolution() {
        return host.getBoardResolution();
    }

    public String getGameDataId() {
        return gameDataId;
    }

    public int getPhase() {
        return phase;
    }

    public SoundEffects getSounds() {
        return sounds;
    }

    public String getPlayTableId() {
        return playTableId;
    }

    public float getMoveDuration() {
        return 0.2f;
    }

    public float getIndicatorZoom() {
        return 0.3f;
    }

    protected void initListeners() {
        // Added before everything else, so the touch area lies below the board and panels and only
        // catches touches no actor above takes. Its listener returns false from touchDown, so it
        // gets no touchUp or drag for that touch.
        Actor touchArea = UiFactory.createTouchArea();
        touchArea.addListener(touchListener);
        stage.addActor(touchArea);
    }
}
