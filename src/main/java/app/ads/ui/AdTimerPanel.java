/*
 * Builds the lobby's ad pane: a countdown circle around the ad button, with a medal button, a
 * lives count and a floating bonus label beside it, plus a table with fast/slow speed presets and
 * three time sliders. The constructor creates the widgets and calls layoutButtons, which places
 * the stage buttons and creates the timer. buildTable must then run to fill the table, attach the
 * slider and speed listeners and restore saved values. The sliders keep perTime below totalTime
 * and accumulationTime below perTime. Each accepted change is saved to Prefs under those keys, and
 * a rejected one is reset to the stored value; getTimeValues hands the current values out as a
 * TimeControl.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.TimeControl;
import app.chess.PlayerRecord;
import app.chess.GameStats;
import app.ui.match.CountdownCircle;
import app.ui.Prefs;
import app.ui.UiFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

/** 広告視聴時間設定ペイン。サークルタイマーと速度/時間設定UI。 */
public class AdTimerPanel {

    private final Table table;
    private final Stage stage;
    /**
     * Replaced by every layoutButtons call; enableAds, disableAds and showBonus use whichever
     * instance is current.
     */
    private CountdownCircle timer;
    private final Label bonusLabel;
    private final Slider totalTimeSlider, perTimeSlider, accumulationSlider;
    private final Label totalTimeLabel, perTimeLabel, accumulationLabel;
    private final TextButton fastButton, slowButton;
    private final ButtonGroup<Button> speedGroup;
    private final ImageButton adButton, medalButton;
    private final TextButton livesButton;
    private final TextButton clickAdsButton;
    /**
     * Last size given to layoutButtons; showBonus uses it to offset the floating label and to size
     * it.
     */
    private int circleSize;
    /**
     * Set by buildTable; when true, rows use the smaller thirdSpan padding instead of halfSpan.
     */
    private boolean tallScreen;
    private final LobbyScreen lobby;
    private final I18NBundle strings;
    private final AuthScreen authScreen;
    private final GameStats limits;
    private final int screenWidth, screenHeight;
    /**
     * Time in milliseconds of the last accepted ad press; it starts at zero, so the first press
     * always passes the one-second check.
     */
    private long lastAdClickTime;
    private final InputListener speedListener = new InputListener() {
        // Returning true makes this listener receive the matching touchUp.
        @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
        @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The names "0" and "1" are given to the slow and fast buttons in buildTable; any
            // other name only saves the current slider values.
            switch (event.getListenerActor().getName()) {
            case "0":
                // setValue fires a change event when the value differs, so each preset value goes
                // through that slider's change listener in the order total, per, accumulation and
                // is checked against the sliders not yet updated.
                totalTimeSlider.setValue(limits.getSlowTotalTime()); perTimeSlider.setValue(limits.getSlowPerTime()); accumulationSlider.setValue(limits.getSlowAccumulationTime());
                break;
            case "1":
                totalTimeSlider.setValue(limits.getFastTotalTime()); perTimeSlider.setValue(limits.getFastPerTime()); accumulationSlider.setValue(limits.getFastAccumulationTime());
                break;
            default:
                Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue());
                Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue());
                Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue());
                return;
            }
            // Labels are refreshed and all three values are saved even if a preset was rejected
            // and reset by a change listener.
            totalTimeLabel.setText(getTotalTimeText()); perTimeLabel.setText(getPerTimeText()); accumulationLabel.setText(getAccumulationText());
            Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue());
            Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue());
            Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue());
        }
    };
    private final InputListener adClickListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A press within 1000 ms of the last accepted one returns false, so this listener gets
            // no touchUp and no ad is shown; the timestamp is not updated, so the window counts
            // from the last accepted press.
            if (System.currentTimeMillis() - lastAdClickTime < 1000L) { return false; }
            lobby.showMessage(strings.get("ads_loading"), 2);
            // Returning true is what lets touchUp below reach this listener and request the ad.
            lastAdClickTime = System.currentTimeMillis(); return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                // The show path loads a new ad when none is ready. Any exception from it ends in
                // the load-failure toast.
                lobby.app.engine.showAd();
            } catch (Exception e) { lobby.showToast(strings.get("ads_load_fail")); }
        }
    };
    private final InputListener totalTimeDragListener = new InputListener() {
        // Scroll events are reported as not handled.
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // While perTime is at or above totalTime the label is left as it is; the change
            // listener does the reset.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { return; }
            totalTimeLabel.setText(getTotalTimeText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener totalTimeChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // For example, with perTime at 300, moving totalTime to 300 fails the check and the
            // slider goes back to the stored totalTime; setting it fires another change event,
            // checked the same way.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { totalTimeSlider.setValue(Prefs.getInstance().getInt("totalTime")); return; }
            totalTimeLabel.setText(getTotalTimeText()); Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue()); syncSpeedButtons();
        }
    };
    private final InputListener perTimeDragListener = new InputListener() {
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // Same guard as the totalTime drag: the label updates only while perTime stays below
            // totalTime.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { return; }
            perTimeLabel.setText(getPerTimeText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener perTimeChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // perTime must lie strictly between accumulationTime and totalTime. With accumulation
            // at 10 and total at 600, values 11 to 599 are accepted, while 10 or 600 reset the
            // slider to the stored perTime.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue() || (int)perTimeSlider.getValue() <= (int)accumulationSlider.getValue()) { perTimeSlider.setValue(Prefs.getInstance().getInt("perTime")); return; }
            perTimeLabel.setText(getPerTimeText()); Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue()); syncSpeedButtons();
        }
    };
    private final InputListener accumulationDragListener = new InputListener() {
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // The label follows the drag only while accumulationTime stays below perTime.
            if ((int)accumulationSlider.getValue() >= (int)perTimeSlider.getValue()) { return; }
            accumulationLabel.setText(getAccumulationText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener accumulationChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Accumulation only has an upper bound from perTime; an accepted value is saved and
            // the speed buttons are rechecked.
            if ((int)accumulationSlider.getValue() >= (int)perTimeSlider.getValue()) { accumulationSlider.setValue(Prefs.getInstance().getInt("accumulationTime")); return; }
            accumulationLabel.setText(getAccumulationText()); Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue()); syncSpeedButtons();
        }
    };

    public AdTimerPanel(LobbyScreen lobby, Stage stage) {
        this.lobby = lobby; strings = lobby.bundle; authScreen = lobby.authScreen;
        // Screen size is read once here, and every later layout calculation uses these values.
        limits = lobby.app.getSettings(); screenWidth = Gdx.graphics.getWidth(); screenHeight = Gdx.graphics.getHeight();
        fastButton = new TextButton(strings.get("fast"), lobby.primaryStyle);
        slowButton = new TextButton(strings.get("slow"), lobby.primaryStyle);
        // Slow is added first, so its index in the group matches its name "0".
        speedGroup = new ButtonGroup<>(slowButton, fastButton);
        table = new Table(); this.stage = stage; int medalIdx = lobby.app.getPlayer().getMedal();
        // The same texture is used for the ad button's up, down and checked states.
        adButton = UiFactory.createImageButton(lobby.userTextures[0], lobby.userTextures[0], lobby.userTextures[0], false);
        // The medal index from the record selects the medal textures, so it must be a valid index
        // into both medal texture arrays.
        medalButton = UiFactory.createImageButton(lobby.uncheckedMedalTextures[medalIdx], lobby.uncheckedMedalTextures[medalIdx], lobby.medalTextures[medalIdx], false);
        livesButton = UiFactory.createTextButton(lobby.app.getPlayer().getLives() + "", lobby.getLabelFont());
        clickAdsButton = UiFactory.createTextButton(strings.get("click_ads"), lobby.userTextures[3], lobby.userTextures[4], lobby.getFont(), AuthScreen.ACCENT_COLOR);
        bonusLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "+1", lobby.getTitleFont());
        // Bar thickness scales with width: a 1080-pixel screen gives 1080 * 2 / 480 = 4, and
        // anything under 2 is raised to 2.
        int thickness = 1 * screenWidth * 2 / 480;
        // The bar texture is one pixel wide, so the drawable is stretched along the slider's
        // length.
        Pixmap pixmap = new Pixmap(1, thickness > 2 ? thickness : 2, Pixmap.Format.RGB565);
        pixmap.setColor(Color.LIGHT_GRAY); pixmap.fill();
        TextureRegionDrawable barBg = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        // One style object is passed to all three sliders; the total slider is built before the
        // knob is assigned to it.
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = barBg;
        totalTimeSlider = new Slider(limits.getTotalTimeMin(), limits.getTotalTimeMax(), limits.getTotalTimeStep(), false, sliderStyle);
        totalTimeLabel = UiFactory.createLabel("", lobby.getSmallFont(), Align.center);
        // A 1080-pixel screen gives a 13-pixel knob width, raised to at least 6; the knob is twice
        // as tall as it is wide.
        thickness = screenWidth * 6 / 480;
        int knobWidth = thickness > 6 ? thickness : 6;
        pixmap = new Pixmap(knobWidth, knobWidth * 2, Pixmap.Format.RGB565);
        pixmap.setColor(AuthScreen.ACCENT_COLOR); pixmap.fill();
        sliderStyle.knob = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        perTimeSlider = new Slider(limits.getPerTimeMin(), limits.getPerTimeMax(), limits.getPerTimeStep(), false, sliderStyle);
        perTimeLabel = UiFactory.createLabel("", lobby.getSmallFont(), Align.center);
        accumulationSlider = new Slider(limits.getAccumulationTimeMin(), limits.getAccumulationTimeMax(), limits.getAccumulationTimeStep(), false, sliderStyle);
        accumulationLabel = UiFactory.createLabel("", lobby.getSmallFont(), Align.center);
        layoutButtons(lobby.circleSize);
    }

    /**
     * Fast is tested first, so if both presets held the same three values the fast button would
     * win. Any mix matching neither preset clears both buttons.
     */
    private void syncSpeedButtons() {
        if ((int)totalTimeSlider.getValue() == limits.getFastTotalTime()  && (int)perTimeSlider.getValue() == limits.getFastPerTime() && (int)accumulationSlider.getValue() == limits.getFastAccumulationTime()) {
            fastButton.setChecked(true);
        } else if ((int)totalTimeSlider.getValue() == limits.getSlowTotalTime() && (int)perTimeSlider.getValue() == limits.getSlowPerTime() && (int)accumulationSlider.getValue() == limits.getSlowAccumulationTime()) {
            slowButton.setChecked(true);
        } else { fastButton.setChecked(false); slowButton.setChecked(false); }
    }

    public float getAdButtonY() { return adButton.getY(); }

    /**
     * Each call adds the tab listener to the three buttons again, adds them to the stage again and
     * builds a new CountdownCircle.
     */
    public void layoutButtons(int circleSize) {
        this.circleSize = circleSize;
        // circleSize / 3 is integer division done before widening to float. For example, 100 gives
        // 33, and timerY is the height minus 110.
        float timerX = circleSize / 3, timerY = screenHeight - (circleSize * 1.1F);
        // The ad, medal and lives buttons all share tabTouchListener and the name "6".
        adButton.addListener(lobby.tabTouchListener);
        adButton.setName("6");
        timer = new CountdownCircle(stage, timerX, timerY, adButton, lobby.assetPrefix, lobby.getAssetResolution(), circleSize);
        // Centres the medal vertically on the circle: with circleSize 100 and a 40-pixel-high
        // medal, y is timerY + 50 - 20.
        medalButton.setPosition(medalButton.getWidth() / 2.0F, timerY + circleSize / 2 - medalButton.getHeight() / 2.0F);
        medalButton.setName("6"); medalButton.addListener(lobby.tabTouchListener);
        stage.addActor(medalButton);
        // Reads the ad button's position after it has been passed to CountdownCircle, centring the
        // lives text horizontally on it and placing it 0.55 line heights below its vertical
        // centre.
        livesButton.setPosition(adButton.getX() + adButton.getWidth() / 2.0F - livesButton.getWidth() / 2.0F,
                adButton.getY() + adButton.getHeight() / 2.0F - lobby.getLabelFont().getData().lineHeight * 0.55F);
        livesButton.addListener(lobby.tabTouchListener);
        livesButton.setName("6");
        livesButton.getStyle().fontColor = lobby.getLabelFont().getColor();
        stage.addActor(livesButton);
        // Kept hidden until showBonus floats it.
        bonusLabel.setVisible(false);
        stage.addActor(bonusLabel);
        // Left and right aligned, so the two labels lean toward each other.
        fastButton.getLabel().setAlignment(Align.left);
        slowButton.getLabel().setAlignment(Align.right);
    }

    public void buildTable() {
        // For example, a screen 1920 high over a root table 1100 high gives about 1.75, so the
        // layout counts as tall and uses the smaller thirdSpan paddings.
        float spaceRatio = screenHeight * 1.0F / lobby.rootTable.getHeight();
        tallScreen = spaceRatio >= 1.64F;
        clickAdsButton.setName("view_ads");
        clickAdsButton.addListener(adClickListener);
        table.setWidth(lobby.rootTable.getWidth() * 0.98F);
        table.align(Align.top); table.padTop(lobby.halfSpan);
        // The ads button uses 8 tenths of the table width, so it is 80% wide.
        float tenth = table.getWidth() * 0.1F;
        // The table uses six columns; full-width rows span all six.
        table.row().colspan(6).padBottom(lobby.thirdSpan);
        table.add(UiFactory.createLabel(strings.get("gift_title"), lobby.getFont(), Align.center)).width(lobby.rootTable.getWidth() * 0.98F).center();
        table.row().colspan(6).padBottom(lobby.thirdSpan);
        table.add(UiFactory.createLabel(strings.get("view_ads"), lobby.getSmallFont(), Align.center)).width(table.getWidth());
        table.row().colspan(6).padBottom(tallScreen ? lobby.thirdSpan : lobby.halfSpan);
        table.add(clickAdsButton).width(tenth * 8.0F).height(authScreen.unit).center();
        // An empty cell adds a padded spacer row between the ads button and the settings title.
        table.row().colspan(6).padBottom(lobby.thirdSpan); table.add();
        table.row().colspan(6).padBottom(tallScreen ? lobby.thirdSpan : lobby.halfSpan);
        table.add(UiFactory.createLabel(strings.get("setting"), lobby.getFont(), Align.center));
        fastButton.addListener(speedListener);
        fastButton.setName("1");
        slowButton.addListener(speedListener);
        slowButton.setName("0");
        // Zero to one checked button is allowed, so syncSpeedButtons can clear both when the
        // sliders match neither preset.
        speedGroup.setMinCheckCount(0);
        speedGroup.setMaxCheckCount(1);
        // The six speed-row widths, 0.05, 0.45, 0.03, 0.19, 0.18 and 0.10, add up to the full
        // table width.
        table.row().padBottom(tallScreen ? lobby.thirdSpan : lobby.halfSpan);
        table.add().colspan(1).width(table.getWidth() * 0.05F);
        table.add(UiFactory.createLabel(strings.get("speed"), lobby.getFont(), Align.left)).colspan(1).width(table.getWidth() * 0.45F).left();
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).colspan(1).width(table.getWidth() * 0.03F).left();
        table.add(fastButton).width(table.getWidth() * 0.19F).height(tallScreen ? lobby.thirdSpan : lobby.halfSpan).left();
        table.add(slowButton).width(table.getWidth() * 0.18F).height(tallScreen ? lobby.thirdSpan : lobby.halfSpan).right();
        table.add().width(table.getWidth() * 0.1F);
        // Sliders are drawn at 0.6 of scaledMargin on tall screens and 0.8 otherwise.
        float sliderH = tallScreen ? (0.6F * lobby.scaledMargin) : (0.8F * lobby.scaledMargin);
        totalTimeSlider.setAnimateDuration(0.2F);
        totalTimeSlider.addListener(totalTimeChangeListener);
        totalTimeSlider.addListener(totalTimeDragListener);
        // The stored value is used only if it is non-zero and within min..max; otherwise the slow
        // preset applies. The change listener is already attached, and perTime is still at its
        // minimum, so the restored value is checked against that.
        if (Prefs.getInstance().getInt("totalTime") != 0 && Prefs.getInstance().getInt("totalTime") >= limits.getTotalTimeMin() && Prefs.getInstance().getInt("totalTime") <= limits.getTotalTimeMax()) {
            totalTimeSlider.setValue(Prefs.getInstance().getInt("totalTime"));
        } else { totalTimeSlider.setValue(limits.getSlowTotalTime()); }
        totalTimeLabel.setText(getTotalTimeText());
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * 0.05F);
        table.add(UiFactory.createLabel(strings.get("total_time"), lobby.getFont(), Align.left)).width(table.getWidth() * 0.45F).align(Align.left);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(table.getWidth() * 0.03F);
        table.add(totalTimeSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(totalTimeLabel).width(table.getWidth() * 0.12F).center();
        perTimeSlider.setAnimateDuration(0.2F);
        perTimeSlider.addListener(perTimeDragListener);
        perTimeSlider.addListener(perTimeChangeListener);
        // Restored the same way; the change listener checks it against the restored total and
        // against accumulationSlider, which is still at its minimum.
        if (Prefs.getInstance().getInt("perTime") != 0 && Prefs.getInstance().getInt("perTime") >= limits.getPerTimeMin() && Prefs.getInstance().getInt("perTime") <= limits.getPerTimeMax()) {
            perTimeSlider.setValue(Prefs.getInstance().getInt("perTime"));
        } else { perTimeSlider.setValue(limits.getSlowPerTime()); }
        perTimeLabel.setText(getPerTimeText());
        table.row().padBottom(lobby.thirdSpan);
        table.add();
        table.add(UiFactory.createLabel(strings.get("per_time"), lobby.getFont(), Align.left)).width(table.getWidth() * 0.45F).align(Align.left);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(table.getWidth() * 0.03F);
        table.add(perTimeSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(perTimeLabel).width(table.getWidth() * 0.12F).center();
        // Set before this slider's listeners are attached, so this first value is not checked or
        // saved.
        accumulationSlider.setValue(limits.getSlowAccumulationTime());
        accumulationSlider.setAnimateDuration(0.2F);
        accumulationSlider.addListener(accumulationDragListener);
        accumulationSlider.addListener(accumulationChangeListener);
        // The stored accumulation is used only if no speed button is checked at this point and the
        // value is within min..max; zero is allowed here, unlike the two checks above.
        if (speedGroup.getCheckedIndex() < 0 && Prefs.getInstance().getInt("accumulationTime") >= 0 && Prefs.getInstance().getInt("accumulationTime") >= limits.getAccumulationTimeMin() && Prefs.getInstance().getInt("accumulationTime") <= limits.getAccumulationTimeMax()) {
            accumulationSlider.setValue(Prefs.getInstance().getInt("accumulationTime"));
        } else { accumulationSlider.setValue(limits.getSlowAccumulationTime()); }
        accumulationLabel.setText(getAccumulationText());
        table.row().padBottom(lobby.thirdSpan);
        table.add();
        table.add(UiFactory.createLabel(strings.get("accumulation_time"), lobby.getFont(), Align.left)).width(table.getWidth() * 0.45F).align(Align.left);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(table.getWidth() * 0.03F);
        table.add(accumulationSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(accumulationLabel).center();
        // Runs last so the speed buttons reflect all three restored values together.
        syncSpeedButtons();
    }

    /**
     * Does nothing while either the ad or medal button is disabled; otherwise checks the medal and
     * resets the circle to 100.
     */
    public void enableAds() {
        if (adButton.isDisabled() || medalButton.isDisabled()) { return; }
        medalButton.setChecked(true);
        timer.reset(100);
    }

    /**
     * Unchecks the medal and resets the circle to 0, without the disabled check enableAds makes.
     */
    public void disableAds() {
        medalButton.setChecked(false);
        timer.reset(0);
    }

    /**
     * Builds a new style on each call; the medal index must be valid for both medal texture
     * arrays, and the down and checked states share one drawable.
     */
    public void showMedal(PlayerRecord player) {
        int medalIdx = player.getMedal();
        Button.ButtonStyle medalStyle = new ImageButton.ImageButtonStyle();
        medalStyle.up = new TextureRegionDrawable(new TextureRegion(lobby.uncheckedMedalTextures[medalIdx]));
        medalStyle.down = medalStyle.checked = new TextureRegionDrawable(new TextureRegion(lobby.medalTextures[medalIdx]));
        medalButton.setStyle(medalStyle);
    }

    public void setLivesText(int count) { livesButton.setText(count + ""); }

    public void showPlayerInfo(PlayerRecord player) { showMedal(player); setLivesText(player.getLives()); }

    /**
     * A zero gain changes nothing. A positive gain shows as "+3", while a negative one keeps its
     * own minus sign, e.g. "-2". The label floats circleSize to the right of the timer, and the
     * lives text is replaced by the total.
     */
    public void showBonus(int gained, int total) {
        if (gained == 0) { return; }
        bonusLabel.setText(gained > 0 ? "+" + gained : gained + "");
        UiFactory.showFloatingLabel(bonusLabel, timer.getX() + circleSize, timer.getY(), circleSize / 2);
        livesButton.setText(total + "");
        lobby.gameScene.sounds.playIncrease();
    }

    /**
     * Zero-valued parts are left out. For example, 3725 gives 1h 2m 5s and 3600 gives just the
     * hour part. Zero or negative input gives a zero-second string. For each part, unit holds its
     * length in seconds and count how many of it there are.
     */
    public String formatTime(int totalSec) {
        if (totalSec <= 0) { return 0 + strings.get("s"); }
        String text = "";
        int unit, count;
        if (totalSec >= 3600) {
            // For 3725 the count is 1 hour and the remainder 125, which then gives 2 minutes and 5
            // seconds.
            unit = 3600; count = totalSec / unit;
            text += count + strings.get("h"); totalSec %= unit;
        }
        if (totalSec >= 60) {
            unit = 60; count = totalSec / unit;
            text += count + strings.get("m"); totalSec %= unit;
        }
        if (totalSec > 0) { text += totalSec + strings.get("s"); }
        return text;
    }

    /**
     * Slider values are floats and are truncated to whole seconds before formatting.
     */
    public String getAccumulationText() { return formatTime((int)accumulationSlider.getValue()); }

    public Table getTable() { return table; }

    public float getAdButtonHeight() { return adButton.getHeight(); }

    public Button getLivesButton() { return livesButton; }

    public float getMedalX() { return medalButton.getX(); }

    public String getPerTimeText() { return formatTime((int)perTimeSlider.getValue()); }

    public Button getAdButton() { return adButton; }

    /**
     * Values are truncated to int and passed in the order total, per, accumulation.
     */
    public TimeControl getTimeValues() {
        return new TimeControl((int)totalTimeSlider.getValue(), (int)perTimeSlider.getValue(), (int)accumulationSlider.getValue());
    }

    public String getTotalTimeText() { return formatTime((int)totalTimeSlider.getValue()); }

    public Button getMedalButton() { return medalButton; }

    public float getAdButtonWidth() { return adButton.getWidth(); }

    public float getAdButtonX() { return adButton.getX(); }
}
