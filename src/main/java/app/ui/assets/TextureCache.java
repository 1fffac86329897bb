package app.ui.assets;

import app.chess.ui.Engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * One texture per image file, loaded on first use and kept until release(). A name carries no
 * extension and may start with a resolution folder such as "720/"; the file is name + ".png".
 */
public class TextureCache {
    private static TextureCache instance;
    private final Map<String, Texture> textures = new HashMap<>();
    private Engine engine;

    public static synchronized TextureCache getInstance() {
        if (instance == null) {
            instance = new TextureCache();
        }
        return instance;
    }

    public synchronized Texture getTexture(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(Gdx.files.internal(name + ".png"));
            textures.put(name, texture);
        }
        return texture;
    }

    public TextureRegion getRegion(String name) {
        return new TextureRegion(getTexture(name));
    }

    /**
     * The device id is the attached platform's Android id (ANDROID_ID on a device).
     */
    public String getDeviceId() {
        return engine.getAndroidId();
    }

    public void attach(Engine engine) {
        this.engine = engine;
    }

    /**
     * Disposes every loaded texture and drops the instance, so the next getInstance() starts empty.
     */
    public synchronized void release() {
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        textures.clear();
        engine = null;
        synchronized (TextureCache.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
