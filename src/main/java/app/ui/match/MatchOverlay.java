/*
 * Builds and drives the in-match UI on a scene2d Stage: a bar with back, chat and settings
 * buttons, a sliding side menu with draw, surrender, chat, music and sound controls, a chat
 * history line, status labels, rematch, gift and sit-down buttons, and five dialogs. User presses
 * arrive through InputListener fields, where touchDown decides whether a press is taken and
 * touchUp acts, usually by filling a GameData packet with a type and subType and passing it to
 * game.send. Server-side events come in through public methods such as onGameOver, onPlayerLeft,
 * onRematchRequested and onSitDownRequest. The int state tracks the sit-down flow, and a
 * background countdown thread shares the volatile counting flag and countdownSeconds with the
 * render thread, posting every widget change back through Gdx.app.postRunnable. The constructor
 * only creates widgets, while the layout methods place them on the stage and attach most
 * listeners; layoutTopBar sets panelHeight, which layoutSidePanel uses as the panel's y.
 */
package app.ui.match;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.auth.AuthScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.Prefs;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

/** In-game overlay: top bar, side menu, chat, status messages and the rematch, draw and sit-down dialogs. */
public class MatchOverlay {
    /**
     * Localized text bundle taken from the lobby; every label, message and dialog text is looked
     * up or formatted through it.
     */
    private final I18NBundle strings;
    private final Stage stage;
    private final LobbyScreen lobby;
    private final BaseGameScreen game;
    /**
     * Written on the render thread and read in the countdown loops on another thread, so it is
     * volatile; stopCountdown clears it to end a running loop.
     */
    private volatile boolean counting;
    /**
     * Number of lines now held in chatHistoryLabel; appendChatLine raises it up to maxLines and
     * clearChat sets it back to 1.
     */
    private int lineCount = 1;
    /**
     * Chat history keeps at most this many lines; layoutChatHistory lowers it to 1 when
     * game.isReady() is true.
     */
    private int maxLines = 2;
    /**
     * Sit-down flow state: resetForNewGame and denySitDown set 1, a successful sit-down request
     * sets 2, and the end of the wait or a denial sets 3; offerSitDown and requestExit branch on
     * it.
     */
    private int state;
    /**
     * Y position of the side panel, equal to the bar height set in layoutTopBar; every slide
     * action reuses it so the panel moves only horizontally.
     */
    private float panelHeight;
    /**
     * Time in ms of the last gift press that was taken; presses within 1000 ms of it are refused.
     */
    private long lastTouchTime;
    /**
     * The sit-down dialog's accept button, kept so acceptCountdownRunnable can rewrite its text
     * each second.
     */
    private TextButton acceptButton;
    /**
     * Draw offers made this game; at 3 the draw listener refuses presses and enableDrawButtons no
     * longer re-enables them; resetForNewGame sets it to 0.
     */
    private int drawCount = 0;
    /**
     * Last thread started by startCountdown; stopCountdown interrupts it to cut its one-second
     * sleep short.
     */
    private Thread countdownThread;
    /**
     * Sit-down request from onSitDownRequest, handed to game.applyGameStart when the dialog's
     * accept is pressed; resetGame sets it to null.
     */
    private GameData pendingRequest;
    /**
     * True when the last rematch request was reported sent by game.send; resetForNewGame clears
     * it.
     */
    private boolean rematchSent;
    /**
     * Read once at construction; the side panel counts as hidden when its x is at or beyond this
     * value.
     */
    private final int screenWidth;
    private final ImageButton musicButton;
    private final ImageButton soundButton;
    private final ImageButton chatButton;
    private final ImageButton surrenderButton;
    private final ImageButton drawButton;
    private final Label musicLabel;
    private final Label soundLabel;
    private final Label chatLabel;
    private final Label sitDownLabel;
    private final ImageButton backButton;
    private final ImageButton settingsButton;
    private final TextButton surrenderRequestButton;
    private final TextButton drawClaimButton;
    private final ImageButton chatToggleButton;
    private final TextButton rematchButton;
    private final TextButton giftButton;
    private final TextButton sitDownButton;
    /**
     * Slides between x = screenWidth (off the right edge) and screenWidth minus its width (open).
     */
    private final Table sidePanel;
    private final Label chatHistoryLabel;
    /**
     * Chat text field placed inside chatDialog; its focus listener shows or hides the on-screen
     * keyboard.
     */
    private TextField chatInput;
    private final Label messageLabel;
    private final Label maintenanceLabel;
    private final Label startLabel;
    /**
     * All five dialogs start empty here and receive their text, buttons and listeners in
     * buildDialogs.
     */
    private final GameDialog exitDialog;
    private final GameDialog chatDialog;
    private final GameDialog rematchDialog;
    private final GameDialog drawDialog;
    private final GameDialog sitDownDialog;
    /**
     * The player still seated after another leaves, used as the sit-down target and for names in
     * countdown and denial notices; onPlayerLeft sets it to null when both seats are free.
     */
    private PlayerRecord opponent;
    /**
     * Seconds left in the running countdown, or -1 when none runs; startCountdown sets 10 and the
     * runnables count it down to 0.
     */
    private int countdownSeconds = -1;

    private InputListener giftListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Debounce: a press at 5000 ms is taken, one at 5600 ms is refused (600 < 1000), one
            // at 6000 ms is taken again. Returning false also means scene2d sends no touchUp for
            // that press.
            if (System.currentTimeMillis() - lastTouchTime < 1000L) {
                return false;
            }
            game.playerPanel.hidePanels();
            slideOutPanel();
            lastTouchTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The loading notice shows for 2 s; a failure below replaces it with a 3 s notice.
            showTimedMessage(strings.get("ads_loading"), 2);
            try {
                // Showing the ad loads a new one when none is ready. Any exception from showing
                // the ad is reported as a load failure for 3 seconds.
                lobby.app.engine.showAd();
            } catch (Exception ex) {
                showTimedMessage(strings.get("ads_load_fail"), 3);
            }
        }
    };


    private InputListener exitConfirmListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // During phase 2, leaving counts as giving up, and the profile's lives are lowered
            // by one locally. While waiting for a sit-down answer (state 2), the countdown is
            // stopped and a type 15 / subType 65 packet is sent. In every case the overlay then
            // resets and returns to the lobby.
            if (game.getPhase() == 2) {
                game.playerPanel.stopTimer();
                game.sendGiveUp();
                lobby.app.getPlayer().setLives(lobby.app.getPlayer().getLives() - 1);
            } else if (state == 2) {
                stopCountdown();
                GameData data = new GameData(15);
                data.subType = 65;
                data.sessionToken = game.getPlayTableId();
                game.send(data);
                state = 3;
            }
            // Runs after either branch and also when neither applies, so the overlay always leaves
            // the table.
            resetGame();
        }
    };

    private InputListener musicToggleListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The same listener is attached to the icon button and to its label. A button flips
            // its own checked state when clicked, but a label does not, so the flag tells the
            // update method to flip the button by hand.
            updateMusicToggle(event.getListenerActor() instanceof Label);
        }
    };

    private InputListener soundToggleListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            updateSoundToggle(event.getListenerActor() instanceof Label);
        }
    };

    private InputListener chatToggleListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            updateChatToggle(event.getListenerActor() instanceof Label);
        }
    };

    private InputListener rematchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // A rematch request recorded from the right player is accepted first; only when
            // acceptRematch returns false is a new request (subType 28) sent.
            MatchOverlay.this.slideOutPanel();
            if (acceptRematch()) {
                return;
            }
            rematchSent = sendRematchPacket();
            // The button hides and the 60 s notice appears only when the send succeeded, so a
            // failed send leaves the button available for another try.
            if (rematchSent) {
                rematchButton.setVisible(false);
                showTimedMessage(strings.get("rematch_send"), 60);
            }
        }
    };

    private InputListener rematchAcceptListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            acceptRematch();
        }
    };

    private InputListener rematchDenyListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // The press is refused during phase 2, so denyRematch runs only outside it.
            return game.getPhase() != 2;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            denyRematch();
        }
    };

    private InputListener drawAcceptListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // This packet differs from the decline packet only in replyCode: 1 here, 2 there.
            GameData data = new GameData(13);
            data.subType = 5;
            data.replyCode = 1;
            // Draw packets carry the game data id in sessionKey, while sit-down and rematch
            // packets carry the table id in sessionToken.
            data.sessionKey = game.getGameDataId();
            data.target = game.playerPanel.getRightPlayer();
            data.player = lobby.app.getPlayer();
            game.send(data);
        }
    };

    private InputListener drawDeclineListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            GameData data = new GameData(13);
            data.subType = 5;
            data.replyCode = 2;
            data.sessionKey = game.getGameDataId();
            data.target = game.playerPanel.getRightPlayer();
            data.player = lobby.app.getPlayer();
            game.send(data);
        }
    };

    private InputListener panelToggleListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            game.playerPanel.hidePanels();
            Actor panel = sidePanel;
            // With screenWidth 720 and a panel width of 362: at x = 720 the panel is closed, so it
            // slides to 358 (open); at 358 it is less than 720, so it slides back to 720. A panel
            // caught mid-slide counts as open and is closed.
            float targetX = (panel.getX() < screenWidth)
                    ? screenWidth
                    : screenWidth - panel.getWidth();
            panel.addAction(Actions.moveTo(targetX, panelHeight, 0.2f));
        }
    };

    private InputListener chatButtonListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // With the right seat empty the press is refused and a toast names the player who
            // left; otherwise it is taken unless the chat button is disabled, which
            // updateChatToggle does while chat is turned off.
            if (game.playerPanel.isRightSeatFree()) {
                game.showToast(strings.format("target_exit",
                        game.playerPanel.getRightPlayer().getName()));
                return false;
            }
            return !chatToggleButton.isDisabled();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            slideOutPanel();
            game.playerPanel.hidePanels();
            // Opening the dialog, giving the field keyboard focus and raising the on-screen
            // keyboard let the player type at once.
            chatDialog.show(stage);
            stage.setKeyboardFocus(chatInput);
            Gdx.input.setOnscreenKeyboardVisible(true);
        }
    };

    private InputListener surrenderListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Only a seated player, not an observer, may surrender, and only while the phase is 2.
            return !game.isObserving() && game.getPhase() == 2;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The phase is checked again at release; if it is 1 by then, nothing is sent.
            if (game.getPhase() == 1) {
                return;
            }
            slideOutPanel();
            showStatus(strings.get("surrender_mess"));
            game.playerPanel.stopTimer();
            game.sendGiveUp();
        }
    };

    private InputListener drawButtonListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Taken only for a seated player with fewer than 3 offers and while the text button is
            // enabled; both draw buttons are always enabled or disabled together in this class.
            return !game.isObserving() && drawCount < 3 && !drawClaimButton.isDisabled();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (game.getPhase() == 1) {
                return;
            }
            // Both buttons stay disabled until enableDrawButtons runs. After the third offer
            // drawCount is 3, so touchDown refuses further presses and enableDrawButtons keeps
            // them disabled.
            drawButton.setDisabled(true);
            drawClaimButton.setDisabled(true);
            drawCount++;
            slideOutPanel();
            showStatus(strings.get("draw_mess"));
            // Draw offer packet: subType 4 here, while the accept and decline answers use subType
            // 5.
            GameData data = new GameData(13);
            data.subType = 4;
            data.sessionKey = game.getGameDataId();
            data.target = game.playerPanel.getRightPlayer();
            data.player = lobby.app.getPlayer();
            game.send(data);
        }
    };

    private InputListener acceptSitListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A sit-down needs positive lives. The packet is sent while holding the invite
            // dialog's lock. The state moves to 2 and the button hides only if send reports
            // success.
            return lobby.app.getPlayer().getLives() > 0;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            slideOutPanel();
            synchronized (lobby.inviteDialog.lock) {
                GameData data = new GameData(15);
                data.subType = 60;
                data.player = lobby.app.getPlayer();
                data.target = opponent;
                data.sessionToken = game.getPlayTableId();
                if (game.send(data)) {
                    setState(2);
                    hideSitDownButton();
                }
            }
        }
    };

    private InputListener acceptSitDialogListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The game starts from the stored request first, then subType 62 is sent on the table
            // to confirm.
            game.applyGameStart(pendingRequest);
            GameData data = new GameData(15);
            data.subType = 62;
            data.sessionToken = game.getPlayTableId();
            game.send(data);
        }
    };

    private InputListener denySitListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            denySitDown();
        }
    };

    private Runnable waitingResponseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Started by startCountdown with type 61. Counts from 10 down to 1, posting one
                // alert per second with the value read before the decrement. An interrupt during
                // sleep throws InterruptedException, which drops straight to the finally block.
                while (counting && countdownSeconds > 0) {
                    String waiting = strings.format("sitdown_waiting_response",
                            countdownSeconds);
                    // Shown on the render thread, and only if no stopCountdown came first.
                    Gdx.app.postRunnable(() -> { if (counting) game.playerPanel.alert(waiting); });
                    // The alert text was built from the value before this decrement, so the first
                    // alert reads 10 and the last reads 1.
                    countdownSeconds--;
                    Thread.sleep(1000L);
                }
            } catch (Exception ex) {
            } finally {
                // Every exit path ends here. The outgoing countdown is stopped and the state
                // becomes 3, however the wait ended. The alert is cleared only if the
                // state was still 2 (waiting).
                countdownSeconds = -1;
                counting = false;
                if (getState() == 2) {
                    Gdx.app.postRunnable(() -> game.playerPanel.clearAlert());
                }
                setState(3);
                lobby.inviteDialog.stopOutgoingCountdown();
            }
        }
    };

    private Runnable acceptCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Started by startCountdown for any type other than 61; the accept button is
                // relabelled 10, 9, … 1, one per second.
                while (counting && countdownSeconds > 0) {
                    String accept = strings.format("accept_countdown", countdownSeconds);
                    Gdx.app.postRunnable(() -> acceptButton.setText(accept));
                    countdownSeconds--;
                    Thread.sleep(1000L);
                }
                // counting still set: the count ran out; cleared: stopCountdown stopped it.
                if (counting) Gdx.app.postRunnable(() -> denySitDown());
            } catch (Exception ex) {
            } finally {
                countdownSeconds = -1;
                counting = false;
                // The dialog hides on the render thread on every exit: expiry, stop or exception.
                Gdx.app.postRunnable(() -> sitDownDialog.hide());
            }
        }
    };

    private InputListener backButtonListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            requestExit();
        }
    };

    private InputListener sendChatListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            sendChatMessage();
        }
    };

    /**
     * Widgets are created here but not placed; the layout methods add them to the stage and attach
     * most listeners, so nothing responds until those run.
     */
    public MatchOverlay(BaseGameScreen screen, Stage stage) {
        this.stage = stage;
        this.game = screen;
        this.lobby = screen.host;
        this.strings = lobby.bundle;
        this.screenWidth = Gdx.graphics.getWidth();
        musicButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("music_on"),
                TextureCache.getInstance().getTexture("music_off"),
                TextureCache.getInstance().getTexture("music_off"),
                true
        );

        soundButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("sound_on"),
                TextureCache.getInstance().getTexture("sound_off"),
                TextureCache.getInstance().getTexture("sound_off"),
                true
        );

        chatButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("chat_on"),
                TextureCache.getInstance().getTexture("chat_off"),
                TextureCache.getInstance().getTexture("chat_off"),
                true
        );

        surrenderButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("surrender"),
                null,
                null,
                true
        );

        drawButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("draw"),
                null,
                null,
                true
        );

        // Each label starts with the opposite action of the stored preference: with offMusic true
        // it offers turn_on_music, and with false it offers turn_off_music.
        musicLabel = UiFactory.createLabel(
                strings.get(Prefs.getInstance().getBoolean("offMusic")
                        ? "turn_on_music"
                        : "turn_off_music"),
                lobby.getFont(),
                Align.left
        );

        soundLabel = UiFactory.createLabel(
                strings.get(Prefs.getInstance().getBoolean("offSound")
                        ? "turn_on_sound"
                        : "turn_off_sound"),
                lobby.getFont(),
                Align.left
        );

        chatLabel = UiFactory.createLabel(
                strings.get(Prefs.getInstance().getBoolean("offChat")
                        ? "turn_on_chat"
                        : "turn_off_chat"),
                lobby.getFont(),
                Align.left
        );

        sitDownLabel = UiFactory.createLabel("", lobby.getFont(), Align.center);

        backButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("back_up"),
                TextureCache.getInstance().getTexture("back_down"),
                null,
                true
        );

        settingsButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("setting_up"),
                TextureCache.getInstance().getTexture("setting_down"),
                null,
                true
        );

        surrenderRequestButton = UiFactory.createTextButton(
                strings.get("surrender_request"),
                lobby.getFont()
        );

        drawClaimButton = UiFactory.createTextButton(
                strings.get("draw_claim"),
                lobby.getFont()
        );

        chatToggleButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("chat_up"),
                TextureCache.getInstance().getTexture("chat_down"),
                null,
                TextureCache.getInstance().getTexture("chat_disabled"),
                true
        );

        // The rematch, gift and sit-down buttons share userTextures[3] for both textures and use
        // the same highlight colour.
        rematchButton = UiFactory.createTextButton(
                strings.get("rematch"),
                lobby.userTextures[3],
                lobby.userTextures[3],
                lobby.getFont(),
                AuthScreen.HIGHLIGHT_COLOR
        );

        giftButton = UiFactory.createTextButton(
                strings.get("gift_title"),
                lobby.userTextures[3],
                lobby.userTextures[3],
                lobby.getFont(),
                AuthScreen.HIGHLIGHT_COLOR
        );

        sitDownButton = UiFactory.createTextButton(
                strings.get("sit_down"),
                lobby.userTextures[3],
                lobby.userTextures[3],
                lobby.getFont(),
                AuthScreen.HIGHLIGHT_COLOR
        );

        sidePanel = new Table();
        chatHistoryLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "", lobby.getSmallFont());
        chatInput = UiFactory.createTextField(
                "",
                lobby.getFont(),
                new Image(lobby.userTextures[3]).getDrawable(),
                new Image(lobby.userTextures[4]).getDrawable()
        );
        messageLabel = UiFactory.createMessageLabel(AuthScreen.HIGHLIGHT_COLOR, "", false, lobby.getSmallFont());
        // The maintenance text is formatted with 2 and 30 at first; setMaintenanceText replaces
        // it.
        maintenanceLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, strings.format("maintain_notify", 2, 30), lobby.getSmallFont());
        startLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, strings.get("start"), lobby.getSmallFont());
        exitDialog = new GameDialog("", lobby.getSkin(), screen);
        chatDialog = new GameDialog("", lobby.getSkin(), screen);
        rematchDialog = new GameDialog("", lobby.getSkin(), screen);
        drawDialog = new GameDialog("", lobby.getSkin(), screen);
        sitDownDialog = new GameDialog("", lobby.getSkin(), screen);
        // Runs last because it places chatInput and sitDownLabel, which are created above, into
        // the dialogs along with the listener fields.
        buildDialogs();
    }

    private void showExitDialog() {
        // The warning sound plays before the dialog shows; setVisible(true) pairs with
        // hideExitDialog, which sets it false.
        game.sounds.playWarning();
        exitDialog.show(stage);
        exitDialog.setVisible(true);
    }

    private void sendChatMessage() {
        try {
            // Trims the text and strips |, [, ], { and }: "  hi {x} " becomes "hi x". Text that is
            // empty after this is not sent, and the finally block still clears the field.
            chatInput.setText(chatInput.getText()
                    .trim()
                    .replaceAll("[\\|\\[\\]\\{\\}]", ""));
            if (chatInput.getText().isEmpty()) {
                return;
            }
            Gdx.input.setOnscreenKeyboardVisible(false);
            // The line is echoed into the local history before the banned-word check, so a message
            // that matches a banned phrase appears to the sender but is never sent.
            appendChatLine(strings.get("me") + ": " + chatInput.getText());
            if (containsBannedWord(chatInput.getText())) {
                return;
            }
            // Chat packet type 10, built with the local player's name and the right player's name;
            // the text is passed through UiFactory.encode before sending.
            GameData data = new GameData(game.client.getPlayer().getName(),
                    game.playerPanel.getRightPlayer().getName(), 10);
            data.chatText = UiFactory.encode(chatInput.getText());
            data.player = lobby.app.getPlayer();
            data.target = game.playerPanel.getRightPlayer();
            data.sessionToken = game.getPlayTableId();
            game.send(data);
        } catch (Exception ex) {
        } finally {
            // Runs on every path, including an empty message, a banned message and a swallowed
            // exception, so the field is always empty afterwards.
            chatInput.setText("");
        }
    }

    private void updateChatToggle(boolean fromLabel) {
        // The label follows the preference before this change. If offChat was false, chat is being
        // turned off: the label now offers turn_on_chat and the visible history is cleared along
        // with its pending hide action.
        if (Prefs.getInstance().getBoolean("offChat")) {
            chatLabel.setText(strings.get("turn_off_chat"));
        } else {
            chatLabel.setText(strings.get("turn_on_chat"));
            chatHistoryLabel.setText("");
            chatHistoryLabel.clearActions();
        }
        if (fromLabel) {
            chatButton.setChecked(!chatButton.isChecked());
        }
        // The button's checked state is the source of truth: checked disables the bar's chat
        // button and is stored as offChat.
        chatToggleButton.setDisabled(chatButton.isChecked());
        Prefs.getInstance().putBoolean("offChat", chatButton.isChecked());
    }

    private void updateMusicToggle(boolean fromLabel) {
        if (Prefs.getInstance().getBoolean("offMusic")) {
            musicLabel.setText(strings.get("turn_off_music"));
        } else {
            musicLabel.setText(strings.get("turn_on_music"));
        }
        if (fromLabel) {
            musicButton.setChecked(!musicButton.isChecked());
        }
        // The music flag flips in the sound manager, the preference stores its inverse, and
        // toggleMusic then acts on the new state; the stored value comes from the sound manager,
        // not from the button.
        game.sounds.setMusicEnabled(!game.sounds.isMusicEnabled());
        Prefs.getInstance().putBoolean("offMusic", !game.sounds.isMusicEnabled());
        game.sounds.toggleMusic();
    }

    private void updateSoundToggle(boolean fromLabel) {
        if (Prefs.getInstance().getBoolean("offSound")) {
            soundLabel.setText(strings.get("turn_off_sound"));
        } else {
            soundLabel.setText(strings.get("turn_on_sound"));
        }
        if (fromLabel) {
            soundButton.setChecked(!soundButton.isChecked());
        }
        // Same flip-and-store pattern as music, with no separate playback call.
        game.sounds.setEffectsEnabled(!game.sounds.isEffectsEnabled());
        Prefs.getInstance().putBoolean("offSound", !game.sounds.isEffectsEnabled());
    }

    private void hideChatDialog() {
        chatDialog.hide();
    }

    private void hideExitDialog() {
        exitDialog.setVisible(false);
        exitDialog.hide();
    }

    private void buildDialogs() {
        exitDialog.addText(strings.get("confirm_exit_game"));
        // OK runs exitConfirmListener; Cancel has no listener of its own.
        exitDialog.addButton(strings.get("ok"), exitConfirmListener, 1);
        exitDialog.addButton(strings.get("cancel"), null, 0);
        exitDialog.setDefaultFocus(null);

        chatDialog.setTitle(strings.format("input_chat"),
                lobby.getFont().getColor());
        // The input takes 85% of the dialog width, with height width / 8.5: a 600 px dialog gives
        // a 510 x 60 field.
        float inputWidth = chatDialog.getWidth() * 0.85f;
        chatDialog.getContentTable().row();
        chatDialog.getContentTable().add(chatInput).width(inputWidth).height(inputWidth / 8.5f).padBottom(lobby.thirdSpan);
        chatDialog.getContentTable().row();
        chatDialog.addButton(strings.get("send"), sendChatListener, 1);
        chatDialog.setDefaultFocus(chatInput);
        // Key events from the focused input bubble up to the dialog: Enter sends and closes,
        // Escape only closes.
        chatDialog.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER) {
                    sendChatMessage();
                    chatDialog.hide();
                } else if (keycode == Input.Keys.ESCAPE) {
                    chatDialog.hide();
                }
                return super.keyUp(event, keycode);
            }
        });

        chatInput.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusListener.FocusEvent event, Actor actor, boolean focused) {
                // The on-screen keyboard is shown while the field has focus and hidden when it
                // loses focus.
                Gdx.input.setOnscreenKeyboardVisible(focused);
            }
        });

        rematchDialog.addText(strings.get("rematch_confirm"));
        rematchDialog.addButton(strings.get("accept"), rematchAcceptListener, 1);
        rematchDialog.addButton(strings.get("deny"), rematchDenyListener, 0);
        drawDialog.addText(strings.get("draw_confirm"));
        drawDialog.addButton(strings.get("accept"), drawAcceptListener, 1);
        drawDialog.addButton(strings.get("deny"), drawDeclineListener, 0);
        sitDownLabel.setWrap(true);
        sitDownDialog.text(sitDownLabel);
        // The returned button is kept in acceptButton so the accept countdown can rewrite its
        // label.
        acceptButton = sitDownDialog.addButton(strings.get("accept"), acceptSitDialogListener, 1);
        sitDownDialog.addButton(strings.get("deny"), denySitListener, 0);
    }

    /** Checks the message, reduced to letters and spaces, against the banned phrase list. */
    private boolean containsBannedWord(String text) {
        String lower = text.toLowerCase();
        // Every non-letter, digits included, becomes a space, so "Bad-Word!" becomes "bad word ".
        // That matches a phrase "bad word" but not "badword"; each phrase is checked as a plain
        // substring.
        String cleaned = lower.replaceAll("[^\\p{L}]", " ");
        for (String phrase : lobby.authScreen.forbiddenFragments.keySet()) {
            if (cleaned.contains(phrase)) {
                return true;
            }
        }
        return false;
    }

    public void setMaintenanceText(String text) {
        maintenanceLabel.setText(text);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setChatButtonVisible(boolean visible) {
        chatToggleButton.setVisible(visible);
    }

    public void showDrawDialog() {
        slideOutPanel();
        game.playerPanel.hidePanels();
        drawDialog.show(stage);
    }

    public void scheduleRematchButton() {
        // Only while the right seat is taken: the button appears after 3 s and hides 85 s later.
        if (!game.playerPanel.isRightSeatFree()) {
            rematchButton.addAction(Actions.sequence(Actions.delay(3.0F), Actions.show(), Actions.delay(85.0F),
                    Actions.hide()));
        }
    }

    public void onRematchRequested() {
        // The requester's name is recorded so acceptRematch can later match it against the right
        // player.
        lobby.inviteDialog.setTargetName(game.playerPanel.getRightPlayer().getName());
        rematchButton.setVisible(false);
        // With no lives left, the rematch dialog is not shown. A toast appears, and the gift
        // button is offered instead.
        if (lobby.app.getPlayer().getLives() <= 0) {
            game.showToast(strings.get("not_enough_life_rematch"));
            giftButton.setVisible(true);
            return;
        }
        // During phase 2 no dialog appears; the recorded name alone lets a later rematch-button
        // press accept the request through acceptRematch.
        if (game.getPhase() != 2) {
            slideOutPanel();
            game.sounds.playInvite();
            game.playerPanel.hidePanels();
            rematchDialog.show(stage);
            lobby.inviteDialog.setTargetName(game.playerPanel.getRightPlayer().getName());
        }
    }

    public void offerSitDown() {
        // A sit-down is offered only to an observer with positive lives in state 1. The
        // remaining opponent must exist, have a status other than 4 and have positive lives.
        // The button then appears after 2 s and hides after 45 s; in every other case it is
        // hidden.
        if (game.isObserving() && lobby.app.getPlayer().getLives() > 0 && state == 1) {
            PlayerRecord target = opponent;
            if (target != null && target.getStatus() != 4 && opponent.getLives() > 0) {
                game.playerPanel.clearAlert();
                game.getBoard().rebuildGrid();
                sitDownButton.clearActions();
                sitDownButton.addAction(Actions.sequence(Actions.delay(2.0F), Actions.show(), Actions.delay(45.0F),
                        Actions.hide()));
                return;
            }
        }
        hideSitDownButton();
    }

    public void showStartLabel() {
        // Clears the status line first because the start label shares its position; the start
        // label shows for 5 s.
        clearStatus();
        startLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(5.0F), Actions.hide()));
    }

    public void requestExit() {
        slideOutPanel();
        game.playerPanel.hidePanels();
        // The && binds tighter than ||: a seated player must confirm when the phase is 2 or when
        // state is 2 (awaiting a sit-down answer). Observers, and every other case, leave at once.
        if (!game.isObserving() && game.getPhase() == 2 || !game.isObserving() && state == 2) {
            showExitDialog();
            return;
        }
        resetGame();
    }

    public synchronized void startCountdown(int type) {
        // Synchronized, with this check, so two calls cannot both start threads; a second call
        // while counting does nothing.
        if (counting) {
            return;
        }
        game.playerPanel.hidePanels();
        slideOutPanel();
        counting = true;
        countdownSeconds = 10;
        // opponent must be set before this call; its name is read here without a null check.
        lobby.inviteDialog.setTargetName(opponent.getName());
        // Type 61 picks the waiting-for-answer loop; any other value picks the accept countdown.
        // countdownSeconds is set before start(), so the new thread sees 10.
        Runnable runnable = type == 61 ? waitingResponseRunnable : acceptCountdownRunnable;
        (countdownThread = new Thread(runnable)).start();
    }

    public void resetGame() {
        hideRematchDialog();
        hideExitDialog();
        hideChatDialog();
        slideOutPanel();
        game.playerPanel.resetPanels();
        pendingRequest = null;
        GameData data;
        // Observing is read before it is cleared. An observer leaves with type 14 / subType 34 on
        // the table id, and a seated player with type 13 / subType 24 carrying both players and
        // the game data id.
        if (game.isObserving()) {
            game.setObserving(false);
            data = new GameData(14);
            data.subType = 34;
            data.sessionToken = game.getPlayTableId();
        } else {
            data = new GameData(13);
            data.subType = 24;
            data.player = lobby.app.getPlayer();
            data.target = game.playerPanel.getRightPlayer();
            data.sessionKey = game.getGameDataId();
        }
        game.send(data);
        // Any outgoing invite countdown is stopped, and a match the invite dialog is still
        // handling is cancelled.
        lobby.inviteDialog.stopOutgoingCountdown();
        if (!lobby.inviteDialog.isIdle()) {
            lobby.inviteDialog.cancelMatch();
        }
        game.playerPanel.setRightSeatFree(true);
        game.playerPanel.setLeftSeatFree(true);
        clearChat();
        clearStatus();
        game.playerPanel.stopTimer();
        game.getBoard().rebuildGrid();
        hideEndButtons();
        // Control passes back to the lobby: the client is attached to the lobby view, then request
        // 6 with argument 0 is sent.
        game.client.attachView(lobby);
        game.host.sendRequest(6, 0);
    }

    public void stopCountdown() {
        // The thread is read into a local once so the check and the interrupt act on the same
        // object.
        Thread thread = this.countdownThread;
        if (thread != null && counting) {
            // Clearing the flag before the interrupt matters: acceptCountdownRunnable then sees
            // counting false after its loop and does not post denySitDown.
            counting = false;
            thread.interrupt();
            game.playerPanel.clearAlert();
        }
    }

    public void denySitDown() {
        // Decline packet type 15 / subType 63 on the table id; this runs from the deny button and,
        // posted to the render thread, when the accept countdown runs out.
        GameData data = new GameData(15);
        data.subType = 63;
        data.sessionToken = game.getPlayTableId();
        game.send(data);
        stopCountdown();
        lobby.inviteDialog.stopOutgoingCountdown();
        setState(1);
    }

    public void setSurrenderDisabled(boolean disabled) {
        surrenderButton.setDisabled(disabled);
        surrenderRequestButton.setDisabled(disabled);
    }

    /** Adds a chat line, dropping the oldest line once maxLines are shown. */
    public void appendChatLine(String line) {
        // While chat is turned off, nothing is added and lineCount does not change.
        if (chatToggleButton.isDisabled()) {
            return;
        }
        // With maxLines 2: from lineCount 1, "\n" + C is appended and lineCount becomes 2. From
        // then on, "A\nB" plus C keeps only the text after the last newline, giving "B\nC", and
        // lineCount stays 2. With maxLines 1 each line replaces the text.
        int max = maxLines;
        if (1 == max) {
            chatHistoryLabel.setText(line);
        } else if (lineCount != max) {
            chatHistoryLabel.setText(chatHistoryLabel.getText() + "\n" + line);
            lineCount++;
        } else {
            line = chatHistoryLabel.getText().subSequence(chatHistoryLabel.getText().lastIndexOf("\n") + 1,
                    chatHistoryLabel.getText().length) + "\n" + line;
            chatHistoryLabel.setText(line);
        }
        chatHistoryLabel.clearActions();
        // The history shows for 60 s after the most recent line; earlier hide actions are cleared
        // first.
        chatHistoryLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(60.0F), Actions.hide()));
    }

    public void onLivesAdded(PlayerRecord player, int points) {
        // The status is cleared, the awarded points are shown, and the left player's panel and the
        // lobby's lives and account panels are refreshed with the updated record.
        clearStatus();
        game.playerPanel.showPoints(points);
        game.playerPanel.showLeftPlayer(player);
        // The gift offer is withdrawn once lives arrive, together with any pending show action.
        giftButton.clearActions();
        giftButton.setVisible(false);
        if (lobby.app.getPlayer().getLives() > 0 && !game.playerPanel.isRightSeatFree()) {
            // With the added lives, the rematch button is shown at once for 60 s if the player
            // has lives and the target is still present.
            rematchButton.addAction(Actions.sequence(Actions.show(), Actions.delay(60.0F), Actions.hide()));
        }
        lobby.profilePanel.setLivesText(player.getLives());
        lobby.accountPanel.showPlayerInfo(player);
    }

    public void showStatus(String text) {
        hideStartLabel();
        // Clearing actions cancels any hide that showTimedMessage scheduled, so this text stays
        // until clearStatus or another message replaces it.
        messageLabel.clearActions();
        messageLabel.setText(text);
        messageLabel.setVisible(true);
    }

    public void showTimedMessage(String text, int seconds) {
        hideStartLabel();
        messageLabel.clearActions();
        messageLabel.setText(text);
        // seconds becomes the float delay: showTimedMessage(text, 3) shows for 3 s, then hides.
        messageLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(seconds), Actions.hide()));
    }

    public void onGameOver(String text) {
        // If a seat is already empty, its player's exit notice is added on a new line; the right
        // seat is checked first, so at most one notice is added.
        if (game.playerPanel.isRightSeatFree()) {
            text = text + "\n" + strings.format("target_exit", game.playerPanel.getRightPlayer().getName());
        } else if (game.playerPanel.isLeftSeatFree()) {
            text = text + "\n" + strings.format("target_exit", game.playerPanel.getLeftPlayer().getName());
        }
        showStatus(text);
        // Observers only see the text; the button changes below apply to seated players.
        if (game.isObserving()) {
            return;
        }
        drawClaimButton.setDisabled(true);
        drawButton.setDisabled(true);
        setSurrenderDisabled(true);
        // With no lives the gift button appears after 3 s and stays; otherwise, with the opponent
        // still seated, the rematch button is scheduled.
        if (lobby.app.getPlayer().getLives() <= 0) {
            giftButton.addAction(Actions.sequence(Actions.delay(3.0F), Actions.show()));
        } else if (!game.playerPanel.isRightSeatFree()) {
            scheduleRematchButton();
        }
    }

    public void enableDrawButtons() {
        if (game.isObserving()) {
            return;
        }
        // Re-enabled only while fewer than 3 offers have been made.
        if (drawCount < 3) {
            drawButton.setDisabled(false);
            drawClaimButton.setDisabled(false);
        }
    }

    public void onPlayerLeft(PlayerRecord player) {
        // A departure ends any rematch offer and countdown before the seats are updated.
        hideRematchButton();
        hideRematchDialog();
        stopCountdown();
        PlayerRecord remaining;
        // The seat matching the leaver is freed, and the player in the other seat becomes
        // opponent; when both seats end up free, opponent is set to null.
        if (player.equals(game.playerPanel.getLeftPlayer())) {
            game.playerPanel.setLeftSeatFree(true);
            remaining = game.playerPanel.getRightPlayer();
        } else {
            game.playerPanel.setRightSeatFree(true);
            remaining = game.playerPanel.getLeftPlayer();
        }
        opponent = remaining;
        if (game.playerPanel.isLeftSeatFree() && game.playerPanel.isRightSeatFree()) {
            hideSitDownButton();
            opponent = null;
        }
        String text;
        // In phase 1, with both seats free and a leaver whose status is not 4, the notice replaces
        // the status. Otherwise it is appended under any current status: "White wins" becomes
        // "White wins\n" plus the notice. Other phases always replace.
        if (game.getPhase() == 1) {
            StringBuilder builder;
            if (game.playerPanel.isLeftSeatFree() && game.playerPanel.isRightSeatFree() && player.getStatus() != 4) {
                builder = new StringBuilder(strings.format("target_exit", player.getName()));
            } else {
                builder = new StringBuilder(messageLabel.getText().length > 0 ? messageLabel.getText() + "\n" : "");
                builder.append(strings.format("target_exit", player.getName()));
            }
            text = builder.toString();
        } else {
            text = strings.format("target_exit", player.getName());
        }
        showStatus(text);
        // offerSitDown then shows or hides the sit-down button from the new seat state.
        offerSitDown();
    }

    public Label getMaintenanceLabel() {
        return maintenanceLabel;
    }

    public float getLargeIconSize() {
        // Example: with scaledMargin 320 the base icon is 130, so this gives 260 and the medium size
        // gives 195.
        return lobby.scaledMargin * 130 / 320 * 2.0F;
    }

    public PlayerRecord getOpponent() {
        return opponent;
    }

    public int getState() {
        return state;
    }

    public float getMediumIconSize() {
        return lobby.scaledMargin * 130 / 320 * 1.5F;
    }

    public void hideEndButtons() {
        rematchButton.clearActions();
        rematchButton.setVisible(false);
        giftButton.clearActions();
        giftButton.setVisible(false);
        hideSitDownButton();
    }

    public boolean acceptRematch() {
        // This accepts only when the current player still has a seat and is the same player whose
        // rematch request was recorded by onRematchRequested. It returns true only if the packet
        // was sent. The rematch button relies on that result to accept a pending request instead
        // of sending a new one; once accepted, the request is no longer pending.
        if (!game.playerPanel.isRightSeatFree()
                && game.playerPanel.getRightPlayer().getName().equals(lobby.inviteDialog.getTargetName())) {
            slideOutPanel();
            // Rematch answer type 8 / subType 29 with replyCode 1 and both players; denyRematch
            // sends the same type and subType with replyCode 2 and no player fields.
            GameData data = new GameData(8);
            data.player = lobby.app.getPlayer();
            data.target = game.playerPanel.getRightPlayer();
            data.subType = 29;
            data.replyCode = 1;
            data.sessionToken = game.getPlayTableId();
            if (game.send(data)) {
                hideRematchButton();
                // Clearing the name means a second press sends a new request instead of accepting
                // the same one again.
                lobby.inviteDialog.setTargetName("");
                return true;
            }
        }
        return false;
    }

    public void hideChatHistory() {
        chatHistoryLabel.setVisible(false);
    }

    public void hideRematchButton() {
        rematchButton.clearActions();
        rematchButton.setVisible(false);
    }

    public void hideRematchDialog() {
        rematchDialog.hide();
    }

    public void slideOutPanel() {
        // Slides to x = screenWidth over 0.2 s; isPanelOpen stays true until the slide completes.
        sidePanel.addAction(Actions.moveTo(screenWidth, panelHeight, 0.2F));
    }

    public void hideSitDownButton() {
        sitDownButton.clearActions();
        sitDownButton.setVisible(false);
    }

    public void hideStartLabel() {
        startLabel.clearActions();
        startLabel.setVisible(false);
    }

    public void clearStatus() {
        messageLabel.clearActions();
        messageLabel.setText("");
        messageLabel.setVisible(false);
        // The start label is hidden as well, since it occupies the same spot as the status line.
        hideStartLabel();
    }

    public void layoutChatHistory() {
        // Three small-font lines high, wrapping, and ignoring touches so taps pass to the board.
        // With screenWidth 720 it is 432 px wide and centered at x 144.
        chatHistoryLabel.setHeight(lobby.getSmallFont().getData().lineHeight * 3.0F);
        chatHistoryLabel.setAlignment(Align.center);
        chatHistoryLabel.setAlignment(Align.bottom);
        chatHistoryLabel.setWrap(true);
        chatHistoryLabel.setWidth(screenWidth * 3 / 5.0F);
        chatHistoryLabel.setTouchable(Touchable.disabled);
        float posY = BoardView.indicatorY + BoardView.indicatorHeight + lobby.thirdSpan / 3.0F;
        // In the layout where game.isReady() is false, the history sits on the board's top edge
        // and is widened to 3/4 of the screen (540 px at 720).
        if (!game.isReady()) {
            posY = BoardView.boardY + BoardView.boardHeight;
            chatHistoryLabel.setWidth(screenWidth * 3 / 4.0F);
        }
        chatHistoryLabel.setPosition(screenWidth / 2 - chatHistoryLabel.getWidth() / 2.0F, posY);
        stage.addActor(chatHistoryLabel);
        // When game.isReady() is true only one chat line fits, so each new line replaces the
        // previous one.
        if (game.isReady()) {
            maxLines = 1;
        }
    }

    public void layoutEndButtons() {
        // All three end buttons occupy the same spot, centered on the indicator row, each
        // thirdSpan taller and 60% as wide as its default. They start hidden, and the scheduling
        // methods decide which one shows.
        rematchButton.setVisible(false);
        rematchButton.setHeight(rematchButton.getHeight() + lobby.thirdSpan);
        rematchButton.setWidth(rematchButton.getWidth() * 0.6F);
        // Listeners are attached here rather than in the constructor, so these buttons do nothing
        // until this method runs.
        rematchButton.addListener(rematchListener);
        rematchButton.setPosition(screenWidth / 2 - rematchButton.getWidth() / 2.0F,
                BoardView.indicatorY + BoardView.indicatorHeight / 2.0F - rematchButton.getHeight() / 2.0F);
        stage.addActor(rematchButton);
        giftButton.setVisible(false);
        giftButton.setHeight(giftButton.getHeight() + lobby.thirdSpan);
        giftButton.setWidth(giftButton.getWidth() * 0.6F);
        giftButton.addListener(giftListener);
        giftButton.setPosition(screenWidth / 2 - giftButton.getWidth() / 2.0F,
                BoardView.indicatorY + BoardView.indicatorHeight / 2.0F - giftButton.getHeight() / 2.0F);
        stage.addActor(giftButton);
        sitDownButton.setVisible(false);
        sitDownButton.setHeight(sitDownButton.getHeight() + lobby.thirdSpan);
        sitDownButton.setWidth(sitDownButton.getWidth() * 0.6F);
        sitDownButton.addListener(acceptSitListener);
        sitDownButton.setPosition(screenWidth / 2 - sitDownButton.getWidth() / 2.0F,
                BoardView.indicatorY + BoardView.indicatorHeight / 2.0F - sitDownButton.getHeight() / 2.0F);
        stage.addActor(sitDownButton);
    }

    public void layoutStatusLabels() {
        // The status line sits one small-font line, plus 5 px, below indicatorY. In the wide layout
        // it sits one line below boardY without the 5 px.
        float posY = BoardView.indicatorY - lobby.getSmallFont().getData().lineHeight - 5.0F;
        if (!game.isReady()) {
            posY = BoardView.boardY - lobby.getSmallFont().getData().lineHeight;
        }
        messageLabel.setWidth(screenWidth);
        messageLabel.setPosition(screenWidth / 2 - messageLabel.getWidth() / 2.0F, posY);
        messageLabel.setWrap(true);
        stage.addActor(messageLabel);
        // Starts at x = screenWidth, just off the right edge, 1.5 small-font lines below the
        // status line.
        maintenanceLabel.setPosition(screenWidth, messageLabel.getY() - lobby.getSmallFont().getData().lineHeight * 1.5F);
        stage.addActor(maintenanceLabel);
        // The start label shares the status line's y, which is why showStatus and showTimedMessage
        // hide it first.
        startLabel.setPosition(screenWidth / 2 - startLabel.getWidth() / 2.0F, posY);
        startLabel.setVisible(false);
        stage.addActor(startLabel);
    }

    public void layoutTopBar() {
        // screenWidth / 13 is integer division. For example, 720 gives 55 plus padding. The height
        // is capped at indicatorY minus one small-font line, so the bar never covers the status
        // line.
        float barHeight = screenWidth / 13 + lobby.halfSpan;
        chatToggleButton.setDisabled(Prefs.getInstance().getBoolean("offChat"));
        float height = barHeight > BoardView.indicatorY - lobby.getSmallFont().getData().lineHeight
                ? BoardView.indicatorY - lobby.getSmallFont().getData().lineHeight
                : barHeight;
        Table background = new Table();
        background.setHeight(height);
        background.setWidth(screenWidth);
        // A 1x1 black pixmap becomes a stretched background; the AlphaAction with no duration sets
        // alpha 0.3 on the first act.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        background.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        background.setPosition(0.0F, 0.0F);
        AlphaAction alpha = new AlphaAction();
        alpha.setAlpha(0.3F);
        background.addAction(alpha);
        stage.addActor(background);
        Table bar = new Table();
        stage.addActor(bar);
        bar.setHeight(background.getHeight());
        bar.setWidth(screenWidth);
        bar.align(Align.center);
        // Each cell is min(screenWidth / 4.5, bar height): at 720 that is 160, so a 70 px bar
        // gives 70 px cells.
        float buttonSize = screenWidth / 4.5F;
        float cellWidth = buttonSize > background.getHeight() ? background.getHeight() : buttonSize;
        bar.row().width(cellWidth).height(background.getHeight()).pad(0.0F, 0.0F, 0.0F, 0.0F);
        bar.add(backButton).left().expand();
        bar.add(chatToggleButton).expand().center().padLeft(10.0F).padRight(10.0F);
        bar.add(settingsButton).expand().right();
        // The bar sits at y 0 and the side panel's y is set to its height, so the panel rests on
        // the bar's edge.
        panelHeight = background.getHeight();
        backButton.addListener(backButtonListener);
        chatToggleButton.addListener(chatButtonListener);
        settingsButton.addListener(panelToggleListener);
        // The Texture holds its own uploaded pixels, so the Pixmap can be disposed here.
        pixmap.dispose();
    }

    public void layoutSidePanel(float rowHeight) {
        // Base icon size: scaledMargin 320 gives 130.
        float iconSize = this.lobby.scaledMargin * 130 / 320;
        musicButton.setSize(iconSize, iconSize);
        // Each toggle starts checked when its feature is off in preferences; the label listeners
        // below share the icon listeners, so tapping either does the same.
        musicButton.setChecked(Prefs.getInstance().getBoolean("offMusic"));
        musicButton.addListener(musicToggleListener);
        soundButton.setSize(iconSize, iconSize);
        soundButton.setChecked(Prefs.getInstance().getBoolean("offSound"));
        soundButton.addListener(soundToggleListener);
        chatButton.setSize(iconSize, iconSize);
        chatButton.setChecked(Prefs.getInstance().getBoolean("offChat"));
        chatButton.addListener(chatToggleListener);
        surrenderButton.setSize(iconSize, iconSize);
        surrenderButton.addListener(surrenderListener);
        drawButton.setSize(iconSize, iconSize);
        drawButton.addListener(drawButtonListener);
        musicLabel.addListener(musicToggleListener);
        soundLabel.addListener(soundToggleListener);
        chatLabel.addListener(chatToggleListener);
        surrenderRequestButton.addListener(surrenderListener);
        drawClaimButton.addListener(drawButtonListener);
        // Half the screen plus 2 px: 720 gives 362.
        int panelWidth = screenWidth / 2 + 2;
        sidePanel.setWidth(panelWidth);
        sidePanel.align(Align.left);
        Pixmap.Format format = Pixmap.Format.RGB565;
        Pixmap pixmap = new Pixmap(1, 1, format);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        sidePanel.setBackground(background);
        sidePanel.setTouchable(Touchable.enabled);
        AlphaAction alpha = new AlphaAction();
        alpha.setAlpha(0.8F);
        sidePanel.addAction(alpha);
        sidePanel.row().height(rowHeight).pad(lobby.halfSpan, 0.0F, lobby.thirdSpan, 0.0F);
        sidePanel.add(drawButton).size(iconSize, iconSize);
        sidePanel.add(drawClaimButton).align(Align.left);
        sidePanel.row().height(rowHeight).pad(0.0F, 0.0F, lobby.thirdSpan, 0.0F);
        sidePanel.add(surrenderButton).size(iconSize, iconSize);
        sidePanel.add(surrenderRequestButton).align(Align.left);
        sidePanel.row().height(rowHeight).pad(0.0F, 0.0F, lobby.thirdSpan, 0.0F);
        sidePanel.add(chatButton).size(iconSize, iconSize);
        sidePanel.add(chatLabel).align(Align.left);
        Pixmap dividerPixmap = new Pixmap(1, 1, format);
        dividerPixmap.setColor(Color.GRAY);
        dividerPixmap.fill();
        Image divider = new Image(new Texture(dividerPixmap));
        dividerPixmap.dispose();
        sidePanel.row().colspan(2);
        Cell dividerCell = sidePanel.add(divider);
        float width = sidePanel.getWidth();
        // The divider spans both columns, slightly wider than the panel, and is screenWidth / 480
        // px tall in integer division, so 720 gives 1 px.
        dividerCell.size(width + lobby.halfSpan + lobby.thirdSpan, screenWidth / 480).padBottom(lobby.thirdSpan);
        sidePanel.row().height(rowHeight).pad(0.0F, 0.0F, lobby.thirdSpan, 0.0F);
        sidePanel.add(musicButton).size(iconSize, iconSize);
        sidePanel.add(musicLabel).align(Align.left);
        sidePanel.row().height(rowHeight).pad(0.0F, 0.0F, lobby.halfSpan, 0.0F);
        sidePanel.add(soundButton).size(iconSize, iconSize);
        sidePanel.add(soundLabel).align(Align.left);
        // Height is rows x icon height, plus (rows + 1) half spans and two third spans: with rows
        // 6, icon 130, halfSpan 10 and thirdSpan 6 this gives 780 + 70 + 12 = 862.
        int rows = sidePanel.getRows() + 1;
        float rowsHeight = rows * musicButton.getHeight();
        sidePanel.setHeight(rowsHeight + (rows + 1) * lobby.halfSpan + lobby.thirdSpan * 2);
        // Starts just off the right edge, hidden, until panelToggleListener slides it in.
        sidePanel.setPosition(screenWidth, panelHeight);
        stage.addActor(sidePanel);
    }

    public boolean isRematchSent() {
        return rematchSent;
    }

    public boolean isPanelOpen() {
        // Open whenever x is left of screenWidth, including during a slide in either direction.
        return sidePanel.getX() < screenWidth;
    }

    public boolean isCounting() {
        return counting;
    }

    public void onSitDownCancelled() {
        // Hides the dialog and stops the countdown, then shows a notice naming the target recorded
        // in the invite dialog.
        sitDownDialog.hide();
        stopCountdown();
        showStatus(strings.format("sitdown_cancel", lobby.inviteDialog.getTargetName()));
        lobby.inviteDialog.stopOutgoingCountdown();
    }

    public void onSitDownDenied() {
        // State 3 ends the wait, the opponent's denial is shown as an alert, and the player
        // returns to observing; opponent must be set.
        setState(3);
        stopCountdown();
        game.playerPanel.clearAlert();
        game.playerPanel.alert(strings.format("sitdown_deny", opponent.getName()));
        lobby.inviteDialog.stopOutgoingCountdown();
        game.setObserving(true);
    }

    public void onSitDownRequest(GameData request) {
        clearStatus();
        // Stored for acceptSitDialogListener, which starts the game from it.
        this.pendingRequest = request;
        game.sounds.playInvite();
        sitDownLabel.setText(strings.format("sitdown_confirm", request.target.getName(),
                "" + request.target.getElo()));
        lobby.inviteDialog.setTargetName(request.target.getName());
        game.sounds.playInvite();
        sitDownDialog.show(stage);
        // 60 is not 61, so this picks the accept countdown; the count itself is still 10 s, set by
        // startCountdown. If a countdown is already running, none starts.
        startCountdown(60);
        // startCountdown names the seated opponent; the cancel notice names the requester.
        lobby.inviteDialog.setTargetName(request.target.getName());
        // The requester takes the right seat in the player panel and is highlighted.
        game.playerPanel.setRightPlayer(request.target);
        game.playerPanel.layoutNames();
        game.playerPanel.highlightPlayer(request.target);
    }

    public void denyRematch() {
        // Hides the button and forgets the recorded requester, so a later rematch press sends a
        // new request instead of accepting this one.
        rematchButton.setVisible(false);
        lobby.inviteDialog.setTargetName("");
        GameData data = new GameData(8);
        data.subType = 29;
        data.replyCode = 2;
        data.sessionToken = game.getPlayTableId();
        game.send(data);
    }

    public boolean sendRematchPacket() {
        // Rematch request type 8 / subType 28 with both players and the table id; the boolean from
        // game.send is returned as is.
        GameData data = new GameData(8);
        data.player = lobby.app.getPlayer();
        data.target = game.playerPanel.getRightPlayer();
        data.subType = 28;
        data.sessionToken = game.getPlayTableId();
        return game.send(data);
    }

    public void resetForNewGame() {
        hideEndButtons();
        hideExitDialog();
        clearStatus();
        slideOutPanel();
        // The offer count and sit-down state start over, and any outgoing invite countdown stops.
        drawCount = 0;
        lobby.inviteDialog.stopOutgoingCountdown();
        setState(1);
        rematchSent = false;
        // Draw buttons always start disabled until enableDrawButtons runs. A seated player who is
        // not in a countdown may surrender and sees the chat button; observers, or anyone in a
        // countdown, get surrender disabled and the chat button hidden.
        if (!game.isObserving() && !isCounting()) {
            drawClaimButton.setDisabled(true);
            drawButton.setDisabled(true);
            setSurrenderDisabled(false);
            chatToggleButton.setVisible(true);
        } else {
            drawClaimButton.setDisabled(true);
            drawButton.setDisabled(true);
            setSurrenderDisabled(true);
            chatToggleButton.setVisible(false);
        }
    }

    public void clearChat() {
        chatHistoryLabel.setText("");
        // Back to 1 so appendChatLine again adds lines before it starts dropping the oldest.
        lineCount = 1;
    }
}
