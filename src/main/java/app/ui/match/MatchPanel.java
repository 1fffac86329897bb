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

public class MatchPanel {
    /**
     * remainingTime and opponentDelayTime belong to opponentCard and are shown in time.
     * remainingSeconds and delayTime belong to copy and are shown in time2.
     */
    private int remainingTime;
    private int remainingSeconds;
    private PlayerRecord copy;
    private PlayerRecord opponentCard;
    private boolean isReady1;
    private boolean isReady2;
    private boolean incrementTime;
    private volatile boolean running;
    /** The thread the latest slide() started; an older one still sleeping leaves without a tick. */
    private volatile Thread ticker;
    private int max;
    private int delayTime;
    private int opponentDelayTime;
    protected CountdownCircle bar;
    protected CountdownCircle score;
    public Label time;
    public Label time2;
    private volatile boolean isTurn = true;
    private int currentTurn = 0;
    public final InputListener menuListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Touches are accepted only while the match controller is in state 1. Otherwise
            // touchUp never runs.
            return gameState.matchController.getState() == 1;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.requestExit();
            Array<Button> buttons = gameState.tabGroup.getButtons();
            // The tab index and the key passed to onTabChanged must name the same tab.
            buttons.get(Integer.parseInt("11")).setChecked(true);
            gameState.selectTab("11");
        }
    };
    private InputListener stopListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.slideOutPanel();
            rightPanel.setVisible(true);
            // The right panel counts as open when its x is left of the screen edge. Each tap
            // toggles between open and parked in 0.2 s.
            if (rightPanel.getX() < width) {
                rightPanel.addAction(Actions.moveTo((float) width, (float) height - rightPanel.getHeight(), 0.2F));
            } else {
                rightPanel.addAction(Actions.moveTo((float) width - rightPanel.getWidth(), (float) height - rightPanel.getHeight(), 0.2F));
            }
        }
    };
    private InputListener timelistener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.slideOutPanel();
            leftPanel.setVisible(true);
            // The left panel counts as open when x is 0 or more and parked at minus its width.
            if (leftPanel.getX() >= 0.0F) {
                leftPanel.addAction(Actions.moveTo(-leftPanel.getWidth(), (float) height - leftPanel.getHeight(), 0.2F));
            } else {
                leftPanel.addAction(Actions.moveTo(0.0F, (float) height - leftPanel.getHeight(), 0.2F));
            }
        }
    };
    private InputListener faceListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            PlayerRecord card;
            // The name of the add-friend button the listener sits on (not of its inner label) is
            // matched against the copy's name to pick the player. Any other name is taken as the
            // opponent.
            if (copy.getName().equals(event.getListenerActor().getName())) {
                card = copy;
            } else {
                card = opponentCard;
            }

            // Nothing is sent for the player who is already current. The target is hidden only
            // when send() reports success, so a failed send leaves it visible for another try.
            if (gameState.app.getPlayer().equals(card)) {
                return;
            }

            GameData gameData = new GameData(12);
            gameData.subType = 18;
            gameData.player = gameState.app.getPlayer();
            gameData.target = card;
            if (gameState.app.sendMessage(gameData)) {
                event.getListenerActor().setVisible(false);
            }
        }
    };
    private InputListener mListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // The touch is accepted only when the left panel is parked off-screen left, the right
            // panel off-screen right, and no message is shown. Otherwise the tap just closes
            // everything and returns false, so touchUp does not toggle the info panel.
            if (!(leftPanel.getX() >= 0.0F) && !(rightPanel.getX() < width) && !gameScreen.messagePanel.isPanelOpen()) {
                return true;
            }
            hideMessage();
            gameScreen.messagePanel.slideOutPanel();
            return false;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.messagePanel.slideOutPanel();
            infoPanel.setVisible(true);
            // The info panel is parked with its bottom at the top edge of the screen and slides
            // down by its own height to open.
            if (infoPanel.getY() < height) {
                infoPanel.addAction(Actions.moveTo(0.0F, (float) height, 0.2F));
            } else {
                infoPanel.addAction(Actions.moveTo(0.0F, (float) height - infoPanel.getHeight(), 0.2F));
            }
        }
    };
    private final Stage stage;
    private final BaseGameScreen gameScreen;
    private final LobbyScreen gameState;
    private final I18NBundle bundle;
    private final int width;
    private final int height;
    private final int duration;
    private final ImageButton logoButton;
    protected final Label userLabel;
    protected final Label card2;
    protected final Label stateLabel;
    private final Label labelCopy;
    private final Image image2;
    private final Image imageCopy;
    protected final Table rightPanel;
    protected final Table leftPanel;
    protected final Table infoPanel;
    private final FriendRow item;
    private final FriendRow player2;
    private final StatsRow opponent;
    protected final Table status;
    protected final Table lifeRow;
    protected final Table lifeRow2;
    private final Image medal;
    private final Image image3;
    private final Image hourglass;

    public MatchPanel(BaseGameScreen gameScreen, Stage stage) {
        this.stage = stage;
        this.gameScreen = gameScreen;
        this.gameState = gameScreen.host;
        this.bundle = this.gameState.bundle;
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
        // The bonus time is read once here, and every later turn start uses this value.
        this.duration = this.gameState.app.getSettings().getBonusTime();
        this.logoButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.gameState.getTitle() + "logo"), TextureCache.getInstance().getTexture(this.gameState.getTitle() + "logo_checked"), TextureCache.getInstance().getTexture(this.gameState.getTitle() + "logo"), this.gameState.resources.isScaled());
        // The two blank lines give each name label a two-line height before a name is set.
        // updateTime relies on this height.
        this.userLabel = UiFactory.createWrappedLabel(" \n ", this.gameState.getFont(), true);
        this.card2 = UiFactory.createWrappedLabel(" \n ", this.gameState.getFont(), true);
        this.stateLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "+1", this.gameState.getTitleFont());
        this.labelCopy = UiFactory.createLabel("", this.gameState.getSmallFont(), 1);
        this.image2 = UiFactory.createImage(this.gameState.userTextures[1], false);
        this.imageCopy = UiFactory.createImage(this.gameState.userTextures[2], false);
        this.rightPanel = new Table();
        this.leftPanel = new Table();
        this.infoPanel = new Table();
        this.item = new FriendRow(this.gameState, this.faceListener, 8, 16);
        this.player2 = new FriendRow(this.gameState, this.faceListener, 16, 8);
        this.opponent = new StatsRow(this.gameState);
        this.status = new Table();
        this.lifeRow = new Table();
        this.lifeRow2 = new Table();
        this.medal = UiFactory.createImage(this.gameState.medalTextures[0], false);
        this.image3 = UiFactory.createImage(this.gameState.medalTextures[0], false);
        this.hourglass = UiFactory.createImage(TextureCache.getInstance().getTexture(this.gameState.getTitle() + "hourglass"), this.gameState.isPlaying());
    }

    // Counts down the clocks of the player whose turn it is, once per second, while running.
    private void start() {
        // Whichever side is to move has its clocks ticked. When exactly one move is on the board,
        // the opponent's side (score, isTurn false) starts; otherwise the copy's side (bar) does.
        CountdownCircle circle;
        if (this.gameScreen.getBoard().getMoveCount() == 1) {
            this.isTurn = false;
            circle = this.score;
        } else {
            this.isTurn = true;
            circle = this.bar;
        }
        Gdx.app.postRunnable(circle::start);

        // This loop runs on the thread started by slide(), wakes once a second, and exits within a
        // second of stopTimer() clearing running. Both circles are stopped once it ends, unless a
        // newer slide() thread took over (that one ticks and stops them).
        while (this.running) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupted sleep zeroes both totals, but the loop keeps going and still
                // applies this tick's decrement.
                this.remainingTime = 0;
                this.remainingSeconds = 0;
            }
            if (this.ticker != Thread.currentThread()) {
                return;
            }

            // isTurn true ticks the copy's per-move delay and total (remainingSeconds); false
            // ticks the opponent's (opponentDelayTime, remainingTime). Relative mode subtracts one
            // from the current value.
            if (this.isTurn) {
                this.setDelayTime(-1, false);
                this.setRemainingSeconds(-1, false);
            } else {
                this.setOpponentDelayTime(-1, false);
                this.setRemainingTime(-1, false);
            }
        }

        Gdx.app.postRunnable(() -> {
        this.score.stop();
        this.bar.stop();
        });
    }

    /**
     * Synchronized so the one-second tick and setScores cannot interleave their read-add-write.
     * With absolute false, seconds is a delta added to the current value. The expiry message fires
     * only when the result is exactly 0, so a clock counting past zero reports once.
     */
    private synchronized void setDelayTime(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.delayTime;
        }
        this.delayTime = seconds;
        if (seconds == 0) {
            this.sendMessage(35, this.copy);
        }
    }

    /**
     * Same rule as setDelayTime, but for the copy's total clock. The label is only rewritten for
     * values of 0 or more, so after expiry it keeps showing 00:00 while the field goes negative.
     */
    private synchronized void setRemainingSeconds(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.remainingSeconds;
        }
        this.remainingSeconds = seconds;
        if (seconds == 0) {
            this.sendMessage(36, this.copy);
        }

        int value = this.remainingSeconds;
        if (value >= 0) {
            Gdx.app.postRunnable(() -> this.time2.setText(this.setStatsText(value)));
        }
    }

    /**
     * Opponent counterpart of setDelayTime. A result of exactly 0 sends code 35 for opponentCard.
     */
    private synchronized void setOpponentDelayTime(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.opponentDelayTime;
        }
        this.opponentDelayTime = seconds;
        if (seconds == 0) {
            this.sendMessage(35, this.opponentCard);
        }
    }

    /**
     * Opponent counterpart of setRemainingSeconds. A result of exactly 0 sends code 36 and the
     * label stops at 00:00.
     */
    private synchronized void setRemainingTime(int seconds, boolean absolute) {
        if (!absolute) {
            seconds += this.remainingTime;
        }
        this.remainingTime = seconds;
        if (seconds == 0) {
            this.sendMessage(36, this.opponentCard);
        }

        int value = this.remainingTime;
        if (value >= 0) {
            Gdx.app.postRunnable(() -> this.time.setText(this.setStatsText(value)));
        }
    }

    /**
     * In multiplayer this returns without sending anything. The type is 35 from the per-move
     * setters and 36 from the total-clock setters.
     */
    private void sendMessage(int type, PlayerRecord player) {
        if (this.gameScreen.isObserving()) {
            return;
        }
        GameData gameData = new GameData(13);
        gameData.subType = type;
        gameData.sessionKey = this.gameScreen.getGameDataId();
        gameData.player = player;
        gameData.target = this.getCopy();
        this.gameState.app.sendMessage(gameData);
    }

    private void enterItem(int totalTime, int perTime, int accumulationTime) {
        this.opponent.getLevelValue().setText(this.opponentCard.getName());
        this.opponent.getRankValue().setText(this.copy.getName());
        this.opponent.getTitleLabel().setText(this.gameState.profilePanel.formatTime(totalTime));
        this.opponent.getXpLabel().setText(this.gameState.profilePanel.formatTime(perTime));
        this.opponent.getGoldLabel().setText(this.gameState.profilePanel.formatTime(accumulationTime));
    }

    /**
     * Minutes are not capped at 59 and carry no hour field. Example: 125 gives "02:05", and 6000
     * gives "100:00".
     */
    private String setStatsText(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", rest);
    }

    public void marginPanel() {
        int half = this.width / 2;
        float panelWidth = (float) half;
        this.leftPanel.setWidth(panelWidth);
        this.leftPanel.align(10);
        // A 1x1 black pixel stretched as the background. The Texture holds its own copy of the
        // pixels, so the pixmap can be disposed right after.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.leftPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.leftPanel.setTouchable(Touchable.enabled);
        // An AlphaAction with no duration applies 0.8 opacity on its first act.
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.leftPanel.addAction(alphaAction);
        this.leftPanel.row().pad(this.gameState.halfSpan, 0.0F, this.gameState.thirdSpan, 0.0F);
        // The column widths 0.1, 0.3, 0.1, 0.4 and 0.1 add up to the full panel width.
        float narrowWidth = 0.1F * panelWidth;
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(this.item.getTitleLabel()).colspan(4).left().width(0.9F * panelWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        float labelWidth = 0.3F * panelWidth;
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("elo"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        float valueWidth = 0.4F * panelWidth;
        this.leftPanel.add(this.item.getNameLabel()).width(valueWidth).right();
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("level"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.leftPanel.add(this.item.getLevelLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_win"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.leftPanel.add(this.item.getScoreLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_lose"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.leftPanel.add(this.item.getRankLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.add(UiFactory.createLabel(this.bundle.get("number_draw"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.leftPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.leftPanel.add(this.item.getStatusLabel()).width(valueWidth);
        this.leftPanel.add().width(narrowWidth);
        this.leftPanel.row();
        this.leftPanel.add(this.status).colspan(5).width(panelWidth);
        this.lifeRow.row().pad(0.0F, 0.0F, this.gameState.halfSpan, 0.0F);
        this.lifeRow.add().width(narrowWidth);
        this.lifeRow.add(UiFactory.createLabel(this.bundle.get("life"), this.gameState.getSmallFont(), 8)).width(labelWidth);
        this.lifeRow.add().width(narrowWidth);
        this.lifeRow.add(this.item.getDetailLabel()).width(valueWidth);
        this.lifeRow.add().width(narrowWidth);
        this.lifeRow2.row().pad(0.0F, 0.0F, this.gameState.halfSpan, 0.0F);
        this.lifeRow2.add().width(narrowWidth);
        this.lifeRow2.add(this.item.getAddFriendButton()).colspan(3).width(panelWidth * 0.8F);
        this.lifeRow2.add().width(narrowWidth);
        // One extra row is budgeted on top of the table's rows. Example: 8 rows with lineHeight
        // 20, thirdSpan 10 and halfSpan 15 give 8*20 + 8*10 + 30 = 270.
        int rows = this.leftPanel.getRows() + 1;
        this.leftPanel.setHeight(rows * this.gameState.getSmallFont().getData().lineHeight + rows * this.gameState.thirdSpan + this.gameState.halfSpan * 2);
        // Starts parked off-screen to the left with its top at the top of the screen.
        this.leftPanel.setPosition(-this.leftPanel.getWidth(), (float) this.height - this.leftPanel.getHeight());
        this.stage.addActor(this.leftPanel);
    }

    public boolean isReady1() {
        return this.isReady1;
    }

    public boolean isReady2() {
        return this.isReady2;
    }

    public void highlightPlayer(PlayerRecord player) {
        (player.equals(this.opponentCard) ? this.card2 : this.userLabel).getStyle().fontColor = AuthScreen.HIGHLIGHT_COLOR;
    }

    /**
     * The per-move delay is set absolutely and is applied to the copy only when record.player
     * equals it.
     */
    public void setScores(GameData record) {
        boolean isCopy = this.getCopy().equals(record.player);
        int seconds = record.timeLeft;
        if (isCopy) {
            this.setDelayTime(seconds, true);
        } else {
            this.setOpponentDelayTime(seconds, true);
        }
    }

    /**
     * The total clock is set absolutely. Any exception is discarded and the caller gets no signal.
     */
    public void setScores(PlayerRecord player, int seconds) {
        try {
            if (this.getCopy().equals(player)) {
                this.setRemainingSeconds(seconds, true);
            } else {
                this.setRemainingTime(seconds, true);
            }
        } catch (Exception e) {}
    }

    public void stopPlay() {
        this.isTurn = true;
        this.score.stop();
        this.bar.stop();
    }

    public void setReady(boolean isReady1, boolean isReady2) {
        this.isReady1 = isReady1;
        this.isReady2 = isReady2;
    }

    /**
     * Ready state 1 greys the opponent's label (card2), while setReady2 greys the copy's label.
     */
    public void setReady1(boolean isReady1) {
        this.isReady1 = isReady1;
        this.card2.getStyle().fontColor = isReady1 ? Color.GRAY : AuthScreen.PANEL_COLOR;
    }

    public void setOpponentCard(PlayerRecord opponentCard) {
        this.opponentCard = opponentCard;
    }

    public void setReady2(boolean isReady2) {
        this.isReady2 = isReady2;
        this.userLabel.getStyle().fontColor = isReady2 ? Color.GRAY : AuthScreen.PANEL_COLOR;
    }

    public void setCopy(PlayerRecord copy) {
        this.copy = copy;
    }

    public void startMatch(GameRecord info) {
        ResultStats stats = info.getStats();
        this.setScoreText(stats.formatScore(this.opponentCard.getName()), stats.formatScore(this.copy.getName()));
        this.applyTimeSettings(info.getTimeControl());
        this.hideMessage();
        this.clearAlert();
    }

    public void stopTimer() {
        this.running = false;
        this.isTurn = false;
    }

    /**
     * The opponent name is centred under image2, then clamped so it starts no further left than
     * the medal. It is also cut short so it ends 2 px before the time label.
     */
    public void updateTime() {
        this.card2.setText(this.opponentCard.getName());
        GlyphLayout layout = new GlyphLayout();
        layout.setText(this.gameState.getFont(), this.card2.getText());
        float leftX = this.image2.getX() + this.image2.getWidth() / 2.0F - layout.width / 2.0F;
        float labelY = (float) this.height - this.image2.getWidth() * 1.1F - (float) (this.gameState.thirdSpan / 2) - this.card2.getHeight();
        if (leftX < this.medal.getX()) {
            leftX = this.medal.getX();
        }

        if (layout.width + leftX > this.time.getX() - 2.0F) {
            this.card2.setWidth(this.time.getX() - leftX - 2.0F);
        } else {
            this.card2.setWidth(layout.width);
        }

        this.userLabel.setText(this.copy.getName());
        // The copy's label is greyed as ready whenever names are laid out.
        this.setReady2(true);
        layout.setText(this.gameState.getFont(), this.userLabel.getText());
        float rightX = this.imageCopy.getX() + this.imageCopy.getWidth() / 2.0F - layout.width / 2.0F;
        // When centring would push the copy's name off the right edge, it is right-aligned to end
        // half an image3 width from the edge.
        if (layout.width + rightX > (float) this.width) {
            rightX = (float) this.width - this.image3.getWidth() / 2.0F - layout.width;
            this.userLabel.setAlignment(16);
        } else {
            this.userLabel.setAlignment(1);
        }

        // When the copy's name overlaps time2 plus a 2 px gap, its width shrinks by the overlap
        // and it is re-anchored to the right.
        if (this.time2.getX() + this.time2.getWidth() + 2.0F > rightX) {
            this.userLabel.setWidth(layout.width - (this.time2.getX() + this.time2.getWidth() + 2.0F - rightX));
            rightX = (float) this.width - this.image3.getWidth() / 2.0F - this.userLabel.getWidth();
        } else {
            this.userLabel.setWidth(layout.width);
        }

        this.userLabel.setPosition(rightX, labelY - (float) this.gameState.thirdSpan);
        this.card2.setPosition(leftX, labelY - (float) this.gameState.thirdSpan);
        float freeY = (float) this.height - this.image2.getWidth() * 1.1F - this.card2.getHeight();
        float leftOffset = 0.0F;
        float rightOffset;
        // Keep the names clear of the board indicator when there is not enough room above it.
        if (this.gameScreen.isReady() && freeY < BoardView.indicatorY + BoardView.indicatorHeight) {
            labelY = BoardView.indicatorHeight + BoardView.indicatorY;
            leftOffset = (float) (this.gameState.thirdSpan / 2);
            rightOffset = (float) (this.gameState.thirdSpan / 2);
        } else {
            rightOffset = 0.0F;
        }

        UiFactory.moveTo(this.card2, leftX, labelY - leftOffset, 0.3F);
        UiFactory.moveTo(this.userLabel, rightX, labelY - rightOffset, 0.3F);
    }

    /**
     * Both totals start equal. incrementTime and max come from the settings, and currentTurn
     * restarts at the given turn. Before turn 6, with increment on and max above the session
     * bonus, both per-move delays start at the bonus instead. Example: bonus 10, max 30, turn 0
     * gives 10; with increment off it gives 30.
     */
    public void setTime(TimeControl settings, int turn) {
        this.remainingSeconds = this.remainingTime = settings.getTotalTime();
        settings.getAccumulationTime();
        this.max = settings.getPerTime();
        this.incrementTime = settings.isIncrementTime();
        this.time.setText(this.setStatsText(this.remainingTime));
        this.time2.setText(this.setStatsText(this.remainingSeconds));
        this.currentTurn = turn;
        if (this.incrementTime && this.max > this.duration && turn < 6) {
            this.delayTime = this.duration;
            this.opponentDelayTime = this.duration;
        } else {
            this.opponentDelayTime = this.delayTime = this.max;
        }

        this.score.setDuration(this.delayTime);
        this.bar.setDuration(this.delayTime);
    }

    public void applyTimeSettings(TimeControl settings) {
        this.copyItem(this.copy);
        this.item(this.opponentCard);
        this.enterItem(settings.getTotalTime(), settings.getPerTime(), settings.getAccumulationTime());
        this.updateTime();
        this.setTime(settings, 0);
    }

    public void item(PlayerRecord player) {
        this.item.getTitleLabel().setText(player.getName());
        this.item.getNameLabel().setText("" + player.getElo());
        this.item.getLevelLabel().setText("" + player.getMedal());
        this.item.getScoreLabel().setText("" + player.getWins());
        this.item.getRankLabel().setText("" + player.getLosses());
        this.item.getStatusLabel().setText("" + player.getDraws());
        this.item.getAddFriendButton().setName("" + player.getName());
        // status holds exactly one row: lifeRow2 in multiplayer, lifeRow otherwise.
        this.status.clear();
        if (this.gameScreen.isObserving()) {
            // The friend limit drops from 30 to 29 while the copy's add-friend label is showing.
            // The opponent's label is offered only when copy is set, the player is not the current
            // card, and the player is not already a friend.
            int limit = this.player2.getAddFriendButton().isVisible() ? 29 : 30;
            this.item.getAddFriendButton().setVisible(this.copy != null && this.gameState.app.getPlayer() != player && this.gameState.friendListPanel.getFriends().size() < limit && !this.gameState.friendListPanel.getFriends().contains(player));
            this.status.add(this.lifeRow2);
        } else {
            this.item.getDetailLabel().setText("" + player.getLives());
            this.status.add(this.lifeRow);
        }

        // The medal level (getMedal, 0-5) indexes medalTextures directly; getElo is the Elo.
        this.image3.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameState.medalTextures[this.copy.getMedal()])));
        this.image2.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameState.userTextures[!this.gameScreen.isFirstPlayer() ? 2 : 1])));
    }

    public void copyItem(PlayerRecord player) {
        // A null player leaves the previous labels in place and hides the add-friend label.
        // opponentCard must still be set for the medal below.
        if (player != null) {
            int level = player.getMedal();
            this.image3.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameState.medalTextures[level])));
            this.player2.getTitleLabel().setText(player.getName());
            this.player2.getNameLabel().setText("" + player.getElo());
            this.player2.getLevelLabel().setText("" + level);
            this.player2.getScoreLabel().setText("" + player.getWins());
            this.player2.getRankLabel().setText("" + player.getLosses());
            this.player2.getStatusLabel().setText("" + player.getDraws());
            this.player2.getAddFriendButton().setName("" + player.getName());
        }

        this.player2.getAddFriendButton().setVisible(player != null && player != this.opponentCard && this.gameState.friendListPanel.getFriends().size() < 30 && !this.gameState.friendListPanel.getFriends().contains(player));
        this.medal.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameState.medalTextures[this.opponentCard.getMedal()])));
        this.imageCopy.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameState.userTextures[this.gameScreen.isFirstPlayer() ? 2 : 1])));
    }

    public void setScoreText(String opponentScore, String copyScore) {
        this.opponent.getScoreValue().setText(opponentScore);
        this.opponent.getNameValue().setText(copyScore);
    }

    public void showPoints(int points) {
        // A zero change shows nothing and plays no sound. Negative values carry their own sign,
        // e.g. 3 shows "+3" and -3 shows "-3".
        if (points == 0) {
            return;
        }

        this.stateLabel.setText(points > 0 ? "+" + points : points + "");
        UiFactory.showFloatingLabel(this.stateLabel, this.score.getX() + this.gameState.circleSize, this.score.getY(), this.gameState.circleSize / 2);
        this.gameScreen.controller.playIncrease();
    }

    public void setViewCount(int count) {
        this.opponent.getIdLabel().setText("" + count);
    }

    /**
     * currentTurn is incremented before the test, so after setTime(settings, 0) turns 1 to 5 use
     * the bonus duration and turn 6 onward uses max. Only the else branch resets the circles'
     * durations.
     */
    public void startCopyTurn() {
        int turn = ++this.currentTurn;
        if (this.incrementTime && turn < 6) {
            this.opponentDelayTime = this.delayTime = this.duration;
        } else {
            int value = this.max;
            this.delayTime = value;
            this.opponentDelayTime = value;
            this.score.setDuration(value);
            this.bar.setDuration(this.max);
        }

        // bar belongs to the copy's side (it is built around imageCopy in setup), so this runs the
        // copy's clocks and stops score.
        this.isTurn = true;
        this.score.stop();
        this.bar.start();
    }

    public void startOpponentTurn() {
        int turn = ++this.currentTurn;
        if (this.incrementTime && turn < 6) {
            this.opponentDelayTime = this.delayTime = this.duration;
        } else {
            int value = this.max;
            this.delayTime = value;
            this.opponentDelayTime = value;
            this.score.setDuration(value);
            this.bar.setDuration(this.max);
        }

        // score belongs to the opponent's side (built around image2), so the tick now counts down
        // the opponent's clocks.
        this.isTurn = false;
        this.bar.stop();
        this.score.start();
    }

    /**
     * The running guard keeps a second ticking thread from starting while one is active.
     */
    public void slide() {
        if (this.running) {
            return;
        }
        this.running = true;
        (this.ticker = new Thread(() -> this.start())).start();
    }

    /**
     * This text stays until clearAlert or another alert. clearActions cancels any hide still
     * pending from the timed form.
     */
    public void alert(String text) {
        this.gameScreen.messagePanel.clearStatus();
        this.labelCopy.clearActions();
        this.labelCopy.setText(text);
        this.labelCopy.setVisible(true);
    }

    /**
     * Shown now and hidden after the given number of seconds. The earlier hide is cleared first so
     * it cannot cut this one short.
     */
    public void alert(String text, int seconds) {
        this.labelCopy.clearActions();
        this.labelCopy.setText(text);
        this.labelCopy.addAction(Actions.sequence(Actions.show(), Actions.delay(seconds), Actions.hide()));
    }

    /**
     * Whichever argument equals the current opponent stays the opponent, so the sides do not swap
     * on screen.
     */
    public void stopPlay(ResultStats stats, PlayerRecord first, PlayerRecord second) {
        if (first.equals(this.opponentCard)) {
            this.opponentCard = first;
            this.copy = second;
        } else {
            this.opponentCard = second;
            this.copy = first;
        }

        this.setScoreText(stats.formatScore(this.opponentCard.getName()), stats.formatScore(this.copy.getName()));
        this.item(this.opponentCard);
        this.copyItem(this.copy);
        this.stopTimer();
        // Outside multiplayer the opponent becomes the app's current card.
        if (!this.gameScreen.isObserving()) {
            this.gameState.app.setPlayer(this.opponentCard);
        }

        this.gameState.friendListPanel.updateFriend(this.copy);
    }

    public PlayerRecord getOpponentCard() {
        return this.opponentCard;
    }

    public PlayerRecord getCopy() {
        return this.copy;
    }

    public CountdownCircle getPoint() {
        return this.bar;
    }

    public CountdownCircle getTimer() {
        return this.score;
    }

    /**
     * Slides all three panels to their parked spots in 0.2 s. resetPanels does the same instantly
     * and also hides them.
     */
    public void hideMessage() {
        this.rightPanel.addAction(Actions.moveTo((float) this.width, (float) this.height - this.rightPanel.getHeight(), 0.2F));
        this.leftPanel.addAction(Actions.moveTo(-this.leftPanel.getWidth(), (float) this.height - this.leftPanel.getHeight(), 0.2F));
        this.infoPanel.addAction(Actions.moveTo(0.0F, (float) this.height, 0.2F));
    }

    public void resetPanels() {
        this.rightPanel.setVisible(false);
        this.leftPanel.setVisible(false);
        this.infoPanel.setVisible(false);
        this.rightPanel.setPosition((float) this.width, (float) this.height - this.rightPanel.getHeight());
        this.leftPanel.setPosition(-this.leftPanel.getWidth(), (float) this.height - this.leftPanel.getHeight());
        this.infoPanel.setPosition(0.0F, (float) this.height);
    }

    public void clearAlert() {
        this.labelCopy.clearActions();
        this.labelCopy.setVisible(false);
        this.labelCopy.setText("");
        this.labelCopy.setVisible(false);
    }

    /**
     * Must run before any turn or timer call, because score and bar are created here.
     */
    public void setup() {
        this.image2.addListener(this.timelistener);
        this.imageCopy.addListener(this.stopListener);
        UiFactory.layoutImage(this.imageCopy, this.gameState.circleSize, this.gameState.circleSize, null, null, false);
        UiFactory.layoutImage(this.image2, this.gameState.circleSize, this.gameState.circleSize, null, null, false);
        int size = this.gameState.circleSize;
        // Example: size 90 on a 1080-wide screen gives leftX 30 and rightX 960. The right image
        // then ends at 1050, leaving the same 30 margin on both sides.
        float leftX = (float) (size / 3);
        float rightX = (float) this.width - (float) (size * 4) / 3.0F;
        float topY = (float) this.height - size * 1.1F;
        this.score = new CountdownCircle(this.stage, leftX, topY, this.image2, this.gameState.assetPrefix, this.gameState.getAssetResolution(), this.gameState.circleSize);
        this.bar = new CountdownCircle(this.stage, rightX, topY, this.imageCopy, this.gameState.assetPrefix, this.gameState.getAssetResolution(), this.gameState.circleSize);
        this.card2.addListener(this.timelistener);
        this.userLabel.addListener(this.stopListener);
        this.stage.addActor(this.userLabel);
        this.stage.addActor(this.card2);
        int buttonSize = this.gameState.scaledMargin;
        int imageSize = this.gameState.circleSize;
        this.gameScreen.setLayout(rightX - (float) (buttonSize / 2), (float) (imageSize / 2) + topY - (float) (buttonSize / 4), leftX + (float) imageSize, topY + (float) (imageSize / 2) - (float) (buttonSize / 4));
        this.stateLabel.setVisible(false);
        this.stage.addActor(this.stateLabel);
    }

    /**
     * Must run after layoutLogo, because the clocks hang below logoButton's y. It must also run
     * before setTime, setScores or updateTime, which use time and time2 created here.
     */
    public void layoutClocks() {
        float medalWidth = this.medal.getWidth();
        float medalHeight = this.medal.getHeight();
        float rightX = (float) this.width - 1.5F * medalWidth;
        float medalY = this.imageCopy.getY() + this.imageCopy.getHeight() / 2.0F - medalHeight / 2.0F;
        UiFactory.layoutImage(this.medal, medalWidth, medalHeight, medalWidth / 2.0F, medalY, this.gameState.isPlaying());
        this.stage.addActor(this.medal);
        UiFactory.layoutImage(this.image3, medalWidth, medalHeight, rightX, medalY, this.gameState.isPlaying());
        this.stage.addActor(this.image3);
        if (this.gameState.isPlaying()) {
            // Example: a 1920-wide screen gives an 80 by 80 hourglass.
            float iconSize = (float) (this.width / 24);
            this.hourglass.setSize(iconSize, iconSize);
        }

        // The label width is taken from this placeholder and used to place time left of the
        // hourglass, so it is sized for three-digit minutes.
        this.time = UiFactory.createLabel("000:00", this.gameState.getSmallFont(), 8);
        this.time.setHeight(this.hourglass.getHeight());
        this.time.setPosition((float) (this.width / 2) - this.hourglass.getWidth() / 2.0F - this.time.getWidth(), this.logoButton.getY() - this.time.getHeight() - (float) (this.gameState.thirdSpan / 3));
        int gap;
        if (!this.gameScreen.isReady()) {
            gap = this.gameState.thirdSpan / 2;
        } else {
            gap = this.gameState.thirdSpan / 3;
        }
        // This replaces the y set just above, using a larger gap in landscape than in portrait.
        this.time.setY(this.logoButton.getY() - this.time.getHeight() - gap);
        this.time.addListener(this.mListener);
        this.stage.addActor(this.time);
        this.time2 = UiFactory.createLabel("000:00", this.gameState.getSmallFont(), 16);
        this.time2.setHeight(this.hourglass.getHeight());
        this.time2.setPosition((float) (this.width / 2) + this.hourglass.getWidth() / 2.0F, this.time.getY());
        this.time2.addListener(this.mListener);
        this.stage.addActor(this.time2);
        this.hourglass.setPosition((float) (this.width / 2) - this.hourglass.getWidth() / 2.0F, this.time.getY() + this.time.getHeight() / 2.0F - this.hourglass.getHeight() / 2.0F);
        this.hourglass.addListener(this.mListener);
        this.stage.addActor(this.hourglass);
    }

    public void layoutLogo() {
        float logoWidth = this.logoButton.getWidth();
        float logoHeight = this.logoButton.getHeight();
        if (this.gameState.isPlaying()) {
            logoWidth = (float) (this.width / 3);
            // Aspect ratio is kept. Example: a 300 by 100 logo on an 1800-wide screen becomes 600
            // by 200.
            float scaledHeight = logoHeight * logoWidth / this.logoButton.getWidth();
            this.logoButton.setSize(logoWidth, scaledHeight);
        }

        this.logoButton.setPosition((float) (this.width / 2) - logoWidth / 2.0F, this.gameState.rankPanel.getLogoY());
        this.logoButton.addListener(this.mListener);
        this.stage.addActor(this.logoButton);
    }

    public void layoutAlert() {
        this.labelCopy.setVisible(false);
        this.labelCopy.setWidth(this.width * 0.95F);
        float lineHeight = this.gameState.getSmallFont().getData().lineHeight;
        // In portrait the alert sits just above the board indicator. In landscape it sits on top
        // of the board and gets two lines of height.
        float alertY = BoardView.indicatorY + BoardView.indicatorHeight + this.gameState.thirdSpan / 3.0F;
        if (!this.gameScreen.isReady()) {
            alertY = BoardView.boardHeight + BoardView.boardY;
            lineHeight = this.gameState.getSmallFont().getData().lineHeight * 2.0F;
        }

        this.labelCopy.setHeight(lineHeight);
        this.labelCopy.setPosition((float) (this.width / 2) - this.labelCopy.getWidth() / 2.0F, alertY);
        this.labelCopy.addListener(this.menuListener);
        this.stage.addActor(this.labelCopy);
    }

    public void buildInfoPanel() {
        int panelWidth = this.width;
        // The columns take 0.35, 0.06, 0.05, 0.06 and 0.35 of the width, leaving the rest as
        // margin.
        float sideWidth = panelWidth * 0.35F;
        this.infoPanel.setWidth((float) panelWidth);
        this.infoPanel.align(1);
        this.infoPanel.align(2);
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.infoPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.infoPanel.setTouchable(Touchable.enabled);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.infoPanel.addAction(alphaAction);
        this.infoPanel.row().pad(this.gameState.halfSpan, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.infoPanel.add(UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, this.bundle.get("game_info"), this.gameState.getFont())).colspan(5).center().width((float) this.width);
        this.infoPanel.row().padBottom(this.gameState.thirdSpan);
        this.infoPanel.add(this.opponent.getLevelValue()).width(sideWidth).right();
        this.infoPanel.add(this.opponent.getScoreValue()).width(this.width * 0.06F).right().getActor().setAlignment(16);
        this.infoPanel.add(UiFactory.createLabel(":", this.gameState.getFont(), 1)).width(this.width * 0.05F);
        this.infoPanel.add(this.opponent.getNameValue()).width(this.width * 0.06F).left().getActor().setAlignment(8);
        this.infoPanel.add(this.opponent.getRankValue()).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.gameState.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("total_time"), this.gameState.getSmallFont(), 16)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 1)).width(this.width * 0.05F);
        this.infoPanel.add(this.opponent.getTitleLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.gameState.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("per_time"), this.gameState.getSmallFont(), 16)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 1)).width(this.width * 0.05F);
        this.infoPanel.add(this.opponent.getXpLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.gameState.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("accumulation_time"), this.gameState.getSmallFont(), 16)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 1)).width(this.width * 0.05F);
        this.infoPanel.add(this.opponent.getGoldLabel()).colspan(2).width(sideWidth).left();
        this.infoPanel.row().padBottom(this.gameState.thirdSpan);
        this.infoPanel.add(UiFactory.createLabel(this.bundle.get("view_count"), this.gameState.getSmallFont(), 16)).colspan(2).width(sideWidth).right();
        this.infoPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 1)).width(this.width * 0.05F);
        this.infoPanel.add(this.opponent.getIdLabel()).colspan(2).width(sideWidth).left();
        // This panel uses the regular font's line height and adds a single extra thirdSpan, not
        // two halfSpans.
        int rows = this.infoPanel.getRows() + 1;
        this.infoPanel.setHeight(rows * this.gameState.getFont().getData().lineHeight + rows * this.gameState.thirdSpan + this.gameState.thirdSpan);
        this.infoPanel.setPosition(0.0F, (float) this.height);
        this.stage.addActor(this.infoPanel);
    }

    public void buildRightPanel() {
        int half = this.width / 2;
        float panelWidth = (float) half;
        this.rightPanel.setWidth(panelWidth);
        this.rightPanel.align(10);
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.rightPanel.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();
        this.rightPanel.setTouchable(Touchable.enabled);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0.8F);
        this.rightPanel.addAction(alphaAction);
        this.rightPanel.row().pad(this.gameState.halfSpan, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add(this.player2.getTitleLabel()).colspan(4).left().width(0.9F * panelWidth);
        float narrowWidth = 0.1F * panelWidth;
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        float valueWidth = 0.4F * panelWidth;
        this.rightPanel.add(this.player2.getNameLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        float labelWidth = 0.3F * panelWidth;
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("elo"), this.gameState.getSmallFont(), 16)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.player2.getLevelLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("level"), this.gameState.getSmallFont(), 16)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.player2.getScoreLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_win"), this.gameState.getSmallFont(), 16)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.player2.getRankLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_lose"), this.gameState.getSmallFont(), 16)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.thirdSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.player2.getStatusLabel()).width(valueWidth);
        this.rightPanel.add(UiFactory.createLabel(":", this.gameState.getSmallFont(), 16)).width(narrowWidth);
        this.rightPanel.add(UiFactory.createLabel(this.bundle.get("number_draw"), this.gameState.getSmallFont(), 16)).width(labelWidth);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.row().pad(0.0F, 0.0F, this.gameState.halfSpan, 0.0F);
        this.rightPanel.add().width(narrowWidth);
        this.rightPanel.add(this.player2.getAddFriendButton()).colspan(3).width(panelWidth * 0.8F).height(this.gameState.scaledMargin * 0.7F);
        this.rightPanel.add().width(narrowWidth);
        // The right panel mirrors the left one: the value is on the left and the caption is
        // right-aligned before the edge cell.
        int rows = this.rightPanel.getRows() + 1;
        this.rightPanel.setHeight(rows * this.gameState.getSmallFont().getData().lineHeight + rows * this.gameState.thirdSpan + this.gameState.halfSpan * 2);
        this.rightPanel.setPosition((float) this.width, (float) this.height - this.rightPanel.getHeight());
        this.stage.addActor(this.rightPanel);
    }
}
