// Stand-in for Google Mobile Ads' rewarded video listener (com.google.android.gms.ads.t.d).
package com.google.android.gms.ads.t;

public interface d {
    void U();

    void P();

    void e(int errorCode);

    void g();

    void f();

    void a(b_2 reward);

    void O();

    void M();
}
