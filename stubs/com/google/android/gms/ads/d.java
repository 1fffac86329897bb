/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.ads;

/**
 * The ad request (AdRequest). a() is the request object handed on to the ad implementation.
 */
public final class d {
    private d() {
    }

    public final d a() {
        return this;
    }

    /**
     * The request builder (AdRequest.Builder); d() builds the request.
     */
    public static final class a_2 {
        public final d d() {
            return new d();
        }
    }
}
