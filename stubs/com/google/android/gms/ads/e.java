/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size (AdSize); g is the 50 dp high banner.
 */
public final class e {
    public static final e g = new e(50);

    private final int heightDp;

    private e(int heightDp) {
        this.heightDp = heightDp;
    }

    /**
     * The banner's height in pixels on the given context's display.
     */
    public final int b(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
