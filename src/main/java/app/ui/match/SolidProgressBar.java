/*
 * Draws a horizontal bar running from 0 to 1 in steps of 0.01, using flat colour drawables: a
 * light grey track, a grey fill before the knob and a zero-width knob. It starts empty.
 */
package app.ui.match;

import app.ui.UiFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

public class SolidProgressBar extends ProgressBar {
    public SolidProgressBar(int width, int height) {
        super(0f, 1f, 0.01f, false, new ProgressBarStyle());
        getStyle().background = UiFactory.createColorDrawable(width, height,
                Color.LIGHT_GRAY);
        getStyle().knob = UiFactory.createColorDrawable(0, height, Color.GRAY);
        getStyle().knobBefore = UiFactory.createColorDrawable(width,
                height, Color.GRAY);
        setWidth(width);
        setHeight(height);
        setValue(0f);
    }
}
