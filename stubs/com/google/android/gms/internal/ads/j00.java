/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public class j00 {
    public j00(va va, h00 h00, Executor executor, e00 e00, com.google.android.gms.common.util.c_2 clock) {
    }
}
