/*
 * Base load callback; both methods throw NullPointerException unless overridden.
 */
package com.google.android.gms.ads.t;

public class d {
    public void a(int i) {
        throw null;
    }

    public void b() {
        throw null;
    }
}
