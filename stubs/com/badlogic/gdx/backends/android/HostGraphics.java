/* Stand-in for libGDX's Android backend (gdx-backend-android): Robolectric has no OpenGL ES (EGL), so the game runs on
 * libGDX's headless backend with a GL that does nothing. Only what the app calls. */
package com.badlogic.gdx.backends.android;

import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

/**
 * The device's screen: the activity's display size and density.
 */
class HostGraphics extends MockGraphics {
    private final DisplayMetrics metrics;

    HostGraphics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public int getWidth() {
        return metrics.widthPixels;
    }

    @Override
    public int getHeight() {
        return metrics.heightPixels;
    }

    @Override
    public int getBackBufferWidth() {
        return metrics.widthPixels;
    }

    @Override
    public int getBackBufferHeight() {
        return metrics.heightPixels;
    }

    @Override
    public float getDensity() {
        return metrics.density;
    }

    @Override
    public float getPpiX() {
        return metrics.xdpi;
    }

    @Override
    public float getPpiY() {
        return metrics.ydpi;
    }
}
