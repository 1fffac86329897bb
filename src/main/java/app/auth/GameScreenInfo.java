package app.auth;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * What a game screen's dialogs and board read from the screen behind them: whether images are
 * scaled, the resource folder texture keys start with, and the font.
 */
public interface GameScreenInfo {

    /**
     * Whether images are scaled (the sign-in screen's isScaled); it does not tell whether a game is on.
     */
    boolean isPlaying();

    /**
     * The resource folder (such as "1440/") that texture keys start with; it is shown nowhere.
     */
    String getTitle();

    BitmapFont getFont();
}
