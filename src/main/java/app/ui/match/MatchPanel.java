/*
 * Shows the two-player header of a match screen: avatars, medals, name labels, countdown circles
 * and mm:ss clocks, plus three sliding panels (left stats, right stats, game info) and an alert
 * label. The layout methods share one Stage and depend on each other's output: setup creates the
 * circles, layoutLogo places logoButton, layoutClocks builds the time labels under it, and
 * layoutNames then reads those labels. startClock starts a background thread that ticks the side
 * to move once a second. It does this through synchronized setters, which post label text back to
 * the render thread and send a message when a clock reaches exactly zero. The turn methods switch
 * the ticking side and reset the per-move delays, while startMatch, showResult and the show
 * methods refill the labels from PlayerRecord data.
 */
package app.ui.match;

import app.auth.AuthScreen;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.chess.TimeControl;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.GameRecord;
import app.chess.ResultStats;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import app.ui.game.widgets.FriendRow;
import app.ui.game.widgets.StatsRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Align;

/**
 * State is shared between the render thread and the ticker thread: the clock fields are changed
 * under this instance's monitor, and the flags the ticker polls are volatile.
 */
public class MatchPanel {
    /**
     * leftTotal and leftDelay belong to leftPlayer and are shown in leftTimeLabel.
     * rightTotal and rightDelay belong to rightPlayer and are shown in rightTimeLabel.
     */
    private int leftTotal;
    private int rightTotal;
    private PlayerRecord rightPlayer;
    private PlayerRecord leftPlayer;
    /**
     * setSeatsFree changes only this flag, while setLeftSeatFree also recolours the left name
     * label.
     */
    private boolean leftSeatFree;
    private boolean rightSeatFree;
    /**
     * When true, per-move delays use bonusTime instead of perMoveTime for the early turns counted
     * in currentTurn.
     */
    private boolean incrementTime;
    /**
     * startClock and stopTimer write this, and runClock polls it on the ticker thread, so it is
     * volatile for cross-thread visibility.
     */
    private volatile boolean running;
    /** The thread the latest startClock() started; an older one still sleeping leaves without a tick. */
    private volatile Thread ticker;
    /**
     * Seconds allowed per move, copied from the TimeControl in setTime and used once the bonus
     * turns are over.
     */
    private int perMoveTime;
    private int rightDelay;
    private int leftDelay;
    protected CountdownCircle rightCircle;
    protected CountdownCircle leftCircle;
    /**
     * Null until layoutClocks runs. It is public, and the clock setters rewrite its text through
     * postRunnable.
     */
    public Label leftTimeLabel;
    public Label rightTimeLabel;
    /**
     * The ticker reads this each second to choose which pair of clocks to decrement. Turn methods,
     * stopTimer and stopCircles flip it from other threads.
     */
    private volatile boolean rightTurn = true;
    /**
     * Reset by setTime and pre-incremented by each turn method. It is compared against 6 to end
     * the bonus phase.
     */
    private int currentTurn = 0;
    /**
     * Attached to alertLabel in layoutAlert.
     */
    public final InputListener alertListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Touches are accepted only while the invite dialog is in state 1. Otherwise
            // touchUp never runs.
            return lobby.inviteDialog.getState() == 1;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The message panel is asked to exit before the lobby switches tabs.
            gameScreen.messagePanel.requestExit();
            Array<Button> buttons = lobby.tabGroup.getButtons();
            // Integer.parseInt of the literal gives index 11, so the tab group must hold at least
            // twelve buttons or Array.get throws. The same string then selects the tab by id.
            buttons.get(Integer.parseInt("11")).setChecked(true);
            lobby.selectTab("11");
        }
    };
    /**
     * Attached to rightAvatar and rightNameLabel in setup. Each tap toggles rightPanel between its
     * resting spot just past the right edge and a spot flush with the right edge, both
     * top-aligned.
     */
    private InputListener rightPanelListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returning true is what makes scene2d deliver the matching touchUp.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Any open message panel slides out first, so only one overlay is shown at a time.
            gameScreen.messagePanel.slideOutPanel();
            // It is made visible because resetPanels hides the panels, and an off-screen slide
            // would otherwise stay invisible.
            rightPanel.setVisible(true);
            // An x below the screen width means the panel is at least partly on screen, so it
            // slides out to x = width. Otherwise it slides in to width minus its own width.
            if (rightPanel.getX() < width) {
                rightPanel.addAction(Actions.moveTo(width, height - rightPanel.getHeight(), 0.2F));
            } else {
                rightPanel.addAction(Actions.moveTo(width - rightPanel.getWidth(), height - rightPanel.getHeight(), 0.2F));
            }
        }
    };
    /**
     * Left counterpart of rightPanelListener, attached to leftAvatar and leftNameLabel. The left
     * panel rests at x = -panelWidth and shows at x = 0.
     */
    private InputListener leftPanelListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.slideOutPanel();
            leftPanel.setVisible(true);
            // An x of 0 or more counts as shown. Example: panel width 360 at x 0 slides to -360;
            // at x -360 it slides back to 0.
            if (leftPanel.getX() >= 0.0F) {
                leftPanel.addAction(Actions.moveTo(-leftPanel.getWidth(), height - leftPanel.getHeight(), 0.2F));
            } else {
                leftPanel.addAction(Actions.moveTo(0.0F, height - leftPanel.getHeight(), 0.2F));
            }
        }
    };
    /**
     * One instance serves the add-friend buttons of both FriendRows. The button's name, set by the
     * show methods, identifies the player.
     */
    private InputListener addFriendListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            PlayerRecord card;
            // The name of the add-friend button the listener sits on (not of its inner label) is
            // matched against the right player's name to pick the player. Any other name is taken as the
            // left player.
            if (rightPlayer.getName().equals(event.getListenerActor().getName())) {
                card = rightPlayer;
            } else {
                card = leftPlayer;
            }

            // A request for the app's own player is dropped without sending anything.
            if (lobby.app.getPlayer().equals(card)) {
                return;
            }

            // Builds a type-12, subtype-18 GameData from the app's current player to the chosen
            // card.
            GameData gameData = new GameData(12);
            gameData.subType = 18;
            gameData.player = lobby.app.getPlayer();
            gameData.target = card;
            // The button is hidden only when sendMessage returns true, so a failed send leaves it
            // visible.
            if (lobby.app.sendMessage(gameData)) {
                event.getListenerActor().setVisible(false);
            }
        }
    };
    /**
     * Attached to logoButton, both time labels and the hourglass. A tap either closes the other
     * overlays or toggles the info panel.
     */
    private InputListener infoPanelListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // When the left panel is hidden (x < 0), the right panel is hidden (x >= width) and
            // the message panel is closed, the touch is claimed and touchUp toggles infoPanel.
            if (!(leftPanel.getX() >= 0.0F) && !(rightPanel.getX() < width) && !gameScreen.messagePanel.isPanelOpen()) {
                return true;
            }
            // Otherwise the tap only closes everything, and returning false means touchUp is never
            // called for it.
            hidePanels();
            gameScreen.messagePanel.slideOutPanel();
            return false;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.slideOutPanel();
            infoPanel.setVisible(true);
            // A y below the screen height means the panel hangs into view, so it slides up to y =
            // height. Otherwise it drops to sit flush with the top edge.
            if (infoPanel.getY() < height) {
                infoPanel.addAction(Actions.moveTo(0.0F, height, 0.2F));
            } else {
                infoPanel.addAction(Actions.moveTo(0.0F, height - infoPanel.getHeight(), 0.2F));
            }
        }
    };
    private final Stage stage;
    private final BaseGameScreen gameScreen;
    private final LobbyScreen lobby;
    private final I18NBundle bundle;
    /**
     * Screen width and height are captured once at construction, and all layout below is computed
     * from these fixed values.
     */
    private final int width;
    private final int height;
    /**
     * Bonus seconds per move, read once from the app settings. setTime and the turn methods use it
     * in place of perMoveTime during the early turns.
     */
    private final int bonusTime;
    private final ImageButton logoButton;
    protected final Label rightNameLabel;
    protected final Label leftNameLabel;
    protected final Label pointsLabel;
    private final Label alertLabel;
    private final Image leftAvatar;
    private final Image rightAvatar;
    protected final Table rightPanel;
    protected final Table leftPanel;
    protected final Table infoPanel;
    private final FriendRow leftRow;
    private final FriendRow rightRow;
    private final StatsRow infoRow;
    protected final Table status;
    protected final Table lifeRow;
    protected final Table addFriendRow;
    private final Image leftMedal;
    private final Image rightMedal;
    private final Image hourglass;

    /**
     * Only creates actors. Nothing is added to the stage until setup and the layout and build
     * methods run. gameScreen.host and its app, settings, fonts and texture arrays must already be
     * available.
     */
    public MatchPanel(BaseGameScreen gameScreen, Stage stage) {
        this.stage = stage;
        this.gameScreen = gameScreen;
        this.lobby = gameScreen.host;
        this.bundle = this.lobby.bundle;
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
        this.bonusTime = this.lobby.app.getSettings().getBonusTime();
        this.logoButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "logo"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "logo_checked"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "logo"), this.lobby.authScreen.isScaled());
        // The two blank lines give each name label a two-line height before a name is set.
        // layoutNames relies on this height.
        this.rightNameLabel = UiFactory.createWrappedLabel(" \n ", this.lobby.getFont(), true);
        this.leftNameLabel = UiFactory.createWrappedLabel(" \n ", this.lobby.getFont(), true);
        // The "+1" text is only initial content. showPoints replaces it before showing the label,
        // and setup hides it.
        this.pointsLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "+1", this.lobby.getTitleFont());
        this.alertLabel = UiFactory.createLabel("", this.lobby.getSmallFont(), Align.center);
        // The avatars start as user textures 1 and 2. The show methods later pick between them
        // using gameScreen.isFirstPlayer().
        this.leftAvatar = UiFactory.createImage(this.lobby.userTextures[1], false);
        this.rightAvatar = UiFactory.createImage(this.lobby.userTextures[2], false);
        this.rightPanel = new Table();
        this.leftPanel = new Table();
        this.infoPanel = new Table();
        // The two rows get mirrored alignment arguments, one per side of the screen.
        this.leftRow = new FriendRow(this.lobby, this.addFriendListener, Align.left, Align.right);
        this.rightRow = new FriendRow(this.lobby, this.addFriendListener, Align.right, Align.left);
        this.infoRow = new StatsRow(this.lobby);
        this.status = new Table();
        this.lifeRow = new Table();
        this.addFriendRow = new Table();
        // Both medals start on texture 0 until the show methods set the players' medal levels.
        this.leftMedal = UiFactory.createImage(this.lobby.medalTextures[0], false);
        this.rightMedal = UiFactory.createImage(this.lobby.medalTextures[0], false);
        this.hourglass = UiFactory.createImage(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "hourglass"), this.lobby.isScaled());
    }

    // Counts down the clocks of the player whose turn it is, once per second, while running.
    private void runClock() {
        // Whichever side is to move has its clocks ticked. When side 1 is to move on the board,
        // the left side (leftCircle, rightTurn false) starts; otherwise the right side (rightCircle) does.
        CountdownCircle circle;
        // The starting side is read from the board each time a ticker thread starts, not carried
        // over from rightTurn.
        if (this.gameScreen.getBoard().getSideToMove() == 1) {
            this.rightTurn = false;
            circle = this.leftCircle;
        } else {
            this.rightTurn = true;
            circle = this.rightCircle;
        }
        // circle.start is posted, so it runs on the render thread rather than on this ticker
        // thread.
        Gdx.app.postRunnable(circle::start);

        // This loop runs on the thread started by startClock(), wakes once a second, and exits within a
        // second of stopTimer() clearing running, without a further tick. Both circles are stopped
        // once it ends, unless a newer startClock() thread took over (that one ticks and stops them).
        while (this.running) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt zeroes both totals directly, bypassing the setters, so no expiry
                // message is sent and no label is updated. The loop then continues.
                this.leftTotal = 0;
                this.rightTotal = 0;
            }
            // Example: stopTimer at 0.3 s and startClock at 0.5 s. At 1.0 s this older thread
            // finds ticker replaced and returns without ticking or stopping the circles, and the
            // new thread ticks at 1.5 s.
            if (this.ticker != Thread.currentThread()) {
                return;
            }
            // A stop with no restart ends up here. break skips the tick and falls through to
            // stopping both circles.
            if (!this.running) {
                break;
            }

            // rightTurn true ticks the right per-move delay and total (rightTotal); false
            // ticks the left ones (leftDelay, leftTotal). Relative mode subtracts one
            // from the current value.
            if (this.rightTurn) {
                // Example: rightDelay 3 and rightTotal 120 become 2 and 119, and the right label
                // is posted as 01:59.
                this.setRightDelay(-1, false);
                this.setRightTotal(-1, false);
            } else {
                this.setLeftDelay(-1, false);
                this.setLeftTotal(-1, false);
            }
        }

        // Posted, so the circles are stopped on the render thread after the loop ends.
        Gdx.app.postRunnable(() -> {
        this.leftCircle.stop();
        this.rightCircle.stop();
        });
    }

    /**
     * Synchronized so the one-second tick and setTotalTime cannot interleave their read-add-write.
     * With absolute false, seconds is a delta added to the current value. The expiry message fires
     * only when the result is exactly 0, so a clock counting past zero reports once.
     */
    private synchronized void setRightDelay(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.rightDelay;
        }
        this.rightDelay = seconds;
        // An absolute set to 0 also sends. Example: setMoveDelay with timeLeft 0 reports code 35
        // at once, and a later tick to -1 sends nothing more.
        if (seconds == 0) {
            this.sendMessage(35, this.rightPlayer);
        }
    }

    /**
     * Same rule as setRightDelay, but for the right total clock. The label is only rewritten for
     * values of 0 or more, so after expiry it keeps showing 00:00 while the field goes negative.
     */
    private synchronized void setRightTotal(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.rightTotal;
        }
        this.rightTotal = seconds;
        if (seconds == 0) {
            this.sendMessage(36, this.rightPlayer);
        }

        // The value is copied into a local so the posted lambda shows the total as of this call,
        // not whatever the field holds when the render thread runs it.
        int value = this.rightTotal;
        if (value >= 0) {
            // Example: 59 seconds is posted as 00:59.
            Gdx.app.postRunnable(() -> this.rightTimeLabel.setText(this.formatClock(value)));
        }
    }

    /**
     * Left counterpart of setRightDelay. A result of exactly 0 sends code 35 for leftPlayer.
     */
    private synchronized void setLeftDelay(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.leftDelay;
        }
        this.leftDelay = seconds;
        if (seconds == 0) {
            this.sendMessage(35, this.leftPlayer);
        }
    }

    /**
     * Left counterpart of setRightTotal. A result of exactly 0 sends code 36 and the
     * label stops at 00:00.
     */
    private synchronized void setLeftTotal(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.leftTotal;
        }
        this.leftTotal = seconds;
        if (seconds == 0) {
            this.sendMessage(36, this.leftPlayer);
        }

        int value = this.leftTotal;
        if (value >= 0) {
            Gdx.app.postRunnable(() -> this.leftTimeLabel.setText(this.formatClock(value)));
        }
    }

    /**
     * While observing this returns without sending anything. The type is 35 from the per-move
     * setters and 36 from the total-clock setters.
     */
    private void sendMessage(int type, PlayerRecord player) {
        // Only a seated player's client reports expiries.
        if (this.gameScreen.isObserving()) {
            return;
        }
        // A type-13 GameData carries the subtype passed in (35 or 36) and the game id from
        // gameScreen.getGameDataId().
        GameData gameData = new GameData(13);
        gameData.subType = type;
        gameData.sessionKey = this.gameScreen.getGameDataId();
        gameData.player = player;
        // The target is rightPlayer for both sides' clocks, while player names whose clock ran
        // out.
        gameData.target = this.getRightPlayer();
        this.lobby.app.sendMessage(gameData);
    }

    /**
     * Fills the info panel's two names and the three time settings, each formatted by
     * profilePanel.formatTime. The accumulation time appears only here and is not used by the
     * clocks.
     */
    private void showGameInfo(int totalTime, int perTime, int accumulationTime) {
        this.infoRow.getLeftNameLabel().setText(this.leftPlayer.getName());
        this.infoRow.getRightNameLabel().setText(this.rightPlayer.getName());
        this.infoRow.getTotalTimeLabel().setText(this.lobby.profilePanel.formatTime(totalTime));
        this.infoRow.getPerTimeLabel().setText(this.lobby.profilePanel.formatTime(perTime));
        this.infoRow.getAccumulationLabel().setText(this.lobby.profilePanel.formatTime(accumulationTime));
    }

    /**
     * Integer division splits the seconds into minutes and remainder. Example: 125 gives 02:05,
     * and 6000 gives 100:00, which matches the width of the 000:00 placeholder in layoutClocks.
     */
    private String formatClock(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", rest);
    }

    /**
     * Builds the left stats table on a five-column grid: spacer, caption, colon, value, spacer.
     * The panel is parked just past the left edge until a listener slides it in.
     */
    public void buildLeftPanel() {
        // width / 2 is integer division before the float conversion. Example: width 1081 gives
        // 540.
        float panelWidth = this.width / 2;
        this.leftPanel.setWidth(panelWidth);
        this.leftPanel.align(Align.topLeft);
        // A 1x1 black pixmap is turned into a Texture stretched as the background. The pixmap can
        // then be disposed because the Texture holds its own copy.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.leftPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.leftPanel.setTouchable(Touchable.enabled);
        // An AlphaAction with no duration sets alpha to 0.8 on the panel's next act, not at once.
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.leftPanel.addAction(alphaAction);
        this.leftPanel.row().pad(this.lobby.halfSpan, 0.0F, this.lobby.thirdSpan, 0.0F);
        float narrowWidth = 0.1F * panelWidth;
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(this.leftRow.getTitleLabel()).colspan(4).left().width(0.9F * panelWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        float labelWidth = 0.3F * panelWidth;
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("elo"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        float valueWidth = 0.4F * panelWidth;
        this.leftPanel.add(this.leftRow.getEloLabel()).width(valueWidth).right();
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("level"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.leftPanel.add(this.leftRow.getMedalLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_win"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.leftPanel.add(this.leftRow.getWinsLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_lose"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.leftPanel.add(this.leftRow.getLossesLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_draw"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.leftPanel.add(this.leftRow.getDrawsLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row();
        // The status cell spans all five columns. showLeftPlayer fills it with either lifeRow or
        // addFriendRow.
        this.leftPanel.add(this.status).colspan(5).width(panelWidth);
        // lifeRow and addFriendRow are built here but not added to the panel. showLeftPlayer swaps
        // one of them into status.
        this.lifeRow.row().pad(0.0F, 0.0F, this.lobby.halfSpan, 0.0F);
        this.lifeRow.add().width(narrowWidth);
        this.lifeRow.add(UiFactory.createLabel(this.bundle.get("life"), this.lobby.getSmallFont(), Align.left)).width(labelWidth);
        this.lifeRow.add().width(narrowWidth);
        this.lifeRow.add(this.leftRow.getLivesLabel()).width(valueWidth);
        this.lifeRow.add().width(narrowWidth);
        this.addFriendRow.row().pad(0.0F, 0.0F, this.lobby.halfSpan, 0.0F);
        this.addFriendRow.add().width(narrowWidth);
        this.addFriendRow.add(this.leftRow.getAddFriendButton()).colspan(3).width(panelWidth * 0.8F);
        this.addFriendRow.add().width(narrowWidth);
        // With getRows() returning n, the height is (n+1)·lineHeight + (n+1)·thirdSpan +
        // 2·halfSpan. Example: n = 7, lineHeight 20, thirdSpan 10 and halfSpan 15 give 270.
        int rows = this.leftPanel.getRows() + 1;
        this.leftPanel.setHeight(rows * this.lobby.getSmallFont().getData().lineHeight + rows * this.lobby.thirdSpan + this.lobby.halfSpan * 2);
        // The panel is top-aligned, with its right edge at x = 0, so it starts fully off screen.
        this.leftPanel.setPosition(-this.leftPanel.getWidth(), this.height - this.leftPanel.getHeight());
        this.stage.addActor(this.leftPanel);
    }

    public boolean isLeftSeatFree() {
        return this.leftSeatFree;
    }

    public boolean isRightSeatFree() {
        return this.rightSeatFree;
    }

    /**
     * player is dereferenced, so it must be non-null. Any player not equal to leftPlayer
     * highlights the right name.
     */
    public void highlightPlayer(PlayerRecord player) {
        (player.equals(this.leftPlayer) ? this.leftNameLabel : this.rightNameLabel).getStyle().fontColor = AuthScreen.HIGHLIGHT_COLOR;
    }

    /**
     * The per-move delay is set absolutely and is applied to the right player only when packet.player
     * equals it.
     */
    public void setMoveDelay(GameData packet) {
        // Example: a packet for rightPlayer with timeLeft 25 sets rightDelay to 25 whatever its
        // earlier value. Any other player, including null, goes to the left side.
        boolean isRight = this.getRightPlayer().equals(packet.player);
        int seconds = packet.timeLeft;
        if (isRight) {
            this.setRightDelay(seconds, true);
        } else {
            this.setLeftDelay(seconds, true);
        }
    }

    /**
     * Any exception is swallowed. With a null rightPlayer the NullPointerException is caught and
     * neither clock changes.
     */
    public void setTotalTime(PlayerRecord player, int seconds) {
        try {
            if (this.getRightPlayer().equals(player)) {
                this.setRightTotal(seconds, true);
            } else {
                this.setLeftTotal(seconds, true);
            }
        } catch (Exception e) {}
    }

    /**
     * Runs on the caller's thread, unlike the posted stops in runClock. rightTurn is set to true,
     * so a ticker that is still running would next decrement the right clocks.
     */
    public void stopCircles() {
        this.rightTurn = true;
        this.leftCircle.stop();
        this.rightCircle.stop();
    }

    /**
     * Flags only. The name label colours are left as they are.
     */
    public void setSeatsFree(boolean leftSeatFree, boolean rightSeatFree) {
        this.leftSeatFree = leftSeatFree;
        this.rightSeatFree = rightSeatFree;
    }

    /**
     * A free left seat greys the left name label, while setRightSeatFree greys the right one.
     */
    public void setLeftSeatFree(boolean leftSeatFree) {
        // The label's style fontColor is set directly, so the change shows on the next draw
        // without resetting the text.
        this.leftSeatFree = leftSeatFree;
        this.leftNameLabel.getStyle().fontColor = leftSeatFree ? Color.GRAY : AuthScreen.PANEL_COLOR;
    }

    public void setLeftPlayer(PlayerRecord leftPlayer) {
        this.leftPlayer = leftPlayer;
    }

    public void setRightSeatFree(boolean rightSeatFree) {
        this.rightSeatFree = rightSeatFree;
        this.rightNameLabel.getStyle().fontColor = rightSeatFree ? Color.GRAY : AuthScreen.PANEL_COLOR;
    }

    public void setRightPlayer(PlayerRecord rightPlayer) {
        this.rightPlayer = rightPlayer;
    }

    /**
     * Both leftPlayer and rightPlayer must be set before this call. It writes the scores, then
     * refills labels, names and clocks from the time control, slides all panels out and clears any
     * alert.
     */
    public void startMatch(GameRecord info) {
        ResultStats stats = info.getStats();
        this.setScoreText(stats.formatScore(this.leftPlayer.getName()), stats.formatScore(this.rightPlayer.getName()));
        this.applyTimeSettings(info.getTimeControl());
        this.hidePanels();
        this.clearAlert();
    }

    /**
     * With running false, the ticker exits within a second and then stops both circles.
     */
    public void stopTimer() {
        this.running = false;
        this.rightTurn = false;
    }

    /**
     * The left name is centred under leftAvatar, then clamped so it starts no further left than
     * leftMedal. It is also cut short so it ends 2 px before leftTimeLabel.
     */
    public void layoutNames() {
        // Name layout needs leftTimeLabel and rightTimeLabel from layoutClocks, the avatars and
        // medals positioned, and both players set.
        this.leftNameLabel.setText(this.leftPlayer.getName());
        GlyphLayout layout = new GlyphLayout();
        layout.setText(this.lobby.getFont(), this.leftNameLabel.getText());
        float leftX = this.leftAvatar.getX() + this.leftAvatar.getWidth() / 2.0F - layout.width / 2.0F;
        // The y sits just under the avatar row. Example: height 1280, avatar width 90, thirdSpan
        // 12, label height 40 gives 1280 - 99 - 6 - 40 = 1135.
        float labelY = this.height - this.leftAvatar.getWidth() * 1.1F - this.lobby.thirdSpan / 2 - this.leftNameLabel.getHeight();
        if (leftX < this.leftMedal.getX()) {
            leftX = this.leftMedal.getX();
        }

        // Example: leftTimeLabel at x 300, leftX 100 and text width 250 overrun 298, so the label
        // width becomes 198.
        if (layout.width + leftX > this.leftTimeLabel.getX() - 2.0F) {
            this.leftNameLabel.setWidth(this.leftTimeLabel.getX() - leftX - 2.0F);
        } else {
            this.leftNameLabel.setWidth(layout.width);
        }

        this.rightNameLabel.setText(this.rightPlayer.getName());
        // The right name label is greyed as a free seat whenever names are laid out.
        this.setRightSeatFree(true);
        layout.setText(this.lobby.getFont(), this.rightNameLabel.getText());
        float rightX = this.rightAvatar.getX() + this.rightAvatar.getWidth() / 2.0F - layout.width / 2.0F;
        // When centring would push the right name off the right edge, it is right-aligned to end
        // half an rightMedal width from the edge.
        if (layout.width + rightX > this.width) {
            // Example: width 720, medal width 40 and text width 150 put rightX at 550.
            rightX = this.width - this.rightMedal.getWidth() / 2.0F - layout.width;
            this.rightNameLabel.setAlignment(Align.right);
        } else {
            this.rightNameLabel.setAlignment(Align.center);
        }

        // When the right name overlaps rightTimeLabel plus a 2 px gap, its width shrinks by the overlap
        // and it is re-anchored to the right.
        if (this.rightTimeLabel.getX() + this.rightTimeLabel.getWidth() + 2.0F > rightX) {
            this.rightNameLabel.setWidth(layout.width - (this.rightTimeLabel.getX() + this.rightTimeLabel.getWidth() + 2.0F - rightX));
            rightX = this.width - this.rightMedal.getWidth() / 2.0F - this.rightNameLabel.getWidth();
        } else {
            this.rightNameLabel.setWidth(layout.width);
        }

        // Both labels jump to a spot thirdSpan below the target, and the moveTo calls below slide
        // them up into place.
        this.rightNameLabel.setPosition(rightX, labelY - this.lobby.thirdSpan);
        this.leftNameLabel.setPosition(leftX, labelY - this.lobby.thirdSpan);
        // freeY is the lowest top the labels could reach under the avatars, ignoring thirdSpan. It
        // is compared with the top of the board indicator.
        float freeY = this.height - this.leftAvatar.getWidth() * 1.1F - this.leftNameLabel.getHeight();
        float leftOffset = 0.0F;
        float rightOffset;
        // Keep the names clear of the board indicator when there is not enough room above it.
        if (this.gameScreen.isReady() && freeY < BoardView.indicatorY + BoardView.indicatorHeight) {
            // The labels are then pinned to the indicator's top and nudged down by half a
            // thirdSpan.
            labelY = BoardView.indicatorHeight + BoardView.indicatorY;
            leftOffset = this.lobby.thirdSpan / 2;
            rightOffset = this.lobby.thirdSpan / 2;
        } else {
            rightOffset = 0.0F;
        }

        // The slide takes 0.3 s from the position set just above.
        UiFactory.moveTo(this.leftNameLabel, leftX, labelY - leftOffset, 0.3F);
        UiFactory.moveTo(this.rightNameLabel, rightX, labelY - rightOffset, 0.3F);
    }

    /**
     * Both totals start equal. incrementTime and perMoveTime come from the settings, and currentTurn
     * restarts at the given turn. Before turn 6, with increment on and perMoveTime above the session
     * bonus, both per-move delays start at the bonus instead. Example: bonus 10, perMoveTime 30, turn 0
     * gives 10; with increment off it gives 30.
     */
    public void setTime(TimeControl settings, int turn) {
        this.rightTotal = this.leftTotal = settings.getTotalTime();
        this.perMoveTime = settings.getPerTime();
        this.incrementTime = settings.isIncrementTime();
        // These two labels are set directly on the caller's thread, unlike the posted updates in
        // the setters.
        this.leftTimeLabel.setText(this.formatClock(this.leftTotal));
        this.rightTimeLabel.setText(this.formatClock(this.rightTotal));
        this.currentTurn = turn;
        if (this.incrementTime && this.perMoveTime > this.bonusTime && turn < 6) {
            this.rightDelay = this.bonusTime;
            this.leftDelay = this.bonusTime;
        } else {
            this.leftDelay = this.rightDelay = this.perMoveTime;
        }

        // rightDelay equals leftDelay at this point, so both circles get the same duration.
        this.leftCircle.setDuration(this.rightDelay);
        this.rightCircle.setDuration(this.rightDelay);
    }

    /**
     * showRightPlayer runs first because showLeftPlayer reads the right add-friend button's
     * visibility for its friend limit. Names are laid out after the labels are filled, and the
     * clocks restart at turn 0.
     */
    public void applyTimeSettings(TimeControl settings) {
        this.showRightPlayer(this.rightPlayer);
        this.showLeftPlayer(this.leftPlayer);
        this.showGameInfo(settings.getTotalTime(), settings.getPerTime(), settings.getAccumulationTime());
        this.layoutNames();
        this.setTime(settings, 0);
    }

    public void showLeftPlayer(PlayerRecord player) {
        this.leftRow.getTitleLabel().setText(player.getName());
        this.leftRow.getEloLabel().setText("" + player.getElo());
        this.leftRow.getMedalLabel().setText("" + player.getMedal());
        this.leftRow.getWinsLabel().setText("" + player.getWins());
        this.leftRow.getLossesLabel().setText("" + player.getLosses());
        this.leftRow.getDrawsLabel().setText("" + player.getDraws());
        // The button's name is what addFriendListener matches against rightPlayer's name.
        this.leftRow.getAddFriendButton().setName("" + player.getName());
        // status holds exactly one row: addFriendRow while observing, lifeRow otherwise.
        this.status.clear();
        if (this.gameScreen.isObserving()) {
            // The friend limit drops from 30 to 29 while the right add-friend button is showing.
            // The left one is offered only when rightPlayer is set, the player is not the current
            // card, and the player is not already a friend.
            int limit = this.rightRow.getAddFriendButton().isVisible() ? 29 : 30;
            // Example: 29 friends with the right button showing gives limit 29, and 29 < 29 fails,
            // so the left button is hidden.
            this.leftRow.getAddFriendButton().setVisible(this.rightPlayer != null && this.lobby.app.getPlayer() != player && this.lobby.friendListPanel.getFriends().size() < limit && !this.lobby.friendListPanel.getFriends().contains(player));
            this.status.add(this.addFriendRow);
        } else {
            // Lives are shown only to a seated player, in the lifeRow that is placed in status.
            this.leftRow.getLivesLabel().setText("" + player.getLives());
            this.status.add(this.lifeRow);
        }

        // The medal level (getMedal, 0-5) indexes medalTextures directly; getElo is the Elo.
        this.rightMedal.setDrawable(new TextureRegionDrawable(new TextureRegion(this.lobby.medalTextures[this.rightPlayer.getMedal()])));
        // If this client is the first player, the left avatar gets user texture 1, otherwise 2.
        // showRightPlayer gives the right avatar the other one.
        this.leftAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(this.lobby.userTextures[!this.gameScreen.isFirstPlayer() ? 2 : 1])));
    }

    public void showRightPlayer(PlayerRecord player) {
        // A null player leaves the previous labels in place and hides the add-friend label.
        // leftPlayer must still be set for the medal below.
        if (player != null) {
            // The medal level is used directly as an index into medalTextures, so it must lie
            // within that array.
            int level = player.getMedal();
            this.rightMedal.setDrawable(new TextureRegionDrawable(new TextureRegion(this.lobby.medalTextures[level])));
            this.rightRow.getTitleLabel().setText(player.getName());
            this.rightRow.getEloLabel().setText("" + player.getElo());
            this.rightRow.getMedalLabel().setText("" + level);
            this.rightRow.getWinsLabel().setText("" + player.getWins());
            this.rightRow.getLossesLabel().setText("" + player.getLosses());
            this.rightRow.getDrawsLabel().setText("" + player.getDraws());
            this.rightRow.getAddFriendButton().setName("" + player.getName());
        }

        // The button is hidden for a null player, for the same object as leftPlayer, at 30 or more
        // friends, or for a current friend.
        this.rightRow.getAddFriendButton().setVisible(player != null && player != this.leftPlayer && this.lobby.friendListPanel.getFriends().size() < 30 && !this.lobby.friendListPanel.getFriends().contains(player));
        // leftMedal is refreshed from leftPlayer on every call, whatever the argument.
        this.leftMedal.setDrawable(new TextureRegionDrawable(new TextureRegion(this.lobby.medalTextures[this.leftPlayer.getMedal()])));
        this.rightAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(this.lobby.userTextures[this.gameScreen.isFirstPlayer() ? 2 : 1])));
    }

    public void setScoreText(String leftScore, String rightScore) {
        this.infoRow.getLeftScoreLabel().setText(leftScore);
        this.infoRow.getRightScoreLabel().setText(rightScore);
    }

    /**
     * Zero shows nothing and plays no sound.
     */
    public void showPoints(int points) {
        if (points == 0) {
            return;
        }

        // Example: 5 shows +5, and -3 shows -3. The sound plays for both signs.
        this.pointsLabel.setText(points > 0 ? "+" + points : points + "");
        // The label floats from one circle size to the right of leftCircle, at the circle's y.
        UiFactory.showFloatingLabel(this.pointsLabel, this.leftCircle.getX() + this.lobby.circleSize, this.leftCircle.getY(), this.lobby.circleSize / 2);
        this.gameScreen.sounds.playIncrease();
    }

    public void setViewCount(int count) {
        this.infoRow.getViewCountLabel().setText("" + count);
    }

    /**
     * currentTurn is incremented before the test, so after setTime(settings, 0) turns 1 to 5 use
     * the bonus duration and turn 6 onward uses perMoveTime. Only the else branch resets the circles'
     * durations.
     */
    public void startRightTurn() {
        // Example: incrementTime on and setTime(settings, 4). The next turn call reaches 5 and
        // uses the bonus, and the one after reaches 6 and uses perMoveTime.
        int turn = ++this.currentTurn;
        if (this.incrementTime && turn < 6) {
            this.leftDelay = this.rightDelay = this.bonusTime;
        } else {
            // In this branch the circle durations are reset to perMoveTime along with both delays.
            int value = this.perMoveTime;
            this.rightDelay = value;
            this.leftDelay = value;
            this.leftCircle.setDuration(value);
            this.rightCircle.setDuration(this.perMoveTime);
        }

        // rightCircle belongs to the right side (it is built around rightAvatar in setup), so this runs the
        // right clocks and stops leftCircle.
        this.rightTurn = true;
        // The circles are switched directly on the caller's thread.
        this.leftCircle.stop();
        this.rightCircle.start();
    }

    /**
     * Left counterpart of startRightTurn. It shares the same currentTurn counter, so alternating
     * calls count every move.
     */
    public void startLeftTurn() {
        int turn = ++this.currentTurn;
        if (this.incrementTime && turn < 6) {
            this.leftDelay = this.rightDelay = this.bonusTime;
        } else {
            int value = this.perMoveTime;
            this.rightDelay = value;
            this.leftDelay = value;
            this.leftCircle.setDuration(value);
            this.rightCircle.setDuration(this.perMoveTime);
        }

        // leftCircle belongs to the left side (built around leftAvatar), so the tick now counts down
        // the left clocks.
        this.rightTurn = false;
        // With rightTurn false, the ticker's next wake decrements leftDelay and leftTotal.
        this.rightCircle.stop();
        this.leftCircle.start();
    }

    /**
     * A call while running does nothing, so only one ticker counts at a time once stopTimer has
     * been called.
     */
    public void startClock() {
        if (this.running) {
            return;
        }
        // running is set before the thread starts, so runClock's loop sees true on its first
        // check. The ticker field is replaced so any older thread retires at its next wake.
        this.running = true;
        (this.ticker = new Thread(() -> this.runClock())).start();
    }

    /**
     * The alert stays visible until clearAlert or another alert. clearActions cancels a timed hide
     * left by the two-argument version.
     */
    public void alert(String text) {
        this.gameScreen.messagePanel.clearStatus();
        this.alertLabel.clearActions();
        this.alertLabel.setText(text);
        this.alertLabel.setVisible(true);
    }

    /**
     * The label is shown, waits the given seconds and then hides. Unlike the other overload, it
     * leaves the message panel status alone.
     */
    public void alert(String text, int seconds) {
        this.alertLabel.clearActions();
        this.alertLabel.setText(text);
        this.alertLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(seconds), Actions.hide()));
    }

    /**
     * Whichever argument equals the current left player stays on the left, so the sides do not swap
     * on screen.
     */
    public void showResult(ResultStats stats, PlayerRecord first, PlayerRecord second) {
        // The match is found with equals, but the passed objects replace the stored ones so their
        // updated stats are displayed.
        if (first.equals(this.leftPlayer)) {
            this.leftPlayer = first;
            this.rightPlayer = second;
        } else {
            this.leftPlayer = second;
            this.rightPlayer = first;
        }

        this.setScoreText(stats.formatScore(this.leftPlayer.getName()), stats.formatScore(this.rightPlayer.getName()));
        this.showLeftPlayer(this.leftPlayer);
        this.showRightPlayer(this.rightPlayer);
        // The ticker is stopped after the result is shown. The circles stop when the thread wakes
        // and exits.
        this.stopTimer();
        // When not observing, the left player becomes the app's current card.
        if (!this.gameScreen.isObserving()) {
            this.lobby.app.setPlayer(this.leftPlayer);
        }

        // The friend list receives the refreshed rightPlayer record.
        this.lobby.friendListPanel.updateFriend(this.rightPlayer);
    }

    public PlayerRecord getLeftPlayer() {
        return this.leftPlayer;
    }

    public PlayerRecord getRightPlayer() {
        return this.rightPlayer;
    }

    public CountdownCircle getRightCircle() {
        return this.rightCircle;
    }

    public CountdownCircle getLeftCircle() {
        return this.leftCircle;
    }

    /**
     * All three panels slide to their off-screen resting spots over 0.2 s but keep their
     * visibility flags.
     */
    public void hidePanels() {
        this.rightPanel.addAction(Actions.moveTo(this.width, this.height - this.rightPanel.getHeight(), 0.2F));
        this.leftPanel.addAction(Actions.moveTo(-this.leftPanel.getWidth(), this.height - this.leftPanel.getHeight(), 0.2F));
        this.infoPanel.addAction(Actions.moveTo(0.0F, this.height, 0.2F));
    }

    /**
     * Unlike hidePanels, this jumps at once and hides the panels, so their listeners must make
     * them visible again.
     */
    public void resetPanels() {
        this.rightPanel.setVisible(false);
        this.leftPanel.setVisible(false);
        this.infoPanel.setVisible(false);
        this.rightPanel.setPosition(this.width, this.height - this.rightPanel.getHeight());
        this.leftPanel.setPosition(-this.leftPanel.getWidth(), this.height - this.leftPanel.getHeight());
        this.infoPanel.setPosition(0.0F, this.height);
    }

    public void clearAlert() {
        this.alertLabel.clearActions();
        this.alertLabel.setVisible(false);
        this.alertLabel.setText("");
        this.alertLabel.setVisible(false);
    }

    /**
     * Must run before any turn or timer call, because leftCircle and rightCircle are created here.
     */
    public void setup() {
        // Avatar taps toggle the side panels, and the name labels get the same listeners below.
        this.leftAvatar.addListener(this.leftPanelListener);
        this.rightAvatar.addListener(this.rightPanelListener);
        UiFactory.layoutImage(this.rightAvatar, this.lobby.circleSize, this.lobby.circleSize, null, null, false);
        UiFactory.layoutImage(this.leftAvatar, this.lobby.circleSize, this.lobby.circleSize, null, null, false);
        // Example: circleSize 90, width 720, height 1280 gives leftX 30 (integer division), rightX
        // 600 and topY 1181.
        int size = this.lobby.circleSize;
        float leftX = size / 3;
        float rightX = this.width - size * 4 / 3.0F;
        float topY = this.height - size * 1.1F;
        this.leftCircle = new CountdownCircle(this.stage, leftX, topY, this.leftAvatar, this.lobby.assetPrefix, this.lobby.getAssetResolution(), this.lobby.circleSize);
        this.rightCircle = new CountdownCircle(this.stage, rightX, topY, this.rightAvatar, this.lobby.assetPrefix, this.lobby.getAssetResolution(), this.lobby.circleSize);
        this.leftNameLabel.addListener(this.leftPanelListener);
        this.rightNameLabel.addListener(this.rightPanelListener);
        this.stage.addActor(this.rightNameLabel);
        this.stage.addActor(this.leftNameLabel);
        int buttonSize = this.lobby.scaledMargin;
        int imageSize = this.lobby.circleSize;
        // The capture positions sit beside each circle: right of the left one, and half a button
        // left of the right one.
        this.gameScreen.setCapturePositions(rightX - buttonSize / 2, imageSize / 2 + topY - buttonSize / 4, leftX + imageSize, topY + imageSize / 2 - buttonSize / 4);
        this.pointsLabel.setVisible(false);
        this.stage.addActor(this.pointsLabel);
    }

    /**
     * Must run after layoutLogo, because the clocks hang below logoButton's y. It must also run
     * before setTime, setTotalTime or layoutNames, which use leftTimeLabel and rightTimeLabel created here.
     */
    public void layoutClocks() {
        // The medal size comes from the current drawable. Both medals use the left medal's size.
        float medalWidth = this.leftMedal.getWidth();
        float medalHeight = this.leftMedal.getHeight();
        float rightX = this.width - 1.5F * medalWidth;
        // Medals are vertically centred on rightAvatar, with the left medal half a medal width
        // from the left edge.
        float medalY = this.rightAvatar.getY() + this.rightAvatar.getHeight() / 2.0F - medalHeight / 2.0F;
        UiFactory.layoutImage(this.leftMedal, medalWidth, medalHeight, medalWidth / 2.0F, medalY, this.lobby.isScaled());
        this.stage.addActor(this.leftMedal);
        UiFactory.layoutImage(this.rightMedal, medalWidth, medalHeight, rightX, medalY, this.lobby.isScaled());
        this.stage.addActor(this.rightMedal);
        if (this.lobby.isScaled()) {
            // On scaled screens the hourglass becomes a square of width / 24 (integer division).
            // Example: 720 gives 30.
            float iconSize = this.width / 24;
            this.hourglass.setSize(iconSize, iconSize);
        }

        // The label width is taken from this placeholder and used to place leftTimeLabel left of the
        // hourglass, so it is sized for three-digit minutes.
        this.leftTimeLabel = UiFactory.createLabel("000:00", this.lobby.getSmallFont(), Align.left);
        this.leftTimeLabel.setHeight(this.hourglass.getHeight());
        // The y set here is replaced a few lines down by a gap that depends on isReady.
        this.leftTimeLabel.setPosition(this.width / 2 - this.hourglass.getWidth() / 2.0F - this.leftTimeLabel.getWidth(), this.logoButton.getY() - this.leftTimeLabel.getHeight() - this.lobby.thirdSpan / 3);
        int gap;
        // Before the game is ready the gap is half a thirdSpan, and afterwards a third of one.
        if (!this.gameScreen.isReady()) {
            gap = this.lobby.thirdSpan / 2;
        } else {
            gap = this.lobby.thirdSpan / 3;
        }
        this.leftTimeLabel.setY(this.logoButton.getY() - this.leftTimeLabel.getHeight() - gap);
        this.leftTimeLabel.addListener(this.infoPanelListener);
        this.stage.addActor(this.leftTimeLabel);
        this.rightTimeLabel = UiFactory.createLabel("000:00", this.lobby.getSmallFont(), Align.right);
        this.rightTimeLabel.setHeight(this.hourglass.getHeight());
        // The right label starts just right of the hourglass, on the same y as the left one.
        this.rightTimeLabel.setPosition(this.width / 2 + this.hourglass.getWidth() / 2.0F, this.leftTimeLabel.getY());
        this.rightTimeLabel.addListener(this.infoPanelListener);
        this.stage.addActor(this.rightTimeLabel);
        // The hourglass is centred horizontally and on the left label's vertical middle.
        this.hourglass.setPosition(this.width / 2 - this.hourglass.getWidth() / 2.0F, this.leftTimeLabel.getY() + this.leftTimeLabel.getHeight() / 2.0F - this.hourglass.getHeight() / 2.0F);
        this.hourglass.addListener(this.infoPanelListener);
        this.stage.addActor(this.hourglass);
    }

    /**
     * On scaled screens the logo width becomes width / 3 and the height keeps the aspect ratio.
     * Example: 200x80 on a 720 screen becomes 240x96.
     */
    public void layoutLogo() {
        float logoWidth = this.logoButton.getWidth();
        float logoHeight = this.logoButton.getHeight();
        if (this.lobby.isScaled()) {
            logoWidth = this.width / 3;
            float scaledHeight = logoHeight * logoWidth / this.logoButton.getWidth();
            this.logoButton.setSize(logoWidth, scaledHeight);
        }

        // The logo y comes from rankPanel.getLogoY(), so the rank panel must be laid out first.
        this.logoButton.setPosition(this.width / 2 - logoWidth / 2.0F, this.lobby.rankPanel.getLogoY());
        this.logoButton.addListener(this.infoPanelListener);
        this.stage.addActor(this.logoButton);
    }

    /**
     * When ready, the alert is one line tall just above the board indicator. Otherwise it is two
     * lines tall, sitting on top of the board.
     */
    public void layoutAlert() {
        this.alertLabel.setVisible(false);
        this.alertLabel.setWidth(this.width * 0.95F);
        float lineHeight = this.lobby.getSmallFont().getData().lineHeight;
        float alertY = BoardView.indicatorY + BoardView.indicatorHeight + this.lobby.thirdSpan / 3.0F;
        if (!this.gameScreen.isReady()) {
            alertY = BoardView.boardHeight + BoardView.boardY;
            lineHeight = this.lobby.getSmallFont().getData().lineHeight * 2.0F;
        }

        this.alertLabel.setHeight(lineHeight);
        this.alertLabel.setPosition(this.width / 2 - this.alertLabel.getWidth() / 2.0F, alertY);
        this.alertLabel.addListener(this.alertListener);
        this.stage.addActor(this.alertLabel);
    }

    /**
     * Builds the full-width info table on five columns: name 35%, score 6%, colon 5%, score 6%,
     * name 35%. Each time row spans two columns on each side of the colon.
     */
    public void buildInfoPanel() {
        int panelWidth = this.width;
        float sideWidth = panelWidth * 0.35F;
        this.infoPanel.setWidth(panelWidth);
        this.infoPanel.align(Align.center);
        // Table.align replaces the earlier value, so the table ends up top-aligned.
        this.infoPanel.align(Align.top);
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.infoPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.infoPanel.setTouchable(Touchable.enabled);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.infoPanel.addAction(alphaAction);
        this.infoPanel.row().pad(this.lobby.halfSpan, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.infoPanel.add(UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, this.bundle.get("game_info"), this.lobby.getFont())).colspan(5).center().width(this.width);
        this.infoPanel.row().padBottom(this.lobby.thirdSpan);
        this.infoPanel.add(this.infoRow.getLeftNameLabel()).width(sideWidth).right();
        this.infoPanel.add(this.infoRow.getLeftScoreLabel()).width(this.width * 0.06F).right().getActor().setAlignment(Align.right);
        this.infoPanel.add(UiFactory.createLabel(":", this.lobby.getFont(), Align.center)).width(this.width * 0.05F);
        this.infoPanel.add(this.infoRow.getRightScoreLabel()).width(this.width * 0.06F).left().getActor().setAlignment(Align.left);
        this.infoPanel.add(this.infoRow.getRightNameLabel()).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.lobby.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("total_time"), this.lobby.getSmallFont(), Align.right)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.center)).width(this.width * 0.05F);
        this.infoPanel.add(this.infoRow.getTotalTimeLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.lobby.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("per_time"), this.lobby.getSmallFont(), Align.right)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.center)).width(this.width * 0.05F);
        this.infoPanel.add(this.infoRow.getPerTimeLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.lobby.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("accumulation_time"), this.lobby.getSmallFont(), Align.right)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.center)).width(this.width * 0.05F);
        this.infoPanel.add(this.infoRow.getAccumulationLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.lobby.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("view_count"), this.lobby.getSmallFont(), Align.right)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.center)).width(this.width * 0.05F);
        this.infoPanel.add(this.infoRow.getViewCountLabel()).colspan(2).width(sideWidth).left();
        // The height uses the regular font's line height per row, plus one extra thirdSpan.
        int rows = this.infoPanel.getRows() + 1;
        this.infoPanel.setHeight(rows * this.lobby.getFont().getData().lineHeight + rows * this.lobby.thirdSpan + this.lobby.thirdSpan);
        this.infoPanel.setPosition(0.0F, this.height);
        this.stage.addActor(this.infoPanel);
    }

    /**
     * Builds the right stats table mirrored from the left one: value, colon, then caption
     * right-aligned. The title takes the first four columns and the spacer comes last.
     */
    public void buildRightPanel() {
        float panelWidth = this.width / 2;
        this.rightPanel.setWidth(panelWidth);
        this.rightPanel.align(Align.topLeft);
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.rightPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.rightPanel.setTouchable(Touchable.enabled);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.rightPanel.addAction(alphaAction);
        this.rightPanel.row().pad(this.lobby.halfSpan, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add(this.rightRow.getTitleLabel()).colspan(4).left().width(0.9F * panelWidth);
        float narrowWidth = 0.1F * panelWidth;
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        float valueWidth = 0.4F * panelWidth;
        this.rightPanel.add(this.rightRow.getEloLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        float labelWidth = 0.3F * panelWidth;
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("elo"), this.lobby.getSmallFont(), Align.right)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.rightRow.getMedalLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("level"), this.lobby.getSmallFont(), Align.right)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.rightRow.getWinsLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_win"), this.lobby.getSmallFont(), Align.right)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.rightRow.getLossesLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_lose"), this.lobby.getSmallFont(), Align.right)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.rightRow.getDrawsLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.lobby.getSmallFont(), Align.right)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_draw"), this.lobby.getSmallFont(), Align.right)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.lobby.halfSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        // Unlike in the left panel, the add-friend button is placed directly in this table, with a
        // fixed height of 0.7 scaledMargin.
        this.rightPanel.add(this.rightRow.getAddFriendButton()).colspan(3).width(panelWidth * 0.8F).height(this.lobby.scaledMargin * 0.7F);
        this.rightPanel.add().width(narrowWidth);
        int rows = this.rightPanel.getRows() + 1;
        this.rightPanel.setHeight(rows * this.lobby.getSmallFont().getData().lineHeight + rows * this.lobby.thirdSpan + this.lobby.halfSpan * 2);
        // The panel starts with its left edge at the screen's right edge, fully off screen.
        this.rightPanel.setPosition(this.width, this.height - this.rightPanel.getHeight());
        this.stage.addActor(this.rightPanel);
    }
}
