package app.auth;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * What a game screen's dialogs and board read from the screen behind them: whether images are
 * scaled, the resource folder texture keys start with, and the font.
 */
public interface GameScreenInfo {

    /**
     * Whether images are scaled (the sign-in screen's isScaled).
     */
    boolean isScaled();

    /**
     * The resource folder (such as "1440/") that texture keys start with.
     */
    String getResourceDir();

    BitmapFont getFont();
}
