package app.ui;

import app.ui.assets.TextureCache;
import app.ui.match.ImageSlot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.List;

/**
 * Static helpers that build the labels, fonts, images, buttons and fields of every screen, plus
 * a few small animations and the board's move markers. A "scaled" flag means the caller resizes
 * the result, so its textures get linear filtering (and an image button's image grows with it).
 */
public class UiFactory {
    /** Vietnamese letters added to FreeType's default set, so every string of the game renders. */
    private static final String VIETNAMESE_CHARS =
            "àáảãạăằắẳẵặâầấẩẫậèéẻẽẹêềếểễệìíỉĩịòóỏõọôồốổỗộơờớởỡợùúủũụưừứửữựỳýỷỹỵđ"
            + "ÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬÈÉẺẼẸÊỀẾỂỄỆÌÍỈĨỊÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢÙÚỦŨỤƯỪỨỬỮỰỲÝỶỸỴĐ";
    private static final String FONT_CHARS = fontChars();
    /** Empty square in ChessEngine.getMoveGrid(). */
    private static final int EMPTY = 7;

    private static String fontChars() {
        StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        for (char c : VIETNAMESE_CHARS.toCharArray()) {
            if (chars.indexOf(String.valueOf(c)) < 0) chars.append(c);
        }
        return chars.toString();
    }

    // ---------------------------------------------------------------- labels and fonts

    public static Label createLabel(String text, BitmapFont font, int align) {
        Label label = new Label(text, new Label.LabelStyle(font, new Color(font.getColor())));
        label.setAlignment(align);
        return label;
    }

    public static Label createColoredLabel(Color color, String text, BitmapFont font) {
        return new Label(text, new Label.LabelStyle(font, color));
    }

    /**
     * For screens that run before any font exists: the font is generated at fontPx pixels.
     */
    public static Label createLabel(Color color, String text, int fontPx) {
        return createColoredLabel(color, text, createFont("arial.ttf", fontPx));
    }

    public static Label createWrappedLabel(String text, BitmapFont font, boolean wrap) {
        Label label = createLabel(text, font, Align.left);
        label.setWrap(wrap);
        return label;
    }

    public static Label createMessageLabel(Color color, String text, boolean wrap, BitmapFont font) {
        Label label = createColoredLabel(color, text, font);
        label.setAlignment(Align.center);
        label.setWrap(wrap);
        return label;
    }

    public static BitmapFont createFont(String ttfFile, int px) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(ttfFile));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = px;
        parameter.characters = FONT_CHARS;
        BitmapFont font = generator.generateFont(parameter);
        generator.dispose();
        return font;
    }

    // ---------------------------------------------------------------- images and buttons

    public static Image createImage(Texture texture, boolean scaled) {
        filter(texture, scaled);
        return new Image(texture);
    }

    public static Image createImage(TextureRegion region, boolean scaled) {
        filter(region.getTexture(), scaled);
        return new Image(region);
    }

    /**
     * up, down and checked are the images of the three states; down and checked may be null.
     */
    public static ImageButton createImageButton(Texture up, Texture down, Texture checked, boolean scaled) {
        return createImageButton(up, down, checked, null, scaled);
    }

    public static ImageButton createImageButton(Texture up, Texture down, Texture checked, Texture disabled,
                                                boolean scaled) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = drawable(up, scaled);
        style.imageDown = drawable(down, scaled);
        style.imageChecked = drawable(checked, scaled);
        style.imageDisabled = drawable(disabled, scaled);
        ImageButton button = new ImageButton(style);
        if (scaled) button.getImageCell().grow();
        return button;
    }

    /**
     * A text button drawn on the up and down textures, in the given text colour.
     */
    public static TextButton createTextButton(String text, Texture up, Texture down, BitmapFont font, Color color) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = drawable(up, true);
        style.down = drawable(down, true);
        style.font = font;
        style.fontColor = color;
        return new TextButton(text, style);
    }

    /**
     * A text-only button in the font's colour; each button has its own style.
     */
    public static TextButton createTextButton(String text, BitmapFont font) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = font;
        style.fontColor = new Color(font.getColor());
        return new TextButton(text, style);
    }

    /**
     * Like createTextButton, with the two textures given by their TextureCache names.
     */
    public static TextButton createSkinButton(String text, String upTextureName, String downTextureName,
                                              BitmapFont font, boolean scaled) {
        Texture up = TextureCache.getInstance().getTexture(upTextureName);
        Texture down = TextureCache.getInstance().getTexture(downTextureName);
        filter(up, scaled);
        filter(down, scaled);
        return createTextButton(text, up, down, font, new Color(font.getColor()));
    }

    public static TextField createTextField(String text, BitmapFont font, Drawable background,
                                            Drawable focusedBackground) {
        Color color = new Color(font.getColor());
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(font, color,
                createColorDrawable(2, (int) font.getLineHeight(), color),
                createColorDrawable(1, 1, new Color(color.r, color.g, color.b, 0.4f)), background);
        style.focusedBackground = focusedBackground;
        return new TextField(text, style);
    }

    /**
     * An invisible, touchable actor covering the whole screen; the caller adds the listener.
     */
    public static Actor createTouchArea() {
        Actor actor = new Actor();
        actor.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        actor.setTouchable(Touchable.enabled);
        return actor;
    }

    /**
     * One pixel of the colour, stretched; width and height are only its minimum size (0 allowed).
     */
    public static Drawable createColorDrawable(int width, int height, Color color) {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        drawable.setMinWidth(width);
        drawable.setMinHeight(height);
        return drawable;
    }

    /**
     * Sizes the image and, when x and y are given, places it.
     */
    public static void layoutImage(Image img, float width, float height, Float x, Float y, boolean scaled) {
        if (img.getDrawable() instanceof TextureRegionDrawable) {
            filter(((TextureRegionDrawable) img.getDrawable()).getRegion().getTexture(), scaled);
        }
        img.setSize(width, height);
        if (x != null && y != null) img.setPosition(x, y);
    }

    // ---------------------------------------------------------------- animations

    public static void moveTo(Actor actor, float x, float y, float duration) {
        actor.addAction(Actions.moveTo(x, y, duration));
    }

    /**
     * Scrolls the label from where it stands to toX in the given time, then keeps scrolling it from
     * fromX to toX.
     */
    public static void slideAcross(Label label, float toX, float fromX, float y, float seconds) {
        label.setY(y);
        label.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(toX, y, seconds), Actions.moveTo(fromX, y))));
    }

    /**
     * Shows the label at (x, y), lets it rise by rise pixels in a second, then hides it.
     */
    public static void showFloatingLabel(Label label, float x, float y, int rise) {
        label.clearActions();
        label.setPosition(x, y);
        label.setVisible(true);
        label.addAction(Actions.sequence(Actions.moveTo(x, y + rise, 1f), Actions.hide()));
    }

    /**
     * Shows a centred banner at the given scale; it pops in larger by the share zoom. A banner that is
     * not persistent hides again after two seconds.
     */
    public static void showIndicator(Image img, boolean persistent, float zoom, float scale) {
        img.clearActions();
        img.setScale(scale * (1 + zoom));
        img.setVisible(true);
        if (persistent) {
            img.addAction(Actions.scaleTo(scale, scale, 0.3f));
        } else {
            img.addAction(Actions.sequence(Actions.scaleTo(scale, scale, 0.3f), Actions.delay(2f), Actions.hide()));
        }
    }

    /**
     * The selection ring: untouchable and gently pulsing around its centre.
     */
    public static void setupSelectImage(Image img) {
        img.setTouchable(Touchable.disabled);
        img.setOrigin(Align.center);
        img.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.4f), Actions.scaleTo(1f, 1f, 0.4f))));
    }

    /**
     * A capture marker: untouchable and blinking.
     */
    public static void setupBlinkImage(Image img) {
        img.setTouchable(Touchable.disabled);
        img.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.3f, 0.4f), Actions.alpha(1f, 0.4f))));
    }

    /**
     * The busy indicator: turns round its centre until its actions are cleared.
     */
    public static void animate(Image img) {
        img.setOrigin(Align.center);
        img.addAction(Actions.forever(Actions.rotateBy(-360f, 1f)));
    }

    // ---------------------------------------------------------------- board markers

    public static void clearMarkers(List<ImageSlot> points, List<ImageSlot> captures) {
        for (ImageSlot slot : points) slot.hide();
        for (ImageSlot slot : captures) slot.hide();
    }

    /**
     * One point marker per empty target and one capture marker per occupied target. moves holds
     * {row, col} pairs and grid[row][col] the board (EMPTY for a free square).
     */
    public static void showMarkers(int[][] moves, List<ImageSlot> points, int[][] grid, List<ImageSlot> captures) {
        int point = 0;
        int capture = 0;
        for (int[] move : moves) {
            // ImageSlot.setCell takes the board row first; its x comes from the second value.
            if (grid[move[0]][move[1]] == EMPTY) {
                if (point < points.size()) points.get(point++).setCell(move[0], move[1]);
            } else if (capture < captures.size()) {
                captures.get(capture++).setCell(move[0], move[1]);
            }
        }
    }

    // ---------------------------------------------------------------- text

    /**
     * Minutes until the maintenance starts, in the bundle's h/m units, e.g. "1h30m".
     */
    public static String formatStartTime(int minutes, I18NBundle b) {
        String text = "";
        if (minutes >= 60) text += minutes / 60 + b.get("h");
        if (minutes % 60 > 0 || minutes < 60) text += minutes % 60 + b.get("m");
        return text;
    }

    /**
     * Minutes until the maintenance ends, in the same form.
     */
    public static String formatEndTime(int minutes, I18NBundle b) {
        return formatStartTime(minutes, b);
    }

    /**
     * Shortens a name that is too wide for its card to its first eight characters and "..".
     */
    public static String ellipsize(String s) {
        return s.length() > 10 ? s.substring(0, 8) + ".." : s;
    }

    /**
     * Makes chat text safe for the packet text form, which separates fields with | and blocks
     * with ][ and braces: those characters and line breaks are dropped.
     */
    public static String encode(String s) {
        return s.replaceAll("[|\\[\\]{}\\r\\n]", "");
    }

    private static void filter(Texture texture, boolean scaled) {
        if (scaled && texture != null) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    private static Drawable drawable(Texture texture, boolean scaled) {
        if (texture == null) return null;
        filter(texture, scaled);
        return new TextureRegionDrawable(new TextureRegion(texture));
    }
}
