package app.auth;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Basic state, title and font of the current game screen.
 */
public interface GameScreenInfo {

    boolean isPlaying();

    /**
     * The title is shown in the screen header, drawn with the font from getFont.
     */
    String getTitle();

    BitmapFont getFont();
}
