package app.ui.select;

import app.auth.AuthScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.io.File;

public class MenuScreen extends AuthScreen {

    public MenuScreen(OnlineScreen app) {
        super(app);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isScaled() {
        // Mirrors the scaled flag that initUi sets.
        return this.scaled;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public synchronized void refresh() {
        // The scroll menu is created once and reused on later refreshes. It is then attached again
        // each time.
        if (this.lobby == null) {
            this.lobby = new ScrollMenu(this.app, this);
        }
        this.app.attachView(this.lobby);
    }

    @Override
    protected void initUi() {
        // A lookup on the exact screen width; null when the width is not a breakpoint key.
        Integer widthProfile =
                this.breakpoints.get(this.screenWidth);
        // Falls back to 480 when the width has no profile.
        this.boardResolution = widthProfile != null ? widthProfile : 480;
        // Screens narrower than 480 always use the 480 asset folder and scale images, since
        // scaled is true.
        if (this.screenWidth < 480) {
            this.scaled = true;
            this.assetResolution = 480;
            this.resourceDir = "480" + File.separator;
        } else if (widthProfile != null) {
            this.scaled = false;
            this.resourceDir = widthProfile + File.separator;
            // The last entry in iteration order whose value is below widthProfile sets
            // boardResolution. If none is below, boardResolution stays widthProfile.
            for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                if (this.breakpoints.get(screenBreakpoint) < widthProfile) {
                    this.boardResolution = this.breakpoints.get(screenBreakpoint);
                }
            }
            this.assetResolution = this.boardResolution;
        } else {
            // Only reached for a width of 480 or more that is not a breakpoint key.
            if (widthProfile == null) {
                this.scaled = true;
                int smallestWidthDiff = this.screenWidth;
                int smallestWidthDiffScale = 0;
                for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                    // With <=, a later entry at the same distance wins the tie. assetResolution ends
                    // as the nearest breakpoint value.
                    if (Math.abs(this.breakpoints.get(screenBreakpoint) - this.screenWidth) <= smallestWidthDiff) {
                        smallestWidthDiff = Math.abs(this.breakpoints.get(screenBreakpoint) - this.screenWidth);
                        this.assetResolution = this.breakpoints.get(screenBreakpoint);
                    }
                }
                // Walks up to the first value at or above the nearest one. resourceDir and
                // boardResolution keep the entry just before it. If the first entry already qualifies,
                // both keep their earlier values.
                for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                    if (this.breakpoints.get(screenBreakpoint) >= this.assetResolution) {
                        smallestWidthDiffScale = this.breakpoints.get(screenBreakpoint);
                        break;
                    }
                    this.resourceDir = this.breakpoints.get(screenBreakpoint) + File.separator;
                    this.boardResolution = this.breakpoints.get(screenBreakpoint);
                }
                if (widthProfile == null) {
                    // Takes the smaller of boardResolution and the first value found at or above the
                    // nearest one.
                    this.boardResolution = this.boardResolution <= smallestWidthDiffScale ?
                            this.boardResolution : smallestWidthDiffScale;
                }
                this.assetResolution = this.boardResolution;
                // Returns early so the assignment after this block is skipped.
                return;
            }
            this.assetResolution = this.boardResolution;
        }
    }

    @Override
    protected void createWidgets() {
        // Main font size is width/24, with 13 used when that is below 5. A width of 720 gives 30, and
        // fontSmall gets 22.
        int fontScale = this.screenWidth / 24;
        int resolvedSize = fontScale < 5 ? 13 : fontScale;
        this.font = UiFactory.createFont("arial.ttf", resolvedSize);
        this.font.setColor(AuthScreen.PANEL_COLOR);
        this.fontSmall = UiFactory.createFont("arial.ttf", resolvedSize - 8);
        this.fontSmall.setColor(AuthScreen.PANEL_COLOR);
        // Markup lets colour tags inside label text be parsed instead of drawn.
        this.fontSmall.getData().markupEnabled = true;
        this.fontTitle = UiFactory.createFont("arial.ttf", this.screenWidth / 16);
        this.fontTitle.setColor(AuthScreen.PANEL_COLOR);
        this.fontLabel = UiFactory.createFont("Vnthfapf_0.TTF", this.screenWidth / 12);
        // The colour is built from a packed RGBA8888 int.
        this.fontLabel.setColor(new Color(353637631));
    }

    @Override
    protected void bindListeners() {
        Image logoView = UiFactory.createImage(
                TextureCache.getInstance().getRegion(this.resourceDir + "logo"),
                this.scaled);
        if (this.scaled) {
            // Keeps a 2.388:1 logo aspect; a width of 720 gives 240 x about 100.5.
            logoView.setSize(this.screenWidth / 3,
                    this.screenWidth / 3 / 2.388F);
        }
        float imageY = this.screenHeight / 2 + this.unit * 4 + this.unit * 2.5F;
        // Keeps the logo on screen. When it would pass the top edge, it drops to 1.1 of its height
        // below the top.
        if (imageY > this.screenHeight - logoView.getHeight()) {
            imageY = this.screenHeight - logoView.getHeight() * 1.1F;
        }
        logoView.setPosition(this.screenWidth / 2 - logoView.getWidth() / 2, imageY);
        this.stage.addActor(logoView);
    }

    @Override
    protected void setupScreen() {
        this.loginScreen.buildLayout();
        this.busyIndicator = UiFactory.createImage(TextureCache.getInstance().getRegion("select"), true);
        // The selector is 30 px per 480 px of width, in integer math; 720 gives 45.
        this.busyIndicator.setSize(this.screenWidth * 30 / 480,
                this.screenWidth * 30 / 480);
        this.busyIndicator.setPosition(this.screenWidth / 2 - this.busyIndicator.getWidth() / 2,
                this.screenHeight / 2 + this.unit * 4 +
                        this.font.getData().lineHeight * 2);
        this.busyIndicator.setVisible(false);
        this.stage.addActor(this.busyIndicator);
        // A full-screen, fully transparent, touchable image added after the selector. It catches
        // touches over the whole screen without drawing anything.
        Pixmap pixmap = new Pixmap(this.screenWidth, this.screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        Texture blockerTexture = new Texture(pixmap);
        // The texture holds its own copy of the pixels, so the pixmap can be disposed here.
        pixmap.dispose();
        this.inputBlocker = new Image(blockerTexture);
        this.inputBlocker.setPosition(0.0f, 0.0f);
        this.inputBlocker.setTouchable(Touchable.enabled);
        this.stage.addActor(this.inputBlocker);
        this.loginScreen.refreshButtons();
        // The version label sits half the ad banner's height in from the bottom-left corner.
        int labelMargin = this.app.engine.getBannerHeight() / 2;
        this.versionLabel = UiFactory.createColoredLabel(Color.BLACK, this.app.engine.getVersionName(),
                this.getFontSmall());
        this.versionLabel.setPosition(labelMargin, labelMargin);
        this.stage.addActor(this.versionLabel);
    }

}
