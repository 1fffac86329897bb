/* Stand-in for libGDX's Android backend (gdx-backend-android): Robolectric has no OpenGL ES (EGL), so the game runs on
 * libGDX's headless backend with a GL that does nothing. Only what the app calls. */
package com.badlogic.gdx.backends.android;

import android.os.Build;
import android.util.DisplayMetrics;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * The game loop: libGDX's headless application, whose create() first puts the GL, the screen and the input in place
 * and then creates and sizes the game. Preferences live in the folder the setting PREFS_DIR (system property or
 * environment) names, else in a new temporary folder, so two app instances keep their own.
 */
class HostApplication extends HeadlessApplication {
    final HostInput hostInput;
    final HostGraphics hostGraphics;
    private final ObjectMap<String, Preferences> preferences = new ObjectMap<>();
    private File preferencesDir;

    private HostApplication(ApplicationListener listener, HostGraphics graphics, HostInput input) {
        super(listener);
        hostGraphics = graphics;
        hostInput = input;
    }

    static HostApplication start(ApplicationListener game, DisplayMetrics metrics) {
        HostGraphics graphics = new HostGraphics(metrics);
        HostInput input = new HostInput();
        ApplicationListener device = new ApplicationListener() {
            @Override
            public void create() {
                GL20 gl = noGL();
                graphics.setGL20(gl);
                Gdx.gl = gl;
                Gdx.gl20 = gl;
                Gdx.graphics = graphics;
                Gdx.input = input;
                game.create();
                game.resize(graphics.getWidth(), graphics.getHeight());
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                graphics.incrementFrameId();
                game.render();
                graphics.updateTime();
            }

            @Override
            public void pause() {
                game.pause();
            }

            @Override
            public void resume() {
                game.resume();
            }

            @Override
            public void dispose() {
                game.dispose();
            }
        };
        return new HostApplication(device, graphics, input);
    }

    /** A GL that draws nothing: 1 for created objects and queried values (shaders compile, programs link). */
    private static GL20 noGL() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (name.startsWith("glGet") && name.endsWith("iv") && args[args.length - 1] instanceof IntBuffer) {
                        ((IntBuffer) args[args.length - 1]).put(0, 1);
                    }
                    if (type == String.class) {
                        return "";
                    } else if (type == int.class) {
                        return name.equals("glCreateShader") || name.equals("glCreateProgram")
                                || name.equals("glGenTexture") ? 1 : 0;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
    }

    @Override
    public Graphics getGraphics() {
        return hostGraphics;
    }

    @Override
    public Input getInput() {
        return hostInput;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public synchronized Preferences getPreferences(String name) {
        Preferences prefs = preferences.get(name);
        if (prefs == null) {
            prefs = new HeadlessPreferences(files.getFileHandle(new File(preferencesDir(), name).getAbsolutePath(),
                    Files.FileType.Absolute));
            preferences.put(name, prefs);
        }
        return prefs;
    }

    private File preferencesDir() {
        if (preferencesDir == null) {
            String dir = System.getProperty("PREFS_DIR", System.getenv("PREFS_DIR"));
            try {
                preferencesDir = dir != null ? new File(dir) : java.nio.file.Files.createTempDirectory("prefs").toFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return preferencesDir;
    }

    /** Ends the game loop (pause, dispose) and waits for it. */
    void stop() {
        exit();
        if (Thread.currentThread() != mainLoopThread) {
            try {
                mainLoopThread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
