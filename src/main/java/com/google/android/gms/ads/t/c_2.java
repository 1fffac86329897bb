/*
 * Abstract callback class whose subclasses implement a, b(int), c and d(a_2).
 */
package com.google.android.gms.ads.t;

public abstract class c_2 {
    public abstract void a();

    public abstract void b(int i);

    public abstract void c();

    public abstract void d(a_2 item);
}
