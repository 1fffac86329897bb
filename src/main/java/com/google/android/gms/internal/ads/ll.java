/*
 * Fetches advertising-id info for the stored Context through a_2.b and hands it to the wp through
 * b. An IOException, IllegalStateException or either b.b.b.a.a exception goes to wp.d instead, and
 * is then logged with the message below.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.io.IOException;

final class ll implements Runnable {
    private final Context a;
    private final wp b;

    ll(il owner, Context context, wp result) {
        this.a = context;
        this.b = result;
    }

    @Override
    public final void run() {
        try {
            // Never runs; lets the checked exception below be caught.
            if (false) {
                throw (b.b.b.a.a.f) null;
            }
            com.google.android.gms.ads.p.a_2.a_3 info = com.google.android.gms.ads.p.a_2.b(this.a);
            this.b.b(info);
        } catch (IOException | IllegalStateException | b.b.b.a.a.e | b.b.b.a.a.f e) {
            this.b.d(e);
            jp.c("Exception while getting advertising Id info", e);
        }
    }
}
