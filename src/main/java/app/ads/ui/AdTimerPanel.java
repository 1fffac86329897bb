package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.Cell2;
import app.chess.GameRecord2;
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
import com.badlogic.gdx.utils.I18NBundle;

/** 広告視聴時間設定ペイン。サークルタイマーと速度/時間設定UI。 */
public class AdTimerPanel {

    private final Table table;
    private final Stage stage;
    private CountdownCircle timer;
    private final Label bonusLabel;
    private final Slider totalTimeSlider, perTimeSlider, accumulationSlider;
    private final Label totalTimeLabel, perTimeLabel, accumulationLabel;
    private final TextButton fastButton, slowButton;
    private final ButtonGroup<Button> speedGroup;
    private final ImageButton adButton, toggleButton;
    private final TextButton countButton;
    private final TextButton clickAdsButton;
    private int spacing;
    private boolean tallScreen;
    private final LobbyScreen screen;
    private final I18NBundle strings;
    private final AuthScreen theme;
    private final GameStats limits;
    private final int screenWidth, screenHeight;
    private long lastAdClickTime;
    private final InputListener speedListener = new InputListener() {
        @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
        @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            switch (event.getListenerActor().getName()) {
            case "0":
                // The sliders are set total, then per, then accumulation. Each slider's change
                // listener checks the other sliders' current values, so this order decides which
                // preset values are accepted.
                totalTimeSlider.setValue(limits.getHints()); perTimeSlider.setValue(limits.getBestTime()); accumulationSlider.setValue(limits.getChecks());
                break;
            case "1":
                totalTimeSlider.setValue(limits.getStreak()); perTimeSlider.setValue(limits.getUndos2()); accumulationSlider.setValue(limits.getMoves());
                break;
            // Any other button name only saves the current values. It leaves the labels as they
            // are.
            default:
                Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue());
                Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue());
                Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue());
                return;
            }
            totalTimeLabel.setText(getTotalTimeText()); perTimeLabel.setText(getPerTimeText()); accumulationLabel.setText(getAccumulationText());
            Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue());
            Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue());
            Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue());
        }
    };
    private final InputListener adClickListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Presses within 1000 ms of the last accepted press are rejected. The timestamp is
            // updated only when a press is accepted.
            if (System.currentTimeMillis() - lastAdClickTime < 1000L) { return false; }
            screen.showMessage(strings.get("ads_loading"), 2);
            lastAdClickTime = System.currentTimeMillis(); return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                // The show path loads a new ad when none is ready. Any exception from it ends in
                // the load-failure toast.
                screen.app.friendPanel.clear();
            } catch (Exception e) { screen.showToast(strings.get("ads_load_fail")); }
        }
    };
    private final InputListener totalTimeDragListener = new InputListener() {
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // While dragging breaks the total-above-per rule, the label is not updated and the
            // event is not passed on, so the label shows the last valid value.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { return; }
            totalTimeLabel.setText(getTotalTimeText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener totalTimeChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Total must stay above per time. An invalid value is replaced by the last saved
            // total, and only accepted values are written back to Prefs.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { totalTimeSlider.setValue(Prefs.getInstance().getInt("totalTime")); return; }
            totalTimeLabel.setText(getTotalTimeText()); Prefs.getInstance().putInt("totalTime", (int)totalTimeSlider.getValue()); syncSpeedButtons();
        }
    };
    private final InputListener perTimeDragListener = new InputListener() {
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue()) { return; }
            perTimeLabel.setText(getPerTimeText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener perTimeChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Per time must stay strictly between accumulation and total. Any value outside that
            // band is undone by restoring the last value saved in Prefs, so Prefs must always hold
            // a valid value.
            if ((int)perTimeSlider.getValue() >= (int)totalTimeSlider.getValue() || (int)perTimeSlider.getValue() <= (int)accumulationSlider.getValue()) { perTimeSlider.setValue(Prefs.getInstance().getInt("perTime")); return; }
            perTimeLabel.setText(getPerTimeText()); Prefs.getInstance().putInt("perTime", (int)perTimeSlider.getValue()); syncSpeedButtons();
        }
    };
    private final InputListener accumulationDragListener = new InputListener() {
        @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) { return false; }
        @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if ((int)accumulationSlider.getValue() >= (int)perTimeSlider.getValue()) { return; }
            accumulationLabel.setText(getAccumulationText()); super.touchDragged(event, x, y, pointer);
        }
    };
    private final ChangeListener accumulationChangeListener = new ChangeListener() {
        @Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Accumulation must stay below per time. An invalid value is replaced by the last
            // saved value.
            if ((int)accumulationSlider.getValue() >= (int)perTimeSlider.getValue()) { accumulationSlider.setValue(Prefs.getInstance().getInt("accumulationTime")); return; }
            accumulationLabel.setText(getAccumulationText()); Prefs.getInstance().putInt("accumulationTime", (int)accumulationSlider.getValue()); syncSpeedButtons();
        }
    };

    public AdTimerPanel(LobbyScreen screen, Stage stage) {
        this.screen = screen; strings = screen.bundle; theme = screen.resources;
        limits = screen.app.getSettings(); screenWidth = Gdx.graphics.getWidth(); screenHeight = Gdx.graphics.getHeight();
        fastButton = new TextButton(strings.get("fast"), screen.primaryStyle);
        slowButton = new TextButton(strings.get("slow"), screen.primaryStyle);
        speedGroup = new ButtonGroup<>(slowButton, fastButton);
        table = new Table(); this.stage = stage; int medalIdx = screen.app.getPlayer().getStage();
        adButton = UiFactory.createImageButton(screen.userTextures[0], screen.userTextures[0], screen.userTextures[0], false);
        // The stage index from the record selects the medal textures, so it must be a valid index
        // into both medal texture arrays.
        toggleButton = UiFactory.createImageButton(screen.uncheckedMedalTextures[medalIdx], screen.uncheckedMedalTextures[medalIdx], screen.medalTextures[medalIdx], false);
        countButton = UiFactory.createTextButton(screen.app.getPlayer().getProgress() + "", screen.getLabelFont());
        clickAdsButton = UiFactory.createTextButton(strings.get("click_ads"), screen.userTextures[3], screen.userTextures[4], screen.getFont(), AuthScreen.ACCENT_COLOR);
        bonusLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "+1", screen.getTitleFont());
        // The bar is 2 px per 480 px of screen width, at least 2. For example, a width of 1080
        // gives 4.
        int thickness = 1 * screenWidth * 2 / 480;
        Pixmap p1 = new Pixmap(1, thickness > 2 ? thickness : 2, Pixmap.Format.RGB565);
        p1.setColor(Color.LIGHT_GRAY); p1.fill();
        TextureRegionDrawable barBg = new TextureRegionDrawable(new TextureRegion(new Texture(p1)));
        p1.dispose();
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = barBg;
        // The arguments are min, max and step. The stored-value checks in buildTable use the same
        // min and max.
        totalTimeSlider = new Slider(limits.getWins(), limits.getLosses(), limits.getDraws(), false, sliderStyle);
        totalTimeLabel = UiFactory.createLabel("", screen.getSmallFont(), 1);
        // The knob is 6 px per 480 px of width, at least 6, and twice as tall as wide. For
        // example, a width of 1080 gives 13x26.
        thickness = screenWidth * 6 / 480;
        int knobWidth = thickness > 6 ? thickness : 6;
        p1 = new Pixmap(knobWidth, knobWidth * 2, Pixmap.Format.RGB565);
        p1.setColor(AuthScreen.ACCENT_COLOR); p1.fill();
        sliderStyle.knob = new TextureRegionDrawable(new TextureRegion(new Texture(p1)));
        p1.dispose();
        perTimeSlider = new Slider(limits.getGames(), limits.getPoints(), limits.getRating(), false, sliderStyle);
        perTimeLabel = UiFactory.createLabel("", screen.getSmallFont(), 1);
        accumulationSlider = new Slider(limits.getUndos(), limits.getMistakes(), limits.getCaptures(), false, sliderStyle);
        accumulationLabel = UiFactory.createLabel("", screen.getSmallFont(), 1);
        layoutButtons(screen.roomType);
    }

    private void syncSpeedButtons() {
        // A preset counts as selected only when all three sliders match it exactly. Otherwise both
        // buttons are cleared, which setMinCheckCount(0) allows.
        if ((int)totalTimeSlider.getValue() == limits.getStreak()  && (int)perTimeSlider.getValue() == limits.getUndos2() && (int)accumulationSlider.getValue() == limits.getMoves()) {
            fastButton.setChecked(true);
        } else if ((int)totalTimeSlider.getValue() == limits.getHints() && (int)perTimeSlider.getValue() == limits.getBestTime() && (int)accumulationSlider.getValue() == limits.getChecks()) {
            slowButton.setChecked(true);
        } else { fastButton.setChecked(false); slowButton.setChecked(false); }
    }

    public float getAdButtonY() { return adButton.getY(); }

    public void layoutButtons(int roomType) {
        this.spacing = roomType;
        // roomType / 3 is integer division done before widening to float. For example, 100 gives
        // 33, and timerY is the height minus 110.
        float timerX = roomType / 3, timerY = screenHeight - (roomType * 1.1F);
        adButton.addListener(screen.tabTouchListener);
        adButton.setName("6");
        timer = new CountdownCircle(stage, timerX, timerY, adButton, screen.assetPrefix, screen.getMaxPlayers(), spacing);
        toggleButton.setPosition(toggleButton.getWidth() / 2.0F, timerY + spacing / 2 - toggleButton.getHeight() / 2.0F);
        toggleButton.setName("6"); toggleButton.addListener(screen.tabTouchListener);
        stage.addActor(toggleButton);
        // This centres the count horizontally on the ad button and vertically at the button's
        // middle minus 0.55 of a line height.
        countButton.setPosition(adButton.getX() + adButton.getWidth() / 2.0F - countButton.getWidth() / 2.0F,
                adButton.getY() + adButton.getHeight() / 2.0F - screen.getLabelFont().getData().lineHeight * 0.55F);
        countButton.addListener(screen.tabTouchListener);
        countButton.setName("6");
        countButton.getStyle().fontColor = screen.getLabelFont().getColor();
        stage.addActor(countButton);
        bonusLabel.setVisible(false);
        stage.addActor(bonusLabel);
        // In Align, 8 is left and 16 is right, so the two labels lean toward each other.
        fastButton.getLabel().setAlignment(8);
        slowButton.getLabel().setAlignment(16);
    }

    public void buildTable() {
        float spaceRatio = screenHeight * 1.0F / screen.rootTable.getHeight();
        // A screen is tall when its height is at least 1.64 times the root table's height. For
        // example, 1920 / 1000 = 1.92 counts as tall. Tall screens get the smaller thirdSpan
        // padding and thinner sliders.
        tallScreen = spaceRatio >= 1.64F;
        clickAdsButton.setName("view_ads");
        clickAdsButton.addListener(adClickListener);
        table.setWidth(screen.rootTable.getWidth() * 0.98F);
        table.align(2); table.padTop(screen.halfSpan);
        // This is a tenth of the table width. The ads button uses 8 of them, so it is 80% wide.
        float quarter = table.getWidth() * 0.1F;
        table.row().colspan(6).padBottom(screen.thirdSpan);
        table.add(UiFactory.createLabel(strings.get("gift_title"), screen.getFont(), 1)).width(screen.rootTable.getWidth() * 0.98F).center();
        table.row().colspan(6).padBottom(screen.thirdSpan);
        table.add(UiFactory.createLabel(strings.get("view_ads"), screen.getSmallFont(), 1)).width(table.getWidth());
        table.row().colspan(6).padBottom(tallScreen ? screen.thirdSpan : screen.halfSpan);
        table.add(clickAdsButton).width(quarter * 8.0F).height(theme.unit).center();
        table.row().colspan(6).padBottom(screen.thirdSpan); table.add();
        table.row().colspan(6).padBottom(tallScreen ? screen.thirdSpan : screen.halfSpan);
        table.add(UiFactory.createLabel(strings.get("setting"), screen.getFont(), 1));
        fastButton.addListener(speedListener);
        fastButton.setName("1");
        slowButton.addListener(speedListener);
        // speedListener uses these names to pick a preset: "1" is fast and "0" is slow.
        slowButton.setName("0");
        speedGroup.setMinCheckCount(0);
        speedGroup.setMaxCheckCount(1);
        table.row().padBottom(tallScreen ? screen.thirdSpan : screen.halfSpan);
        // The column widths 0.05 + 0.45 + 0.03 + 0.19 + 0.18 + 0.1 add up to the full table width.
        table.add().colspan(1).width(table.getWidth() * 0.05F);
        table.add(UiFactory.createLabel(strings.get("speed"), screen.getFont(), 8)).colspan(1).width(table.getWidth() * 0.45F).left();
        table.add(UiFactory.createLabel(":", screen.getFont(), 8)).colspan(1).width(table.getWidth() * 0.03F).left();
        table.add(fastButton).width(table.getWidth() * 0.19F).height(tallScreen ? screen.thirdSpan : screen.halfSpan).left();
        table.add(slowButton).width(table.getWidth() * 0.18F).height(tallScreen ? screen.thirdSpan : screen.halfSpan).right();
        table.add().width(table.getWidth() * 0.1F);
        float sliderH = tallScreen ? (0.6F * screen.scaledMargin) : (0.8F * screen.scaledMargin);
        totalTimeSlider.setAnimateDuration(0.2F);
        // The listeners are attached before the stored value is applied, so restoring also runs
        // validation, saves to Prefs and syncs the speed buttons.
        totalTimeSlider.addListener(totalTimeChangeListener);
        totalTimeSlider.addListener(totalTimeDragListener);
        // Zero is treated as unset. A stored value outside the slider's own min/max falls back to
        // the slow preset.
        if (Prefs.getInstance().getInt("totalTime") != 0 && Prefs.getInstance().getInt("totalTime") >= limits.getWins() && Prefs.getInstance().getInt("totalTime") <= limits.getLosses()) {
            totalTimeSlider.setValue(Prefs.getInstance().getInt("totalTime"));
        } else { totalTimeSlider.setValue(limits.getHints()); }
        totalTimeLabel.setText(getTotalTimeText());
        table.row().padBottom(screen.thirdSpan);
        table.add().width(table.getWidth() * 0.05F);
        table.add(UiFactory.createLabel(strings.get("total_time"), screen.getFont(), 8)).width(table.getWidth() * 0.45F).align(8);
        table.add(UiFactory.createLabel(":", screen.getFont(), 8)).width(table.getWidth() * 0.03F);
        // colspan 2 lets the slider cover the fast and slow columns, since 0.37 = 0.19 + 0.18.
        table.add(totalTimeSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(totalTimeLabel).width(table.getWidth() * 0.12F).center();
        perTimeSlider.setAnimateDuration(0.2F);
        perTimeSlider.addListener(perTimeDragListener);
        perTimeSlider.addListener(perTimeChangeListener);
        if (Prefs.getInstance().getInt("perTime") != 0 && Prefs.getInstance().getInt("perTime") >= limits.getGames() && Prefs.getInstance().getInt("perTime") <= limits.getPoints()) {
            perTimeSlider.setValue(Prefs.getInstance().getInt("perTime"));
        } else { perTimeSlider.setValue(limits.getBestTime()); }
        perTimeLabel.setText(getPerTimeText());
        table.row().padBottom(screen.thirdSpan);
        table.add();
        table.add(UiFactory.createLabel(strings.get("per_time"), screen.getFont(), 8)).width(table.getWidth() * 0.45F).align(8);
        table.add(UiFactory.createLabel(":", screen.getFont(), 8)).width(table.getWidth() * 0.03F);
        table.add(perTimeSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(perTimeLabel).width(table.getWidth() * 0.12F).center();
        // This value is set before the listeners are attached, so it is not validated.
        accumulationSlider.setValue(limits.getChecks());
        accumulationSlider.setAnimateDuration(0.2F);
        accumulationSlider.addListener(accumulationDragListener);
        accumulationSlider.addListener(accumulationChangeListener);
        // A stored accumulation is used only when no speed preset is checked by now. The change
        // listeners on total and per may already have checked one through syncSpeedButtons.
        if (speedGroup.getCheckedIndex() < 0 && Prefs.getInstance().getInt("accumulationTime") >= 0 && Prefs.getInstance().getInt("accumulationTime") >= limits.getUndos() && Prefs.getInstance().getInt("accumulationTime") <= limits.getMistakes()) {
            accumulationSlider.setValue(Prefs.getInstance().getInt("accumulationTime"));
        } else { accumulationSlider.setValue(limits.getChecks()); }
        accumulationLabel.setText(getAccumulationText());
        table.row().padBottom(screen.thirdSpan);
        table.add();
        table.add(UiFactory.createLabel(strings.get("accumulation_time"), screen.getFont(), 8)).width(table.getWidth() * 0.45F).align(8);
        table.add(UiFactory.createLabel(":", screen.getFont(), 8)).width(table.getWidth() * 0.03F);
        table.add(accumulationSlider).colspan(2).width(table.getWidth() * 0.37F).height(sliderH).left();
        table.add(accumulationLabel).center();
        syncSpeedButtons();
    }

    public void enableAds() {
        // Nothing happens if either button is disabled, so the timer is not restarted.
        if (adButton.isDisabled() || toggleButton.isDisabled()) { return; }
        toggleButton.setChecked(true);
        timer.reset(100);
    }

    public void disableAds() {
        toggleButton.setChecked(false);
        timer.reset(0);
    }

    public void updateIcons(GameRecord2 item) {
        int levelIdx = item.getStage();
        Button.ButtonStyle toggleStyle = new ImageButton.ImageButtonStyle();
        toggleStyle.up = new TextureRegionDrawable(new TextureRegion(screen.uncheckedMedalTextures[levelIdx]));
        toggleStyle.down = toggleStyle.checked = new TextureRegionDrawable(new TextureRegion(screen.medalTextures[levelIdx]));
        toggleButton.setStyle(toggleStyle);
    }

    public void setCountText(int count) { countButton.setText(count + ""); }

    public void updateItem(GameRecord2 item) { updateIcons(item); setCountText(item.getProgress()); }

    public void showBonus(int gained, int total) {
        // A zero gain changes nothing. A negative gain keeps its own sign, so -3 shows "-3" and 2
        // shows "+2".
        if (gained == 0) { return; }
        bonusLabel.setText(gained > 0 ? "+" + gained : gained + "");
        UiFactory.showFloatingLabel(bonusLabel, timer.getX() + spacing, timer.getY(), spacing / 2);
        countButton.setText(total + "");
        screen.gameScene.sounds.playIncrease();
    }

    /**
     * Zero-valued parts are left out. For example, 3725 gives 1h 2m 5s and 3600 gives just the
     * hour part. Zero or negative input gives a zero-second string. The hours and mins variables
     * are reused as divisor and quotient for each unit.
     */
    public String formatTime(int totalSec) {
        if (totalSec <= 0) { return 0 + strings.get("s"); }
        String text = "";
        int hours, mins;
        if (totalSec >= 3600) {
            hours = 3600; mins = totalSec / hours;
            text += mins + strings.get("h"); totalSec %= hours;
        }
        if (totalSec >= 60) {
            hours = 60; mins = totalSec / hours;
            text += mins + strings.get("m"); totalSec %= hours;
        }
        if (totalSec > 0) { text += totalSec + strings.get("s"); }
        return text;
    }

    public String getAccumulationText() { return formatTime((int)accumulationSlider.getValue()); }

    public Table getTable() { return table; }

    public float getAdButtonHeight() { return adButton.getHeight(); }

    public Button getCountButton() { return countButton; }

    public float getToggleX() { return toggleButton.getX(); }

    public String getPerTimeText() { return formatTime((int)perTimeSlider.getValue()); }

    public Button getAdButton() { return adButton; }

    /**
     * The values are ordered total, per, accumulation and truncated to int.
     */
    public Cell2 getTimeValues() {
        return new Cell2((int)totalTimeSlider.getValue(), (int)perTimeSlider.getValue(), (int)accumulationSlider.getValue());
    }

    public String getTotalTimeText() { return formatTime((int)totalTimeSlider.getValue()); }

    public Button getToggleButton() { return toggleButton; }

    public float getAdButtonWidth() { return adButton.getWidth(); }

    public float getAdButtonX() { return adButton.getX(); }
}
