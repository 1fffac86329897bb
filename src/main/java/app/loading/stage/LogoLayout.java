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
        // The map value is keyed by exact screen width and names the asset folder.
        Integer index = breakpoints.get(screenWidth);
        int checkLimit = index != null ? index : screenWidth;
        layoutIndex = checkLimit;
        // Narrow screens always use the 480 folder and set loading, which canLogin() and the logo
        // sizing read.
        if (screenWidth < 480) {
            loading = true;
            layoutIndex = 480;
            scrollOffset = 480;
            resourceDir = scrollOffset + File.separator;
        } else if (index != null) {
            layoutIndex = checkLimit;
            resourceDir = checkLimit + File.separator;
            loading = false;
            scrollOffset = checkLimit;
        } else {
            loading = false;
            checkLimit = screenWidth;
            // Otherwise it picks the nearest mapped value not above the screen width; for example,
            // values 480, 720 and 1080 with width 1000 give 720. The distance must be below the
            // screen width, so values of zero or less never win. If nothing qualifies,
            // scrollOffset keeps its previous value.
            for (int breakpoint : breakpoints.keySet()) {
                if (breakpoints.get(breakpoint) <= screenWidth) {
                    if (Math.abs(breakpoints.get(breakpoint) - screenWidth) < checkLimit) {
                        checkLimit = Math.abs(breakpoints.get(breakpoint) - screenWidth);
                        scrollOffset = breakpoints.get(breakpoint);
                    }
                }
            }
            resourceDir = scrollOffset + File.separator;
            layoutIndex = scrollOffset;
        }
    }

    @Override
    public synchronized void refresh() {
        // Synchronized so only one RoomLayout is created, and it is reused on later refreshes.
        if (controller == null) {
            controller = new RoomLayout(app, this);
        }
        app.attachView(controller);
    }

    @Override
    public boolean canLogin() {
        return loading;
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
        Image logoView = UiFactory.createImage(TextureCache.getInstance().getTexture(resourceDir + "logo"), loading);
        if (loading) {
            logoView.setSize(screenWidth / 3, screenWidth / 3 / 2.388f);
        }
        // The logo sits 6.5 units above centre. If its top would leave the screen, it is pulled
        // down to 1.1 logo heights below the top.
        float x = screenHeight / 2 + 4 * unit + 2.5f * unit;
        if (x > screenHeight - logoView.getHeight())
            x = screenHeight - 1.1f * logoView.getHeight();
        logoView.setPosition(screenWidth / 2 - logoView.getWidth() / 2, x);
        stage.addActor(logoView);
    }

    @Override
    protected void setupScreen() {
        navigator.buildLayout();
        leftPanel = UiFactory.createImage(TextureCache.getInstance().getTexture("select"), true);
        leftPanel.setSize(screenWidth * 30 / 480, screenWidth * 30 / 480);
        leftPanel.setPosition(screenWidth / 2 - leftPanel.getWidth() / 2, screenHeight / 2 + 4 * unit + fontTitle.getData().lineHeight * 2);
        leftPanel.setVisible(false);
        stage.addActor(leftPanel);
        // A fully transparent, touchable full-screen image that receives touches anywhere on the
        // screen. The pixmap can be disposed once the texture holds its pixels.
        Pixmap pixmap = new Pixmap(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0));
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        rightPanel = new Image(texture);
        rightPanel.setPosition(0, 0);
        rightPanel.setTouchable(Touchable.enabled);
        stage.addActor(rightPanel);
        navigator.refreshButtons();
        int pad = app.engine.getWinner() / 2;
        titleLabel = UiFactory.createColoredLabel(Color.BLACK, app.engine.getSavePath(), getFontLarge());
        titleLabel.setPosition(pad, pad);
        stage.addActor(titleLabel);
    }

    @Override
    protected void createWidgets() {
        // For width 1080, the title font is 46 and the large font 40. Widths under 115 fall back
        // to 13.
        int fontScale = screenWidth / 23;
        if (fontScale < 5)
            fontScale = 13;
        fontTitle = UiFactory.createFont("arial.ttf", fontScale);
        fontTitle.setColor(PANEL_COLOR);
        fontScale -= 6;
        fontLarge = UiFactory.createFont("arial.ttf", fontScale);
        fontLarge.setColor(PANEL_COLOR);
        // Lets colour markup tags inside label text change colour.
        fontLarge.getData().markupEnabled = true;
        fontSmall = UiFactory.createFont("arial.ttf", screenWidth / 16);
        fontSmall.setColor(PANEL_COLOR);
        fontTiny = UiFactory.createFont("Vnthfapf_0.TTF", screenWidth / 12);
        fontTiny.setColor(new Color(0x151414FF));
    }
}
