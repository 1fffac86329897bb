/*
 * Generic listener with four wk1<E, ?> callbacks; r also receives a Throwable.
 */
package com.google.android.gms.internal.ads;

public interface ll1<E> {
    void E0(wk1<E, ?> item);

    void K(wk1<E, ?> item);

    void m0(wk1<E, ?> item);

    void r(wk1<E, ?> item, Throwable throwable);
}
