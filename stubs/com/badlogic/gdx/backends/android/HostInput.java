/* Stand-in for libGDX's Android backend (gdx-backend-android): Robolectric has no OpenGL ES (EGL), so the game runs on
 * libGDX's headless backend with a GL that does nothing. Only what the app calls. */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

/**
 * The device's touch screen and keys: keeps the processor the screens set and hands it touches and keys on the game
 * loop's thread, as the real backend does.
 */
public class HostInput extends MockInput {
    private volatile InputProcessor processor;
    private volatile boolean catchBackKey;

    @Override
    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    @Override
    public InputProcessor getInputProcessor() {
        return processor;
    }

    @Override
    public void setCatchBackKey(boolean catchBack) {
        catchBackKey = catchBack;
    }

    @Override
    public boolean isCatchBackKey() {
        return catchBackKey;
    }

    /** A finger down and up at (x, y), in screen pixels from the top left corner. */
    public void tap(int x, int y) {
        Gdx.app.postRunnable(() -> {
            InputProcessor p = processor;
            if (p != null) {
                p.touchDown(x, y, 0, Input.Buttons.LEFT);
                p.touchUp(x, y, 0, Input.Buttons.LEFT);
            }
        });
    }

    /** One event of a finger at (x, y), screen pixels: 0 pressed, 1 moved there, 2 lifted. */
    public void touch(int event, int x, int y) {
        Gdx.app.postRunnable(() -> {
            InputProcessor p = processor;
            if (p != null && event == 0) {
                p.touchDown(x, y, 0, Input.Buttons.LEFT);
            } else if (p != null && event == 1) {
                p.touchDragged(x, y, 0);
            } else if (p != null) {
                p.touchUp(x, y, 0, Input.Buttons.LEFT);
            }
        });
    }

    /** A key pressed and released (Input.Keys). */
    public void key(int keycode) {
        Gdx.app.postRunnable(() -> {
            InputProcessor p = processor;
            if (p != null) {
                p.keyDown(keycode);
                p.keyUp(keycode);
            }
        });
    }

    /** Characters typed on the keyboard, into the focused field. */
    public void type(String text) {
        Gdx.app.postRunnable(() -> {
            InputProcessor p = processor;
            for (int i = 0; p != null && i < text.length(); i++) {
                p.keyTyped(text.charAt(i));
            }
        });
    }
}
