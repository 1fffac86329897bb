/* Stand-in for libGDX's Android backend (gdx-backend-android): Robolectric has no OpenGL ES (EGL), so the game runs on
 * libGDX's headless backend with a GL that does nothing. Only what the app calls. */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

/**
 * The activity that runs a libGDX game. initializeForView starts the game loop on its own thread (HostApplication)
 * with a screen of this activity's display size; destroying the activity ends it.
 */
public class AndroidApplication extends Activity {
    private HostApplication app;

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        app = HostApplication.start(listener, getResources().getDisplayMetrics());
        return new View(this);
    }

    public Context getContext() {
        return this;
    }

    /** The touch screen and keys, for whoever stands in for the user (tests, the console start). */
    public HostInput getInput() {
        return app.hostInput;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null) {
            app.stop();
        }
    }
}
