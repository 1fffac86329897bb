/*
 * Checks the context and ad-unit string through j.g, then builds one gj from them and forwards
 * each call to it. a returns gj.a(), c passes the activity and listener along, and b unwraps the
 * request with request.a() before passing it on with the d callback.
 */
package com.google.android.gms.ads.t;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.internal.j;
import com.google.android.gms.internal.ads.gj;

public final class b_2 {
    private final gj a;

    public b_2(Context context, String str) {
        j.g(context, "context cannot be null");
        j.g(str, "adUnitID cannot be null");
        this.a = new gj(context, str);
    }

    public final boolean a() {
        return this.a.a();
    }

    public final void b(com.google.android.gms.ads.d request, d callback) {
        this.a.c(request.a(), callback);
    }

    public final void c(Activity activity, c_2 listener) {
        this.a.b(activity, listener);
    }
}
