/* Stand-in for libGDX's Android backend (gdx-backend-android): Robolectric has no OpenGL ES (EGL), so the game runs on
 * libGDX's headless backend with a GL that does nothing. Only what the app calls. */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    /** Hides the system bars; nothing to hide on the host. */
    public boolean useImmersiveMode = false;
}
