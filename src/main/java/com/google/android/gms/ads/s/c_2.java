/*
 * Declares eight callback methods; t0 takes an int and E0 takes a b_2.
 */
package com.google.android.gms.ads.s;

public interface c_2 {
    void A0();

    void D0();

    void E();

    void E0(b_2 item);

    void F();

    void t0(int i);

    void y0();

    void z0();
}
