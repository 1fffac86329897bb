/*
 * Factory implementing x72 that holds five f82 providers and builds a new j00 from their current
 * values on each get. Nothing is cached here, so repeated get calls always return distinct j00
 * objects.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class o00 implements x72 {
    private final f82<va> a;
    private final f82<h00> b;
    private final f82<e00> d;
    private final f82<Executor> c;
    private final f82<com.google.android.gms.common.util.c_2> e;

    private o00(f82<va> vaProvider, f82<h00> h00Provider, f82<Executor> executorProvider, f82<e00> e00Provider, f82<com.google.android.gms.common.util.c_2> utilProvider) {
        this.a = vaProvider;
        this.b = h00Provider;
        this.c = executorProvider;
        this.d = e00Provider;
        this.e = utilProvider;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static o00 a(f82<va> vaProvider, f82<h00> h00Provider, f82<Executor> executorProvider, f82<e00> e00Provider, f82<com.google.android.gms.common.util.c_2> utilProvider) {
        return new o00(vaProvider, h00Provider, executorProvider, e00Provider, utilProvider);
    }

    @Override
    public final Object get() {
        // Arguments go in the factory's parameter order (va, h00, Executor, e00, c_2), which
        // differs from the field declaration order.
        return new j00(this.a.get(), this.b.get(), this.c.get(), this.d.get(), this.e.get());
    }
}
