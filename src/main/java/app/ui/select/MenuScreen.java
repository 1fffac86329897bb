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

    public MenuScreen(OnlineScreen controller) {
        super(controller);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean canLogin() {
        // Mirrors the loading flag that initUi sets.
        return this.loading;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public synchronized void refresh() {
        // The scroll menu is created once and reused on later refreshes. It is then attached again
        // each time.
        if (this.controller == null) {
            this.controller = new ScrollMenu(this.app, this);
        }
        this.app.attachView(this.controller);
    }

    @Override
    protected void initUi() {
        // A lookup on the exact screen width; null when the width is not a breakpoint key.
        Integer widthProfile =
                this.breakpoints.get(this.screenWidth);
        // Falls back to 480 when the width has no profile.
        this.layoutIndex = widthProfile != null ? widthProfile : 480;
        // Screens narrower than 480 always use the 480 asset folder and scale images, since
        // loading is true.
        if (this.screenWidth < 480) {
            this.loading = true;
            this.scrollOffset = 480;
            this.resourceDir = "480" + File.separator;
        } else if (widthProfile != null) {
            this.loading = false;
            this.resourceDir = widthProfile + File.separator;
            // The last entry in iteration order whose value is below widthProfile sets
            // layoutIndex. If none is below, layoutIndex stays widthProfile.
            for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                if (this.breakpoints.get(screenBreakpoint) < widthProfile) {
                    this.layoutIndex = this.breakpoints.get(screenBreakpoint);
                }
            }
            this.scrollOffset = this.layoutIndex;
        } else {
            // Only reached for a width of 480 or more that is not a breakpoint key.
            if (widthProfile == null) {
                this.loading = true;
                int smallestWidthDiff = this.screenWidth;
                int smallestWidthDiffScale = 0;
                for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                    // With <=, a later entry at the same distance wins the tie. scrollOffset ends
                    // as the nearest breakpoint value.
                    if (Math.abs(this.breakpoints.get(screenBreakpoint) - this.screenWidth) <= smallestWidthDiff) {
                        smallestWidthDiff = Math.abs(this.breakpoints.get(screenBreakpoint) - this.screenWidth);
                        this.scrollOffset = this.breakpoints.get(screenBreakpoint);
                    }
                }
                // Walks up to the first value at or above the nearest one. resourceDir and
                // layoutIndex keep the entry just before it. If the first entry already qualifies,
                // both keep their earlier values.
                for (Integer screenBreakpoint : this.breakpoints.keySet()) {
                    if (this.breakpoints.get(screenBreakpoint) >= this.scrollOffset) {
                        smallestWidthDiffScale = this.breakpoints.get(screenBreakpoint);
                        break;
                    }
                    this.resourceDir = this.breakpoints.get(screenBreakpoint) + File.separator;
                    this.layoutIndex = this.breakpoints.get(screenBreakpoint);
                }
                if (widthProfile == null) {
                    // Takes the smaller of layoutIndex and the first value found at or above the
                    // nearest one.
                    this.layoutIndex = this.layoutIndex <= smallestWidthDiffScale ?
                            this.layoutIndex : smallestWidthDiffScale;
                }
                this.scrollOffset = this.layoutIndex;
                // Returns early so the assignment after this block is skipped.
                return;
            }
            this.scrollOffset = this.layoutIndex;
        }
    }

    @Override
    protected void createWidgets() {
        // Title size is width/24, with 13 used when that is below 5. A width of 720 gives 30, and
        // fontLarge gets 22.
        int adaptiveDivisor = this.screenWidth / 24;
        int resolvedSize = adaptiveDivisor < 5 ? 13 : adaptiveDivisor;
        this.fontTitle = UiFactory.createFont("arial.ttf", resolvedSize);
        this.fontTitle.setColor(AuthScreen.PANEL_COLOR);
        this.fontLarge = UiFactory.createFont("arial.ttf", resolvedSize - 8);
        this.fontLarge.setColor(AuthScreen.PANEL_COLOR);
        // Markup lets colour tags inside label text be parsed instead of drawn.
        this.fontLarge.getData().markupEnabled = true;
        this.fontSmall = UiFactory.createFont("arial.ttf", this.screenWidth / 16);
        this.fontSmall.setColor(AuthScreen.PANEL_COLOR);
        this.fontTiny = UiFactory.createFont("Vnthfapf_0.TTF", this.screenWidth / 12);
        // The colour is built from a packed RGBA8888 int.
        this.fontTiny.setColor(new Color(353637631));
    }

    @Override
    protected void bindListeners() {
        Image avatarLogo = UiFactory.createImage(
                TextureCache.getInstance().getRegion(this.resourceDir + "logo"),
                this.loading);
        if (this.loading) {
            // Keeps a 2.388:1 logo aspect; a width of 720 gives 240 x about 100.5.
            avatarLogo.setSize(this.screenWidth / 3,
                    this.screenWidth / 3 / 2.388F);
        }
        float imageY = this.screenHeight / 2 + this.unit * 4 + this.unit * 2.5F;
        // Keeps the logo on screen. When it would pass the top edge, it drops to 1.1 of its height
        // below the top.
        if (imageY > this.screenHeight - avatarLogo.getHeight()) {
            imageY = this.screenHeight - avatarLogo.getHeight() * 1.1F;
        }
        avatarLogo.setPosition((float) (this.screenWidth / 2 - avatarLogo.getWidth() / 2), imageY);
        this.stage.addActor(avatarLogo);
    }

    @Override
    protected void setupScreen() {
        this.navigator.buildLayout();
        this.leftPanel = UiFactory.createImage(TextureCache.getInstance().getRegion("select"), true);
        // The selector is 30 px per 480 px of width, in integer math; 720 gives 45.
        this.leftPanel.setSize((int) (this.screenWidth * 30 / 480),
                (int) (this.screenWidth * 30 / 480));
        this.leftPanel.setPosition((float) (this.screenWidth / 2 - this.leftPanel.getWidth() / 2),
                this.screenHeight / 2 + this.unit * 4 +
                        this.fontTitle.getData().lineHeight * 2);
        this.leftPanel.setVisible(false);
        this.stage.addActor(this.leftPanel);
        // A full-screen, fully transparent, touchable image added after the selector. It catches
        // touches over the whole screen without drawing anything.
        Pixmap myPixmap = new Pixmap(this.screenWidth, this.screenHeight, Pixmap.Format.RGBA8888);
        myPixmap.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        myPixmap.fill();
        Texture rightTexture = new Texture(myPixmap);
        // The texture holds its own copy of the pixels, so the pixmap can be disposed here.
        myPixmap.dispose();
        this.rightPanel = new Image(rightTexture);
        this.rightPanel.setPosition(0.0f, 0.0f);
        this.rightPanel.setTouchable(Touchable.enabled);
        this.stage.addActor(this.rightPanel);
        this.navigator.refreshButtons();
        // The version label sits half the version padding in from the bottom-left corner.
        int labelMargin = this.app.engine.getWinner() / 2;
        this.titleLabel = UiFactory.createColoredLabel(Color.BLACK, this.app.engine.getSavePath(),
                this.getFontLarge());
        this.titleLabel.setPosition(labelMargin, labelMargin);
        this.stage.addActor(this.titleLabel);
    }

}
