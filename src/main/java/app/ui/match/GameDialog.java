/*
 * Builds a modal, fixed-size dialog whose paddings and button sizes scale with the screen width
 * and density. Its background texture and font come from the screen context. Labels and buttons
 * are appended to the content and button tables, and buttons get solid-colour drawables created at
 * run time. show can move keyboard focus to a chosen actor, and an optional listener hides the
 * dialog when it is touched outside its bounds.
 */
package app.ui.match;

import app.auth.AuthScreen;
import app.auth.GameScreenInfo;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class GameDialog extends Dialog {

    private float unit = Gdx.graphics.getDensity();
    /**
     * Integer arithmetic truncates here: a 1080-pixel-wide screen gives 1080 * 53 / 480 = 119.
     */
    public final int unitSize = Gdx.graphics.getWidth() * 53/ 480;
    /**
     * The value is computed in ints before it is stored. With unitSize 119 this gives 9520 / 320 =
     * 29.
     */
    private float buttonPad = unitSize*80 / 320;
    private float contentPad = unit * 10;
    private BitmapFont font;
    private String assetPrefix;

    private boolean highDensity;
    private Actor defaultFocus;

    public GameDialog(String title, Skin skin, GameScreenInfo ctx) {
        super(title, skin);
        highDensity = ctx.isScaled();
        assetPrefix = ctx.getResourceDir();
        this.font = ctx.getFont();
        initLayout();
    }

    private void initLayout() {
        padLeft(contentPad);
        padRight(contentPad);
        padBottom(contentPad);
        padTop(buttonPad * 1.5f);
        getButtonTable().padBottom(buttonPad);
        getButtonTable().row().pad(buttonPad);
        setColor(Color.WHITE);
        setModal(true);
        setMovable(false);
        setResizable(false);
        initBackground();
        // The size is set after the background because the background's minimum size feeds into
        // the preferred size.
        setSize(getPrefWidth(), getPrefHeight());
    }

    private void initBackground() {
        Texture.TextureFilter tf = Texture.TextureFilter.Linear;
        if (highDensity) tf = Texture.TextureFilter.MipMapLinearLinear;
        Texture dialogBg = TextureCache.getInstance().getTexture(assetPrefix + "dialog");
        dialogBg.setFilter(tf, tf);
        TextureRegionDrawable bg = new TextureRegionDrawable(new TextureRegion(dialogBg));
        // On high-density screens the background gets a minimum size. With unitSize 119 the width
        // is 851 and the height about 315.
        if (highDensity) {
            float width = unitSize * 2290 / 320;
            bg.setMinWidth(width);
            bg.setMinHeight(width / 2.7f);
        }

        setBackground(bg);
    }

    public void addDismissListener(final TextField input) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Because the dialog is modal, touches outside its bounds are still delivered to
                // it. Coordinates outside 0..width or 0..height mean the touch missed the dialog,
                // which then clears the input and hides.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    if (input != null) input.setText("");
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    public Label addLabel(String text, Color color) {
        Label.LabelStyle ls = new Label.LabelStyle(font, color);
        Label res = new Label(text, ls);
        res.setAlignment(Align.center);
        res.setWrap(true);
        getContentTable().add(res).padBottom(contentPad).padTop(contentPad);
        return res;
    }

    public GameDialog addText(String text) {
        Label.LabelStyle ls = new Label.LabelStyle(font, AuthScreen.PANEL_COLOR);
        Label res = new Label(text, ls);
        res.setAlignment(Align.center);
        res.setWrap(true);
        getContentTable().add(res).padBottom(contentPad).padTop(contentPad);
        return this;
    }

    public TextButton addButton(String text, InputListener listener, int highlight) {
        TextButton.TextButtonStyle bs = new TextButton.TextButtonStyle();
        Pixmap pixmap;
        // With unitSize 119 the width is 71876 / 320 = 224 and the height is round(80.64) = 81.
        int normalWidth = Math.round(unitSize*604/320);
        int normalHeight = Math.round(normalWidth * 3.6f / 10f);
        pixmap = new Pixmap(normalWidth, normalHeight, Pixmap.Format.RGBA8888);
        Color color = new Color(0x8eb882aa);
        pixmap.setColor(color);
        pixmap.fill();

        TextureRegion region = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
        // Each patch has only a centre part, so the whole solid region stretches to the button
        // size, tinted with the same colour.
        NinePatch patch = new NinePatch(region, color);
        NinePatchDrawable button = new NinePatchDrawable(patch);

        pixmap = new Pixmap(normalWidth, normalHeight, Pixmap.Format.RGBA8888);
        color = Color.GRAY;
        pixmap.setColor(color);
        pixmap.fill();
        region = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
        patch = new NinePatch(region, color);
        NinePatchDrawable buttonPressed = new NinePatchDrawable(patch);

        bs.up = button;
        bs.down = buttonPressed;
        bs.font = font;
        // A highlight of 1 picks goldenrod text, and any other value uses the panel colour.
        bs.fontColor = highlight == 1 ? Color.GOLDENROD : AuthScreen.PANEL_COLOR;

        TextButton btn = new TextButton(text, bs);
        if (listener != null)
            btn.addListener(listener);
        btn.padLeft(buttonPad);
        btn.padRight(buttonPad);
        btn.center();
        // Adds the button to the dialog's button table with no result object attached.
        button(btn);
        return btn;
    }

    @Override
    public Dialog text(String text) {
        // Routes Dialog.text through addText, so plain text uses this dialog's font and panel
        // colour.
        return addText(text);
    }

    public void setTitle(String title, Color color) {
        getTitleLabel().setText(title);
        getTitleLabel().setColor(color);
    }

    /** The actor that gets the keyboard focus each time the dialog is shown; null leaves it on the dialog. */
    public void setDefaultFocus(Actor actor) {
        defaultFocus = actor;
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        super.show(stage, action);
        // super.show moves keyboard focus to the dialog itself, so the chosen actor has to be
        // focused afterwards.
        if (defaultFocus != null) stage.setKeyboardFocus(defaultFocus);
        return this;
    }
}
