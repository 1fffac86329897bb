/*
 * Keeps one shared wrapper around a libGDX Preferences store, created on the first getInstance
 * call and reused after that. Reads fall back to defaults for missing keys, and every put is
 * written to storage at once by flushing.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Prefs {
    private Preferences prefs;
    private static Prefs instance;
    private Prefs(){
        prefs = Gdx.app.getPreferences("chess_linh_dun_data");
    }
    public static synchronized Prefs getInstance() {
        if(instance == null){
            instance = new Prefs();
        }
        return instance;
    }
    /**
     * Drops the shared instance, so the next getInstance call opens the store again as a new
     * object.
     */
    public void release() {
        prefs = null;
        instance = null;
    }
    public Boolean getBoolean(String key){
        return prefs.getBoolean(key, false);
    }
    public int getInt(String key){
        return prefs.getInteger(key);
    }
    public long getLong(String key){
        return prefs.getLong(key, 0L);
    }
    public String getString(String key) {
        return prefs.getString(key);
    }

    public void putInt(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
        prefs.flush();
    }
    public void putBoolean(String key, boolean value){
        prefs.putBoolean(key, value);
        prefs.flush();
    }
}
