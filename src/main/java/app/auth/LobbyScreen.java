/*
 * A base lobby screen: it builds a Scene2D stage with styles, textures and eight panels, sends
 * requests to the server and routes every server reply to the panel it concerns. Server packets
 * arrive in onPacket, which switches on gameType and then subType and moves the invite dialog
 * through its numbered states before a countdown thread hands control to the game scene. Network,
 * countdown and retry threads change labels and masks only through Gdx.app.postRunnable, so the
 * widgets are touched on the render thread. Shared state, such as pendingToken, initialized,
 * retrying and the countdown flags, ties the connection, matchmaking and countdown steps together.
 * The constructor calls the subclass hooks before the panels exist, and it creates the game scene
 * last.
 */
package app.auth;

import app.ads.ui.AccountPanel;
import app.ads.ui.AdTimerPanel;
import app.ads.ui.FriendListPanel;
import app.ads.ui.FriendSearchPanel;
import app.ads.ui.InviteDialog;
import app.ads.ui.LeaderboardPanel;
import app.ads.ui.MatchmakingPanel;
import app.ads.ui.SeasonPanel;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.online.OnlineScreen;
import app.ui.Prefs;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Locale;

/**
 * Abstract base class providing common lobby UI and logic. Handles server communication, panel management, and state
 * tracking for the lobby interface. Concrete implementations extend this to build the layout and the game screen.
 */
public abstract class LobbyScreen implements LobbyListener, GameScreenInfo {
    // =========================================================================
    // UI Components
    // =========================================================================
    protected Label toastLabel;
    /**
     * Carries scrolling notices; showMaintenanceNotice and showLocalizedNotice move it across the
     * screen, while the toast methods use toastLabel instead.
     */
    protected Label notifyLabel;
    protected Label versionLabel;
    protected Stage stage; // Scene2D stage
    protected InputMultiplexer inputProcessor; // Input multiplexer

    // Input masks and the room image
    public Image topMask;
    /**
     * setMaskVisible shows one of the two masks and hides both together; dispose frees the
     * textures behind them.
     */
    public Image screenMask;
    public Image roomImage;

    // Tab navigation
    public ScrollPane contentPane;
    /**
     * Indexed by tabGroup.getCheckedIndex() in selectTab, so the order of the actors must match
     * the order of the buttons in tabGroup.
     */
    public Actor[] tabActors;
    public ButtonGroup<Button> tabGroup;

    // Lobby panels (delegated functionality)
    public final AdTimerPanel profilePanel;
    public final FriendSearchPanel friendSearchPanel;
    public final AccountPanel accountPanel;
    public final LeaderboardPanel rankPanel;
    public final SeasonPanel seasonPanel;
    public final InviteDialog inviteDialog;
    public final FriendListPanel friendListPanel;
    public final MatchmakingPanel matchmakingPanel;
    /**
     * Assigned last in the constructor, so it is still null while initWidgets, buildLayout and
     * initPanels run.
     */
    public final BaseGameScreen gameScene;

    // =========================================================================
    // Text Styles
    // =========================================================================
    public final TextButton.TextButtonStyle primaryStyle;
    public final TextButton.TextButtonStyle secondaryStyle;
    public final TextButton.TextButtonStyle accentStyle;
    public final TextButton.TextButtonStyle dimStyle;
    public final TextButton.TextButtonStyle plainStyle;

    // =========================================================================
    // Resources and Dependencies
    // =========================================================================
    public Texture[] medalTextures;
    public Texture[] uncheckedMedalTextures;
    /**
     * Five slots: 0 circle background, 1 current user, 2 target user, 3 user background, 4 focused
     * user background.
     */
    public Texture[] userTextures;
    public I18NBundle bundle; // Localized strings
    public final AuthScreen authScreen;
    /**
     * Read once in the constructor; resize does nothing, so the layout values based on the width
     * are not recomputed later.
     */
    protected final int screenWidth;
    protected final int screenHeight;
    public float headerTop;
    public int circleSize;
    public OnlineScreen app;
    /**
     * Put in front of every medal and user key that loadTextures looks up in TextureCache.
     */
    public String assetPrefix;

    // Season tab keys: the tabGroup indices and actor names of SeasonPanel's four tier buttons.
    public static final String SEASON_SPRING = "0";
    public static final String SEASON_SUMMER = "1";
    public static final String SEASON_AUTUMN = "2";
    public static final String SEASON_WINTER = "3";
    // Tab a temporary (accountType 1) account opens on: the account tab, where it registers a username.
    public static final String ACCOUNT_TAB = "9";

    // =========================================================================
    // State Management
    // =========================================================================
    private long lastHeartbeatTime; // Timestamp for next heartbeat
    private final Timer pollTimer; // Repeats the live games request
    private final Timer.Task pollTask; // Sends the live games request (6/0)
    /**
     * Set from the sessionToken of packets with subType 38, 43 or 48; a subType 42 packet is acted
     * on only if its token matches this one.
     */
    private String pendingToken; // Token of the pending match or invite
    private Thread countdownThread; // Background thread for countdown
    private boolean countdownRunning; // Is countdown active?
    /**
     * Stays at -1 while no countdown runs; cancelCountdown sets it back to -1 so the countdown
     * loop stops.
     */
    private int countdownSeconds = -1; // Current countdown value
    /**
     * Becomes true in initializeLobby and false in clearPendingState, so show sends the first
     * lobby requests again only after a match is cancelled or the state is cleared.
     */
    private boolean initialized = false; // Has this screen been initialized?
    /**
     * Set while connectWithRetry loops; a successful login reply in onPacket clears it, and the
     * loop then stops at its next check.
     */
    private boolean retrying = false; // Is auto‑reconnect in progress?

    // Layout constants
    public final int halfSpan; // Half of the ad banner's height
    public final int thirdSpan; // One‑third of the ad banner's height
    public final int scaledMargin; // Margin scaled to a 480-pixel-wide baseline
    public final Table rootTable; // Root table for layout

    // =========================================================================
    // Constructor
    // =========================================================================
    public LobbyScreen(OnlineScreen app, AuthScreen authScreen) {
        // Tap listener that is created but never attached
        new InputListener() {
            private float downX;
            private float downY;
            private float tapSlop = 10.0F;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                downX = x;
                downY = y;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A touch counts as a tap only if it moved at most tapSlop (10) pixels on each
                // axis; down at x 100 and up at x 108 passes, up at x 111 does not.
                if (!(x > downX + tapSlop) && !(x < downX - tapSlop)) {
                    if (!(y > downY + tapSlop) && !(y < downY - tapSlop)) {
                        // Invite dialog states above 2 (outgoing invite and later states) block
                        // the tap.
                        if (LobbyScreen.this.inviteDialog.getState() > 2) {
                            return;
                        }
                        try {
                            LobbyScreen.this.app.attachView(LobbyScreen.this.gameScene);
                            LobbyScreen.this.gameScene.setPlayers(
                                LobbyScreen.this.app.getPlayer(), LobbyScreen.this.app.getPlayer());
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                }
            }
        };
        // A Timer of its own, so stop, start and clear in hide, startPolling and the maintenance
        // cases affect only the poll task.
        this.pollTimer = new Timer();
        this.pollTask = new Timer.Task() {
            @Override
            public void run() {
                // The same live games request that initializeLobby sends once; while polling runs
                // it repeats every second.
                sendRequest(6, 0);
            }
        };
        bundle = app.getStrings();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        this.app = app;
        this.authScreen = authScreen;
        this.stage = new Stage(new ScreenViewport());
        // These use the ad banner's height, not the screen size read above. A banner height of 150
        // gives 75 and 50.
        this.halfSpan = app.engine.getBannerHeight() / 2;
        this.thirdSpan = app.engine.getBannerHeight() / 3;
        // Integer arithmetic: a width of 720 gives 38160 / 480 = 79, with the fraction dropped.
        this.scaledMargin = (screenWidth * 53) / 480;
        this.rootTable = new Table();
        this.primaryStyle = new TextButton.TextButtonStyle();
        this.secondaryStyle = new TextButton.TextButtonStyle();
        this.accentStyle = new TextButton.TextButtonStyle();
        this.dimStyle = new TextButton.TextButtonStyle();
        this.plainStyle = new TextButton.TextButtonStyle();
        
        // These run before any panel exists, so they must not use a panel field. Java runs them
        // before the subclass's own field initializers, so subclass fields are not yet set here
        // either.
        initWidgets();
        loadTextures();
        setupRootActor();
        // Runs after authScreen is assigned, because getFont and getTitleFont read their fonts
        // from it.
        applyButtonStyles();
        buildLayout();
        
        // Every panel receives this screen and the shared stage, so it can add its actors and call
        // back into the lobby.
        profilePanel = new AdTimerPanel(this, this.stage);
        friendSearchPanel = new FriendSearchPanel(this, this.stage);
        accountPanel = new AccountPanel(this, this.stage);
        rankPanel = new LeaderboardPanel(this, this.stage);
        seasonPanel = new SeasonPanel(this, this.stage);
        inviteDialog = new InviteDialog(this, this.stage);
        friendListPanel = new FriendListPanel(this, this.stage);
        matchmakingPanel = new MatchmakingPanel(this, this.stage);
        
        // Runs only after all eight panels are assigned, so initPanels can link them to one
        // another.
        initPanels();
        // Needs the stage created above, which becomes the multiplexer's first processor.
        setupInput();
        this.gameScene = createGameScene();
    }

    // =========================================================================
    // Abstract methods (must be implemented by subclasses)
    // =========================================================================
    /** Initializes UI widgets specific to this lobby variant. */
    protected abstract void initWidgets();

    /** Initializes the lobby panels. */
    protected abstract void initPanels();

    /** Builds the layout by orchestrating component creation and assembly. */
    protected abstract void buildLayout();

    /** Creates/returns the game screen used when starting a game. */
    protected abstract BaseGameScreen createGameScene();

    // =========================================================================
    // Initialization helpers
    // =========================================================================
    private void setupRootActor() {
        // A full-screen touch area with unfocusListener, so tapping an empty part of the lobby
        // drops keyboard focus. It is added before the layout's actors.
        Actor rootActor = UiFactory.createTouchArea();
        rootActor.addListener(unfocusListener);
        stage.addActor(rootActor);
    }

    private void setupInput() {
        // BACK and ESCAPE both go home. Every other key returns true, so it counts as handled
        // here.
        InputAdapter backListener = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                switch (keycode) {
                    case Input.Keys.BACK:
                    case Input.Keys.ESCAPE:
                        app.engine.goHome();
                        return false;
                    default:
                        return true;
                }
            }
        };
        // Combine input processors
        inputProcessor = new InputMultiplexer(stage, backListener);
    }

    /**
     * The five styles share the text and pressed colors and differ in font and in their checked
     * and disabled colors. dimStyle is the only one with the title font, and primaryStyle sets no
     * disabled color.
     */
    private void applyButtonStyles() {
        // Common colors
        Color textColor = AuthScreen.PANEL_COLOR;
        Color highlightColor = Color.BLACK;
        Color accentColor = AuthScreen.ACCENT_COLOR;
        Color disabledColor = Color.DARK_GRAY;

        // Primary
        primaryStyle.font = getFont();
        primaryStyle.fontColor = textColor;
        primaryStyle.downFontColor = highlightColor;
        primaryStyle.checkedFontColor = accentColor;

        // Dim
        dimStyle.font = getTitleFont();
        dimStyle.fontColor = textColor;
        dimStyle.downFontColor = highlightColor;
        dimStyle.checkedFontColor = disabledColor;
        dimStyle.disabledFontColor = disabledColor;

        // Plain
        plainStyle.font = getFont();
        plainStyle.fontColor = textColor;
        plainStyle.downFontColor = highlightColor;
        plainStyle.checkedFontColor = textColor;
        plainStyle.disabledFontColor = disabledColor;

        // Secondary
        secondaryStyle.font = getFont();
        secondaryStyle.fontColor = textColor;
        secondaryStyle.downFontColor = highlightColor;
        secondaryStyle.checkedFontColor = textColor;
        secondaryStyle.disabledFontColor = disabledColor;

        // Accent
        accentStyle.font = getFont();
        accentStyle.fontColor = accentColor;
        accentStyle.downFontColor = highlightColor;
        accentStyle.checkedFontColor = accentColor;
        accentStyle.disabledFontColor = disabledColor;
    }

    /**
     * Each texture comes from the shared TextureCache and gets linear filtering, so icons scaled
     * to other resolutions are smoothed.
     */
    private void loadTextures() {
        // Medal icons
        medalTextures = new Texture[6];
        uncheckedMedalTextures = new Texture[6];
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;

        for (int i = 0; i < medalTextures.length; i++) {
            medalTextures[i] = TextureCache.getInstance().getTexture(assetPrefix + "medal" + i);
            medalTextures[i].setFilter(linear, linear);
        }

        // Unchecked medals share first texture
        uncheckedMedalTextures[0] = medalTextures[0];
        for (int i = 1; i < medalTextures.length; i++) {
            uncheckedMedalTextures[i] = TextureCache.getInstance().getTexture(assetPrefix + "unchecked_medal" + i);
            uncheckedMedalTextures[i].setFilter(linear, linear);
        }

        // User indicator textures
        userTextures = new Texture[5];
        userTextures[1] = TextureCache.getInstance().getTexture(assetPrefix + "current_user");
        userTextures[1].setFilter(linear, linear);
        userTextures[2] = TextureCache.getInstance().getTexture(assetPrefix + "target_user");
        userTextures[2].setFilter(linear, linear);
        userTextures[0] = TextureCache.getInstance().getTexture(assetPrefix + "circle_bg");
        userTextures[0].setFilter(linear, linear);
        // Slots 3 and 4 come from authScreen's resource directory instead of assetPrefix.
        userTextures[3] = TextureCache.getInstance().getTexture(authScreen.getResourceDir() + "user_bg");
        userTextures[3].setFilter(linear, linear);
        userTextures[4] = TextureCache.getInstance().getTexture(authScreen.getResourceDir() + "user_bg_focus");
        userTextures[4].setFilter(linear, linear);
    }

    // =========================================================================
    // Connection management
    // =========================================================================
    private void reconnect(String username, String password) {
        // Runs on the thread onError starts, so connectWithRetry can block while it waits between
        // attempts.
        connectWithRetry(username, password);
    }

    /**
     * Undoes whatever the invite dialog is doing, based on its state. States other than 1, 2 and 3
     * send nothing, but the pending state is still cleared.
     */
    public void cancelMatch() {
        switch (inviteDialog.getState()) {
            case 1: // Incoming invitation
                inviteDialog.onDenyClicked();
                break;
            case 2: // Searching for match
                matchmakingPanel.sendCancel();
                break;
            case 3: // Outgoing invitation
                inviteDialog.cancelPendingInvite();
                break;
        }
        // Resetting initialized makes the next show call run initializeLobby again.
        clearPendingState();
    }

    /**
     * Returns true only when the login packet was handed to sendMessage. Each failed path
     * disconnects, so the next attempt opens a fresh connection.
     */
    private boolean tryConnect(String username, String password) {
        try {
            if (!app.isConnected()) {
                boolean connected = app.connect(true);
                if (!connected) {
                    showToast(bundle.get("retry_connect"));
                    app.disconnect();
                    // connected is false here, so this returns false after the toast and the
                    // disconnect.
                    return connected;
                }
            }
            GameData packet = new GameData(1, username, password);
            // The server answers with the same subType, and onPacket treats 27 as a successful
            // login.
            packet.subType = 27;
            if (app.sendMessage(packet)) {
                return true;
            }
            app.disconnect();
            return false;
        } catch (Exception ex) {
            app.disconnect();
            return false;
        }
    }

    /** Retries logging in every two seconds, at most 60 times, until it succeeds or is stopped. */
    public synchronized void connectWithRetry(String username, String password) {
        // The method is synchronized, so a concurrent caller waits for the running loop to finish
        // instead of returning here; it then returns if that loop has connected again (each
        // connection error starts a caller), so the login is not sent once more.
        if (retrying || app.isConnected()) return;

        // tryConnect is evaluated before the count is tested, so the try made with attemptsLeft at
        // 0 still runs before the loop ends: 61 tries and 60 two-second waits, roughly two
        // minutes.
        int attemptsLeft = 60;
        retrying = true;
        // Stops the invite, matchmaking and start countdowns and hides the masks, so no stale
        // countdown runs while the connection is down.
        resetState();
        showToast(bundle.get("retry_connect"));
        // The loop ends on a successful send, when onPacket clears retrying after a login reply,
        // or when the attempts run out.
        while (retrying && !tryConnect(username, password) && attemptsLeft > 0) {
            attemptsLeft--;
            try {
                // An interrupt only cuts this wait short; it is swallowed and the loop goes on.
                Thread.sleep(2000L);
            } catch (Exception ex) {
            }
            // Logged out or disposed meanwhile (login state 1, see onError): a closed app logs in no more.
            if (app.getLoginState() == 1) break;
        }
        retrying = false;
    }

    /**
     * Builds a packet of the given gameType with the code in subType. The result of sendMessage is
     * ignored, so a failed send is not reported.
     */
    public void sendRequest(int type, int code) {
        GameData request = new GameData(type);
        // The subType field carries the request code.
        request.subType = code;
        app.sendMessage(request);
    }

    // =========================================================================
    // State helpers
    // =========================================================================
    public boolean isReadyToPlay() {
        return authScreen.isEnabled();
    }

    public boolean isWaitingForHost() {
        return authScreen.isBusy();
    }

    /**
     * Sends at most one heartbeat every five seconds. After a send at time t, a show at t + 3 s
     * sends nothing and a show at t + 6 s sends again. It is called only from show.
     */
    private void sendHeartbeat() {
        if (lastHeartbeatTime < System.currentTimeMillis()) {
            lastHeartbeatTime = System.currentTimeMillis() + 5000L;
            // A reply with gameType 11 and subType 14 is handled in onPacket, which applies the
            // player profile it carries when the result is 1.
            GameData heartbeat = new GameData(11);
            heartbeat.subType = 14;
            app.sendMessage(heartbeat);
        }
    }

    public void clearPendingState() {
        setPendingToken(null);
        initialized = false;
    }

    // =========================================================================
    // Countdown management
    // =========================================================================
    private void startPolling() {
        if (pollTimer.isEmpty()) {
            pollTimer.scheduleTask(pollTask, 1.0F, 1.0F);
        } else {
            pollTimer.start();
        }
    }

    /**
     * Synchronized and guarded by countdownRunning, so a second start while a countdown runs is
     * ignored.
     */
    private synchronized void startCountdown(final String message, final int gameType, final int subType) {
        if (countdownRunning) return;

        inviteDialog.setState(5);
        countdownRunning = true;
        // Shows screenMask if the matchmaking panel is waiting for a response, otherwise topMask.
        setMaskVisible(true);
        // With a setting of 3, the thread shows message + "3", "2" and "1" one second apart, then
        // opens the game. A setting of 0 or less skips the toasts.
        countdownSeconds = app.getSettings().getStartCountdown();
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (countdownSeconds > 0) {
                        showToast(message + countdownSeconds);
                        countdownSeconds--;
                        Thread.sleep(1000L);
                    }
                    hideToast();
                    // The screen switches on the render thread; the wait for the reply stays here.
                    Gdx.app.postRunnable(() -> app.attachView(gameScene));
                    // Blocks this background thread, not the render thread, until the game scene
                    // has its reply for the given gameType and subType.
                    gameScene.waitForResponse(gameType, subType);
                    inviteDialog.setState(0);
                } catch (Exception ex) {
                    inviteDialog.setState(0);
                    setMaskVisible(false);
                    hideToast();
                } finally {
                    countdownSeconds = -1;
                    countdownRunning = false;
                    setMaskVisible(false);
                    matchmakingPanel.setWaitingForResponse(false);
                }
            }
        });
        countdownThread.start();
    }

    /**
     * Stops all four countdowns and hides the masks; it leaves pendingToken and initialized as
     * they are.
     */
    public void resetState() {
        inviteDialog.stopIncomingCountdown();
        inviteDialog.stopOutgoingCountdown();
        matchmakingPanel.stopCountdown();
        cancelCountdown();
        setMaskVisible(false);
    }

    /**
     * Runs only once per lobby visit: a second show skips it until clearPendingState resets the
     * flag.
     */
    private void initializeLobby() {
        if (initialized) return;
        sendRequest(6, 0);
        profilePanel.showPlayerInfo(app.getPlayer());
        accountPanel.showPlayerInfo(app.getPlayer());
        rankPanel.switchContent();
        initialized = true;
    }

    // =========================================================================
    // LobbyListener implementation
    // =========================================================================
    @Override
    public final void onPacket(GameData packet) {
        try {
            switch (packet.gameType) {
                case 1: // LOGIN_RESPONSE
                    // SubType 27 is the code tryConnect puts on the login request.
                    if (packet.subType == 27) {
                        // Successful login – prepare UI
                        hideToast();
                        // Clearing retrying here stops a retry loop still running on another
                        // thread.
                        retrying = false;
                        friendSearchPanel.setMessage("");
                        accountPanel.clearFormErrors();
                        inviteDialog.reset();
                        resetState();
                        setMaskVisible(false);
                    }
                    break;

                case 4:
                    if (packet.subType == 38) {
                        // Runs under the matchmaking panel's lock, and notify wakes one thread
                        // waiting on that lock once state 7, the countdown and the token are set.
                        synchronized (matchmakingPanel.getLock()) {
                            hideToast();
                            inviteDialog.setState(7);
                            matchmakingPanel.startCountdown(bundle.get("finding"));
                            setPendingToken(packet.sessionToken);
                            matchmakingPanel.getLock().notify();
                        }
                    } else if (packet.subType == 40) {
                        synchronized (inviteDialog.lock) {
                            // An invitation is taken only while the dialog is idle (state 0);
                            // otherwise the packet is dropped.
                            if (inviteDialog.getState() != 0) return;
                            inviteDialog.onInvited(packet);
                        }
                    } else if (packet.subType == 42) {
                        // Matched against the token saved from a subType 38 packet, so a "not
                        // found" reply for an older search is ignored.
                        if (!packet.sessionToken.equals(getPendingToken())) return;
                        matchmakingPanel.stopCountdown();
                        showMessage(bundle.get("finding_not_found"), 5);
                    } else if (packet.subType == 43) {
                        // Ignored when the packet's player and target are equal.
                        if (packet.player.equals(packet.target)) return;
                        inviteDialog.setState(5);
                        hideToast();
                        matchmakingPanel.stopCountdown();
                        setPendingToken(packet.sessionToken);
                        gameScene.applyGameStart(packet);
                        // 43 is passed on as the subType the game scene waits for after the
                        // countdown.
                        startCountdown(bundle.get("target_ready"), packet.gameType, 43);
                    }
                    break;

                case 5:
                    switch (packet.subType) {
                        case 45:
                            inviteDialog.sendInvite(packet.target, packet.sessionToken);
                            break;

                        case 46:
                            // The lock keeps the state check and the reaction together. A busy
                            // dialog declines the new invitation, and an idle one shows it.
                            synchronized (inviteDialog.lock) {
                                if (inviteDialog.getState() != 0) {
                                    inviteDialog.sendDecline(packet.sessionToken);
                                } else {
                                    inviteDialog.onInvited(packet);
                                }
                                break;
                            }

                        case 48: // INVITE_READY
                            inviteDialog.setState(5);
                            inviteDialog.stopOutgoingCountdown();
                            inviteDialog.stopIncomingCountdown();
                            matchmakingPanel.stopCountdown();
                            String statusMsg;
                            // Which friend row is updated depends on the seat: if the local player
                            // is the first player, the row of the second player is updated and the
                            // "user_ready" text is shown; otherwise it is the first player's row
                            // with "target_ready".
                            if (app.getPlayer().equals(packet.gameRecord.getStats().getFirstPlayer())) {
                                friendListPanel.updateFriend(packet.gameRecord.getStats().getSecondPlayer());
                                statusMsg = bundle.get("user_ready");
                            } else {
                                friendListPanel.updateFriend(packet.gameRecord.getStats().getFirstPlayer());
                                statusMsg = bundle.get("target_ready");
                            }
                            setPendingToken(packet.sessionToken);
                            gameScene.applyGameStart(packet);
                            startCountdown(statusMsg, packet.gameType, 48);
                            break;

                        case 49:
                            inviteDialog.onInviteCanceled(packet);
                            break;

                        case 50:
                            inviteDialog.onTargetCanceled(packet);
                            break;

                        case 51: // INVITE_OFFLINE
                            // An offline target stops both invite countdowns, while the deny and
                            // busy cases below stop only the outgoing one.
                            inviteDialog.stopOutgoingCountdown();
                            inviteDialog.stopIncomingCountdown();
                            inviteDialog.setState(0);
                            showMessage(bundle.format("invite_offline", packet.target.getName()), 5);
                            friendSearchPanel.resetRow();
                            friendListPanel.cancelInvite();
                            break;

                        case 52: // INVITE_DENIED
                            inviteDialog.setTargetName("");
                            inviteDialog.setState(0);
                            inviteDialog.stopOutgoingCountdown();
                            showMessage(bundle.format("invite_reject", packet.target.getName()), 5);
                            friendSearchPanel.resetRow();
                            friendListPanel.cancelInvite();
                            break;

                        case 53: // INVITE_BUSY
                            inviteDialog.setState(0);
                            inviteDialog.stopOutgoingCountdown();
                            showMessage(bundle.format("invite_busy", packet.target.getName()), 5);
                            friendSearchPanel.resetRow();
                            friendListPanel.cancelInvite();
                            break;
                    }
                    break;

                case 6:
                    // Every gameType 6 packet refreshes the season panel, whatever its subType.
                    seasonPanel.refresh(packet);
                    break;

                case 7:
                    if (packet.subType == 9) {
                        applyProfile(packet.player);
                    }
                    break;

                case 11:
                    switch (packet.subType) {
                        case 10: // UPDATE_USERNAME_RESPONSE
                            if (packet.result == 1) {
                                accountPanel.showUsernameError(bundle.get("update_success"));
                                // After a username update the local account type changes to 2, no
                                // longer type 1, which opens on ACCOUNT_TAB.
                                app.getPlayer().setAccountType(2);
                                authScreen.loginScreen.applySavedAccount(packet.player);
                                accountPanel.onUsernameResult(1);
                                // Starts the account panel's countdown with the "restart" text
                                // once the new username is saved.
                                accountPanel.startCountdown(bundle.get("restart"));
                            } else {
                                accountPanel.showUsernameError(bundle.get("username_update_fail"));
                                accountPanel.onUsernameResult(0);
                            }
                            break;

                        case 11: // UPDATE_PASSWORD_RESPONSE
                            if (packet.result == 1) {
                                accountPanel.showPasswordError(bundle.get("update_success"));
                                authScreen.loginScreen.applySavedAccount(packet.player);
                                accountPanel.onPasswordResult(1);
                            } else {
                                accountPanel.showPasswordError(bundle.get("password_update_fail"));
                                accountPanel.onPasswordResult(0);
                            }
                            break;

                        case 12: // ADD_PROGRESS_RESPONSE
                            if (packet.result == 1) {
                                hideToast();
                                // The reward is added to the local value. For example, lives 10
                                // with bonusLives 5 becomes 15 before the panels redraw.
                                app.getPlayer().setLives(app.getPlayer().getLives() + packet.bonusLives);
                                profilePanel.showBonus(packet.bonusLives, app.getPlayer().getLives());
                                accountPanel.showPlayerInfo(app.getPlayer());
                            } else {
                                showToast(bundle.get("update_fail"));
                            }
                            break;

                        case 13:
                            if (packet.result == 1) {
                                rankPanel.updateEntries(packet);
                            }
                            break;

                        case 14:
                            // A failed profile reply ends the handling here, so the player values
                            // stay as they are.
                            if (packet.result != 1) return;
                            applyProfile(packet.player);
                            break;
                    }
                    break;

                case 12: // CONTACT_OPERATION_RESPONSE
                    switch (packet.subType) {
                        case 15:
                            // The friend list is refilled only when the reply is for the local
                            // player.
                            if (packet.result == 1 && app.getPlayer().equals(packet.player)) {
                                friendListPanel.populateRows(packet.players);
                            }
                            break;

                        case 16: // QUERY_PLAYER_RESPONSE
                            if (packet.result == 1) {
                                friendSearchPanel.showFriend(packet.target);
                            } else {
                                friendSearchPanel.setMessage(bundle.get("not_found"));
                                friendSearchPanel.hideResults();
                            }
                            break;

                        case 17: // DELETE_FRIENDS_RESPONSE
                            if (packet.result == 1) {
                                friendListPanel.removeFriends(packet.players);
                            } else {
                                friendListPanel.setStatus(bundle.get("update_fail"));
                            }
                            break;

                        case 18: // ADD_FRIEND_RESPONSE
                            if (packet.result == 1) {
                                friendSearchPanel.setMessage(bundle.get("add_friend_success"));
                                friendListPanel.addFriend(packet.target);
                            } else {
                                friendSearchPanel.setMessage(bundle.get("add_friend_fail"));
                            }
                            break;
                    }
                    break;

                case 13:
                    if (packet.subType != 8) return;
                    // Only subType 8 reaches this point; it sets the game scene's phase to 1
                    // before sending command 4, 9 through it.
                    gameScene.setPhase(1);
                    gameScene.sendCommand(4, 9);
                    break;

                case 14: // JOIN_ROOM_RESPONSE
                    if (packet.subType != 33) return;
                    // Result 1 resumes the room, 2 means no free slot, and any other value is
                    // reported as the game having ended.
                    switch (packet.result) {
                        case 1:
                            gameScene.resumeGameView(packet);
                            app.attachView(gameScene);
                            break;

                        case 2:
                            showMessage(bundle.get("out_of_slot"), 3);
                            break;

                        default:
                            showMessage(bundle.get("game_exit"), 3);
                            break;
                    }
                    break;

                case 23: // LOCALIZED_NOTICE
                    showLocalizedNotice(packet.noticeText, packet.noticeTextVi);
                    break;

                case 24: // MAINTENANCE_NOTICE
                    switch (packet.subType) {
                        case 22: // MAINTENANCE_SHOW
                            // Both maintenance cases stop the invite countdowns and clear the poll
                            // timer, so live games requests stop until the next show schedules the
                            // task again.
                            inviteDialog.stopOutgoingCountdown();
                            inviteDialog.stopIncomingCountdown();
                            pollTimer.clear();
                            hideToast();
                            showMaintenanceNotice(packet.maintenanceStart, packet.maintenanceEnd);
                            break;

                        case 23: // MAINTENANCE_DENY
                            inviteDialog.stopOutgoingCountdown();
                            inviteDialog.stopIncomingCountdown();
                            pollTimer.clear();
                            hideToast();
                            showNotice(bundle.get("maintain_reject"));
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            // Intentionally ignore packet processing errors
        }
    }

    /**
     * Each call reads the player name and saved password, then starts a thread unless the login
     * state is 1. connectWithRetry is synchronized, so these threads run one after another, and
     * those that follow a successful reconnect return at its guard.
     */
    @Override
    public void onError(Exception error, boolean silent) {
        String username = app.getPlayer().getName();
        String password = Prefs.getInstance().getString("password");

        if (app.getLoginState() != 1) {
            new Thread(() -> reconnect(username, password)).start();
        }
    }

    // =========================================================================
    // GameScreenInfo implementation
    // =========================================================================
    @Override
    public String getResourceDir() {
        return authScreen.getResourceDir();
    }

    /**
     * cancelMatch runs first, so a pending invite or search is ended while the app still exists;
     * the poll task is then removed before the stage is freed.
     */
    @Override
    public void dispose() {
        cancelMatch();
        pollTimer.clear();
        stage.dispose();
        // The two overlays' textures (addOverlays) and the scroll knob's (addScrollList) are made
        // for this screen alone.
        ((TextureRegionDrawable) topMask.getDrawable()).getRegion().getTexture().dispose();
        ((TextureRegionDrawable) screenMask.getDrawable()).getRegion().getTexture().dispose();
        ((NinePatchDrawable) contentPane.getStyle().vScrollKnob).getPatch().getTexture().dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // No-op
    }

    /**
     * Reset and refresh steps come first; the input processor is set last, so the lobby takes
     * input only once it is ready.
     */
    @Override
    public void show() {
        // Hides the auth screen's busy indicator and input blocker.
        authScreen.busyIndicator.setVisible(false);
        authScreen.inputBlocker.setVisible(false);

        // Refresh contact list
        friendListPanel.requestFriends();

        // Initialize lobby if first visit
        initializeLobby();

        // Check if a game was in progress within the last 30 seconds
        int playStatus = Prefs.getInstance().getInt("game_play_status_value");
        long playTime = Prefs.getInstance().getLong("game_play_status_time");
        // Reopens the game scene only if the saved status is 2 and was saved less than 30 seconds
        // ago. Saved 20 s ago it reopens; saved 40 s ago the lobby stays.
        if (playStatus == 2 && System.currentTimeMillis() - playTime < 30000L) {
            app.attachView(gameScene);
        }

        sendHeartbeat();
        startPolling();
        hideToast();
        Gdx.input.setInputProcessor(inputProcessor);
    }

    @Override
    public void resize(int width, int height) {
        // No-op
    }

    @Override
    public void render(float deltaTime) {
        // Clears to white each frame; stage.act() with no argument reads the frame time from
        // Gdx.graphics itself.
        Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public BitmapFont getFont() {
        return authScreen.getFont();
    }

    /**
     * Stops the timer but keeps its task, so startPolling can resume it with start().
     */
    @Override
    public void hide() {
        pollTimer.stop();
    }

    /**
     * The toast stays visible until hideToast or another message replaces it. clearActions drops a
     * pending hide from showMessage or showNotice, so that hide cannot blank this text.
     */
    @Override
    public void showToast(String message) {
        // Countdown and network threads call the toast and notice methods: the labels change on
        // the render thread.
        Gdx.app.postRunnable(() -> {
        toastLabel.clearActions();
        toastLabel.setText(message);
        toastLabel.setVisible(true);
        });
    }

    /**
     * Copies six values (elo, medal, wins, losses, draws, lives) onto the local player, then
     * redraws the profile and account panels from it.
     */
    public void applyProfile(PlayerRecord profile) {
        app.getPlayer().setElo(profile.getElo());
        app.getPlayer().setMedal(profile.getMedal());
        app.getPlayer().setWins(profile.getWins());
        app.getPlayer().setLosses(profile.getLosses());
        app.getPlayer().setDraws(profile.getDraws());
        app.getPlayer().setLives(profile.getLives());
        profilePanel.showPlayerInfo(app.getPlayer());
        accountPanel.showPlayerInfo(app.getPlayer());
    }

    // =========================================================================
    // Public accessors (used by panels and external code)
    // =========================================================================
    public int getBoardResolution() {
        return authScreen.getBoardResolution();
    }

    public BitmapFont getTitleFont() {
        return authScreen.getFontTitle();
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public void setPendingToken(String token) {
        pendingToken = token;
    }

    public int getAssetResolution() {
        return authScreen.getAssetResolution();
    }

    public BitmapFont getSmallFont() {
        return authScreen.getFontSmall();
    }

    public Skin getSkin() {
        return authScreen.getSkin();
    }

    public BitmapFont getLabelFont() {
        return authScreen.getFontLabel();
    }

    // =========================================================================
    // UI listeners
    // =========================================================================
    public final InputListener unfocusListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            stage.unfocusAll();
            Gdx.input.setOnscreenKeyboardVisible(false);
            return false;
        }
    };

    /**
     * touchDown returns true because Scene2D sends touchUp only to a listener that accepted the
     * touchDown. The tab key is the touched actor's name.
     */
    public final InputListener tabTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            selectTab(event.getListenerActor().getName());
        }
    };

    // =========================================================================
    // Common UI helper methods
    // =========================================================================
    public void hideToast() {
        // Posted to the render thread, like the other toast methods; clearActions stops a pending
        // timed hide from firing later.
        Gdx.app.postRunnable(() -> {
        toastLabel.clearActions();
        toastLabel.setText("");
        toastLabel.setVisible(false);
        });
    }

    /** Maintenance notice -- from online server (has time range). */
    public void showMaintenanceNotice(int startMin, int endMin) {
        // The label is first placed at the right edge, then UiFactory.slideAcross moves it using
        // offsets of 1.2 times the label width and the screen width (864 for a 720-pixel screen)
        // over 35. The same start and end texts go to the game scene.
        Gdx.app.postRunnable(() -> {
        String start = UiFactory.formatStartTime(startMin, bundle);
        String end = UiFactory.formatEndTime(endMin, bundle);
        notifyLabel.clearActions();
        notifyLabel.setText(bundle.format("maintain_notify", start, end));
        notifyLabel.setX(screenWidth);
        UiFactory.slideAcross(
            notifyLabel,
            notifyLabel.getWidth() * -1.2F,
            screenWidth * 1.2F,
            notifyLabel.getY(),
            35.0F
        );
        gameScene.showMaintenanceNotice(start, end);
        });
    }

    /** Show notice with locale-appropriate text. */
    public void showLocalizedNotice(String defaultText, String viText) {
        Gdx.app.postRunnable(() -> {
        notifyLabel.clearActions();
        // A device language of "vi" (Vietnamese) picks viText; any other language gets
        // defaultText.
        String selected = "vi".equals(Locale.getDefault().getLanguage()) ? viText : defaultText;
        notifyLabel.setText(selected);
        notifyLabel.setX(screenWidth);
        UiFactory.slideAcross(
            notifyLabel,
            notifyLabel.getWidth() * -1.2F,
            screenWidth * 1.2F,
            notifyLabel.getY(),
            35.0F
        );
        gameScene.showSlideMessage(selected);
        });
    }

    public void showNotice(String message) {
        // Shows the text for 30 seconds and then hides it, unless a later toast clears the action
        // first.
        Gdx.app.postRunnable(() -> {
        toastLabel.clearActions();
        toastLabel.setText(message);
        toastLabel.addAction(
            Actions.sequence(
                Actions.show(),
                Actions.delay(30.0F),
                Actions.hide()
            )
        );
        });
    }

    /**
     * delay is in seconds: showMessage(text, 5) shows the text, waits five seconds, then hides it.
     */
    public void showMessage(String message, int delay) {
        Gdx.app.postRunnable(() -> {
        toastLabel.clearActions();
        toastLabel.setText(message);
        toastLabel.addAction(
            Actions.sequence(
                Actions.show(),
                Actions.delay(delay),
                Actions.hide()
            )
        );
        });
    }

    public void setMaskVisible(boolean visible) {
        // Countdown threads call this too: the masks change on the render thread.
        Gdx.app.postRunnable(() -> {
        // Only one of the two masks is turned on, while hiding always clears both.
        if (visible) {
            (matchmakingPanel.isWaitingForResponse() ? screenMask : topMask).setVisible(true);
        } else {
            screenMask.setVisible(false);
            topMask.setVisible(false);
        }
        });
    }

    /**
     * The button at index 6 is checked first, because selectTab picks the content from tabGroup's
     * checked index; the ad button's name then selects the matching case.
     */
    public void onInvalidLife() {
        showMessage(bundle.get("invalid_life"), 5);
        tabGroup.getButtons().get(Integer.parseInt("6")).setChecked(true);
        selectTab(profilePanel.getAdButton().getName());
    }

    /** Switches to the tab with the given name. */
    public void selectTab(String tabName) {
        if (tabName != null) {
            switch (tabName) {
                case "4":
                    profilePanel.disableAds();
                    friendSearchPanel.fillCircle();
                    break;
                case "6":
                    profilePanel.enableAds();
                    friendSearchPanel.clearCircle();
                    break;
                case "10":
                    friendSearchPanel.clearCircle();
                    profilePanel.disableAds();
                    rankPanel.refreshIfDue();
                    break;
                case "5":
                default:
                    friendSearchPanel.clearCircle();
                    profilePanel.disableAds();
                    break;
            }
        } else {
            friendSearchPanel.clearCircle();
            profilePanel.disableAds();
        }

        // The content is swapped only when the pane already holds an actor and the checked tab has
        // one; the scroll is reset so the new tab starts at the top.
        if (contentPane.getActor() != null && tabActors[tabGroup.getCheckedIndex()] != null) {
            contentPane.removeActor(contentPane.getActor());
            contentPane.setActor(tabActors[tabGroup.getCheckedIndex()]);
            contentPane.setScrollY(0.0F);
        }
    }

    /**
     * Only acts while a countdown runs. Setting -1 ends the loop even if the interrupt lands
     * outside the sleep, and interrupt cuts the one-second sleep short.
     */
    public void cancelCountdown() {
        if (countdownThread != null && countdownRunning) {
            countdownSeconds = -1; // Signal thread to exit
            countdownThread.interrupt();
        }
    }
}
