/*
 * Activity that hosts the libGDX game and implements the Engine services it calls: asset data
 * loading through native code, leaving for the home screen, opening the store listing, version
 * name, Android ID, banner height and rewarded-ad requests. onCreate attaches the TextureCache,
 * creates the OnlineScreen and AdController, and sets the controller's layout as the content view.
 * Later pause, resume and destroy callbacks are forwarded to the controller.
 */
package zaltavan.cotuong.chess.online.xiangqi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.online.OnlineScreen;
import app.chess.ui.Engine;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.e;

public class AndroidLauncher extends AndroidApplication implements Engine {
    private AdController adController;
    static {
        System.loadLibrary("native-lib");
    }
    private TextureCache textureCache;
    private void initPlatform() {
    }
    public native byte[] checksum(String path, int size, AssetManager assets);
    @Override
    public byte[] loadData(String filePath, int size) {
        // Delegates to native code, passing the activity's AssetManager along with the path and
        // size.
        return checksum(filePath, size, getAssets());
    }
    @Override
    public void goHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // The home screen runs in its own task, so the intent asks for a new task.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }
    @Override
    public int getBannerHeight(){
        return e.g.b(this);
    }
    @Override
    public void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+this.getPackageName()));
        startActivity(intent);
    }
    @Override
    public String getVersionName() {
        PackageManager manager = this.getPackageManager();
        try {
            // Any lookup failure is printed and falls through to an empty string.
            return manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @SuppressLint("HardwareIds")
    @Override
    public String getAndroidId() {
        return  Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void showAd() {
        adController.requestShowAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        textureCache = TextureCache.getInstance();
        textureCache.attach(this);
        initPlatform();
        super.onCreate(savedInstanceState);
        OnlineScreen screen = new OnlineScreen(this);
        // Must exist before showAd(), onPause() or onResume() run. createLayout also creates the
        // handler that showAd() depends on.
        adController = new AdController(this, screen);
        setContentView(adController.createLayout());
    }

    @Override
    protected void onDestroy() {
        // Superclass teardown runs first, then the controller's, and the texture cache is released
        // last.
        super.onDestroy();
        adController.onDestroy();
        textureCache.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.onResume();
    }
}
