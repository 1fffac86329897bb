/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.ads.p;

import android.content.Context;

import java.io.IOException;

/**
 * Advertising id client (AdvertisingIdClient). Without Google Play services on this host no id can be had.
 */
public class a_2 {
    public static a_3 b(Context context) throws IOException, b.b.b.a.a.e, b.b.b.a.a.f {
        throw new b.b.b.a.a.e();
    }

    /**
     * The advertising id info.
     */
    public static final class a_3 {
    }
}
