/*
 * Builds the activity's full-screen layout around the libGDX game view and manages one rewarded ad
 * object for it. createLayout sets the window flags and adds the game view, then setupAds starts
 * the first ad load and creates the AdHandler. Show requests go from requestShowAd through
 * AdHandler message 1 to showAdIfReady, which shows the current ad or starts a fresh load.
 * adListener feeds ad events back to the OnlineScreen and starts a new load on a, so rewardedAd is
 * reassigned from several places.
 */
package zaltavan.cotuong.chess.online.xiangqi;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.t.b_2;
import com.google.android.gms.ads.t.c_2;
import com.google.android.gms.ads.t.d;

import app.online.OnlineScreen;

public class AdController{
    private AndroidApplication app;
    /**
     * Reassigned by setupAds, createRewardedAd, adListener.a and showAdIfReady, and null until
     * createLayout runs.
     */
    private b_2 rewardedAd;
    /**
     * Passed to b_2.c when an ad is shown. b forwards its int to game.onLevelChanged, a replaces
     * the rewarded ad with a newly loading one, and d claims the reward.
     */
    c_2 adListener = new c_2() {
        @Override
        public void b(int i) {
            game.onLevelChanged(i);
        }

        @Override
        public void a() {
            rewardedAd = createRewardedAd();
        }

        @Override
        public void d(com.google.android.gms.ads.t.a_2 item) {
            game.onAdRewarded();
        }

        @Override
        public void c() {

        }
    };
    private final OnlineScreen game;
    /**
     * Created in setupAds, so requestShowAd throws NullPointerException if createLayout has not
     * run first.
     */
    private AdHandler adHandler;
    public AdController(AndroidApplication app, OnlineScreen game) {
        this.app = app;
        this.game = game;
    }

    public void onDestroy() {}

    public RelativeLayout createLayout() {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useImmersiveMode = true;

        // requestWindowFeature must come before setContentView, which the launcher calls only
        // after createLayout returns.
        app.requestWindowFeature(Window.FEATURE_NO_TITLE);
        app.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Do the stuff that initialize() would do for you
        RelativeLayout layout = new RelativeLayout(app);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The game view spans the full width, wraps its height and is pinned to the bottom,
        // centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        View gameView = app.initializeForView(game, cfg);
        gameView.setLayoutParams(params);
        layout.addView(gameView);

        setupAds();
        return layout;
    }

    /**
     * Replaces rewardedAd with a new instance and starts its load. The load callbacks ignore
     * both success and error.
     */
    private b_2 createRewardedAd() {
        rewardedAd = new b_2(app, "ca-app-pub-0000000000000000/0000000000");

        d adLoadCallback = new d() {
            @Override
            public void b() {

            }

            @Override
            public void a(int errorCode) {

            }
        };
        com.google.android.gms.ads.d request = new com.google.android.gms.ads.d.a_2().d();
        rewardedAd.b(request, adLoadCallback);

        return rewardedAd;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    private void setupAds() {
        rewardedAd = new b_2(app, "ca-app-pub-0000000000000000/0000000000");

        d adLoadCallback = new d() {
            @Override
            public void b() {

            }

            @Override
            public void a(int errorCode) {

            }
        };
        com.google.android.gms.ads.d request = new com.google.android.gms.ads.d.a_2().d();
        rewardedAd.b(request, adLoadCallback);
        // The no-argument Handler constructor binds to this thread's Looper, so showAdIfReady
        // later runs on the thread that called createLayout.
        adHandler = new AdHandler(this);
    }
    public void requestShowAd() {
        // Posts a message instead of calling directly, so the show happens on the handler's thread
        // whatever thread calls this.
        adHandler.sendEmptyMessage(1);
    }

    public void showAdIfReady() {
        if(rewardedAd.a()) {
            rewardedAd.c(app, adListener);
        }else {
            // When the ad is not ready, a new load starts and readiness is checked once more; the
            // ad is shown only if the new object reports ready at once, otherwise this request is
            // dropped.
            rewardedAd = createRewardedAd();
            if(rewardedAd.a()) {
                rewardedAd.c(app, adListener);
            }
        }
    }
}
