/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;

/**
 * A settable future: b sets its value, d its failure.
 */
public class wp extends CompletableFuture<Object> {
    public final boolean b(Object value) {
        return complete(value);
    }

    public final boolean d(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
