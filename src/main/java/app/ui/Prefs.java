package app.ui;

import b.a.a.g;
import b.a.a.o;

public class Prefs {
    private o prefs;
    private static Prefs instance;
    private Prefs(){
        prefs = g.a.I0("chess_linh_dun_data");
    }
    public static synchronized Prefs getInstance() {
        if(instance == null){
            instance = new Prefs();
        }
        return instance;
    }
    public void release() {
        prefs = null;
        instance = null;
    }
    public Boolean getBoolean(String key){
        return prefs.c(key, false);
    }
    public int getInt(String key){
        return prefs.g(key);
    }
    public long getLong(String key){
        return prefs.a(key, 0L);
    }
    public String getString(String key) {
        return prefs.e(key);
    }

    public void putInt(String key, int value) {
        prefs.d(key, value);
        prefs.flush();
    }

    public void putString(String key, String value) {
        prefs.b(key, value);
        prefs.flush();
    }
    public void putBoolean(String key, boolean value){
        prefs.f(key, value);
        prefs.flush();
    }
}
