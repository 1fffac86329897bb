/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.ads.t;

/**
 * One reward item (RewardItem) handed to c_2.d when the user has earned a reward.
 */
public class a_2 {
}
