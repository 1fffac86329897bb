/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.t.a_2;
import com.google.android.gms.ads.t.c_2;
import com.google.android.gms.ads.t.d;

/**
 * The rewarded ad (RewardedAd's implementation). Here an ad loads at once; shown, it opens, earns one reward
 * item and closes. An ad shows once.
 */
public class gj {
    /** RewardedAdCallback.ERROR_CODE_NOT_READY */
    private static final int ERROR_CODE_NOT_READY = 2;

    private volatile boolean loaded;

    public gj(Context context, String adUnitId) {
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** loadAd: the load callback hears b() (loaded). */
    public void c(com.google.android.gms.ads.d request, d callback) {
        loaded = true;
        callback.b();
    }

    /** show: the listener hears c() (opened), d(item) (reward earned) and a() (closed), or b(code) if not loaded. */
    public void b(Activity activity, c_2 listener) {
        if (!loaded) {
            listener.b(ERROR_CODE_NOT_READY);
            return;
        }
        loaded = false;
        listener.c();
        listener.d(new a_2());
        listener.a();
    }
}
