/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.internal.ads;

/**
 * The SDK's log.
 */
public final class jp {
    public static void c(String message, Throwable throwable) {
        System.err.println(message + ": " + throwable);
    }
}
