/*
 * Login screen variant that picks an asset resolution and folder from the screen width, then
 * creates its fonts, logo, busy indicator, a full-screen touch blocker and a version label. On
 * refresh it opens a RoomLayout lobby. The breakpoints map is first looked up by exact width, then
 * scanned for the closest value not above the width. The chosen resourceDir feeds the logo path,
 * and scaled decides whether the logo is resized. Fonts scale from the screen width, and the lobby
 * is built once and reused.
 */
package app.loading.stage;

import app.auth.AuthScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.io.File;

public class LogoLayout extends AuthScreen {

    public LogoLayout(OnlineScreen app) {
        super(app);
    }

    @Override
    protected void initUi() {
        // An exact width key in breakpoints yields its mapped resolution; otherwise the width
        // itself is the starting limit.
        Integer widthProfile = breakpoints.get(screenWidth);
        int checkLimit = widthProfile != null ? widthProfile : screenWidth;
        boardResolution = checkLimit;
        // Narrow screens always use the 480 folder and set scaled, which isScaled() and the logo
        // sizing read.
        if (screenWidth < 480) {
            scaled = true;
            boardResolution = 480;
            assetResolution = 480;
            resourceDir = assetResolution + File.separator;
        } else if (widthProfile != null) {
            boardResolution = checkLimit;
            resourceDir = checkLimit + File.separator;
            scaled = false;
            assetResolution = checkLimit;
        } else {
            scaled = false;
            checkLimit = screenWidth;
            // Otherwise it picks the nearest mapped value not above the screen width; for example,
            // values 480, 720 and 1080 with width 1000 give 720. The distance must be below the
            // screen width, so values of zero or less never win. If nothing qualifies,
            // assetResolution keeps its previous value.
            for (int breakpoint : breakpoints.keySet()) {
                if (breakpoints.get(breakpoint) <= screenWidth) {
                    if (Math.abs(breakpoints.get(breakpoint) - screenWidth) < checkLimit) {
                        checkLimit = Math.abs(breakpoints.get(breakpoint) - screenWidth);
                        assetResolution = breakpoints.get(breakpoint);
                    }
                }
            }
            resourceDir = assetResolution + File.separator;
            boardResolution = assetResolution;
        }
    }

    @Override
    public synchronized void refresh() {
        // The lobby is built lazily once and reused on later refreshes. synchronized stops two
        // concurrent calls from both finding it null and building two lobbies.
        if (lobby == null) {
            lobby = new RoomLayout(app, this);
        }
        app.attachView(lobby);
    }

    @Override
    public boolean isScaled() {
        return scaled;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    protected void bindListeners() {
        Image logoView = UiFactory.createImage(TextureCache.getInstance().getTexture(resourceDir + "logo"), scaled);
        // When scaled, the logo is a third of the screen wide with a 2.388 width-to-height ratio,
        // so width 360 gives 120 by about 50.
        if (scaled) {
            logoView.setSize(screenWidth / 3, screenWidth / 3 / 2.388f);
        }
        // The logo aims 6.5 units above mid-screen. If that would push its top off screen, it is
        // placed so its top sits a tenth of its height below the screen top. For height 800, unit
        // 60 and logo height 100, 790 exceeds 700, so y becomes 690.
        float imageY = screenHeight / 2 + 4 * unit + 2.5f * unit;
        if (imageY > screenHeight - logoView.getHeight())
            imageY = screenHeight - 1.1f * logoView.getHeight();
        logoView.setPosition(screenWidth / 2 - logoView.getWidth() / 2, imageY);
        stage.addActor(logoView);
    }

    @Override
    protected void setupScreen() {
        loginScreen.buildLayout();
        busyIndicator = UiFactory.createImage(TextureCache.getInstance().getTexture("select"), true);
        // The indicator is a square of 30 px per 480 of width, placed two font lines above a point
        // 4 units over mid-screen, and starts hidden.
        busyIndicator.setSize(screenWidth * 30 / 480, screenWidth * 30 / 480);
        busyIndicator.setPosition(screenWidth / 2 - busyIndicator.getWidth() / 2, screenHeight / 2 + 4 * unit + font.getData().lineHeight * 2);
        busyIndicator.setVisible(false);
        stage.addActor(busyIndicator);
        // A transparent, touchable, full-screen image added after the login widgets and the
        // indicator. It sits above them in the stage and receives touches aimed at them while it
        // is visible.
        Pixmap pixmap = new Pixmap(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        Texture blockerTexture = new Texture(pixmap);
        // The texture was made from the pixmap's pixels, so the pixmap can be freed right away.
        pixmap.dispose();
        inputBlocker = new Image(blockerTexture);
        inputBlocker.setPosition(0, 0);
        inputBlocker.setTouchable(Touchable.enabled);
        stage.addActor(inputBlocker);
        loginScreen.refreshButtons();
        int labelMargin = app.engine.getBannerHeight() / 2;
        versionLabel = UiFactory.createColoredLabel(Color.BLACK, app.engine.getVersionName(), getFontSmall());
        versionLabel.setPosition(labelMargin, labelMargin);
        stage.addActor(versionLabel);
    }

    @Override
    protected void createWidgets() {
        // For width 1080, the main font is 46 and the small font 40. Widths under 115 fall back
        // to 13.
        int fontScale = screenWidth / 23;
        if (fontScale < 5)
            fontScale = 13;
        font = UiFactory.createFont("arial.ttf", fontScale);
        font.setColor(PANEL_COLOR);
        fontScale -= 6;
        fontSmall = UiFactory.createFont("arial.ttf", fontScale);
        fontSmall.setColor(PANEL_COLOR);
        fontSmall.getData().markupEnabled = true;
        // The title and label fonts also scale with width: 1080 gives 67 and 90.
        fontTitle = UiFactory.createFont("arial.ttf", screenWidth / 16);
        fontTitle.setColor(PANEL_COLOR);
        fontLabel = UiFactory.createFont("Vnthfapf_0.TTF", screenWidth / 12);
        fontLabel.setColor(new Color(0x151414FF));
    }
}
