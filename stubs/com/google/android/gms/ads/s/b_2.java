/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.ads.s;

/**
 * Reward item type of the c_2 callback set.
 */
public interface b_2 {
}
