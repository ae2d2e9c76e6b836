// Stand-in for Google Mobile Ads' rewarded video ad (com.google.android.gms.ads.t.c).
// No ad is ever filled: H() answers false unless a test's own call to markLoaded() says otherwise;
// then p() shows it and hands the listener its reward.
package com.google.android.gms.ads.t;

import android.content.Context;

public class c {
    private d listener;
    private boolean loaded = false;

    public void markLoaded() {
        loaded = true;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(String adUnitId, com.google.android.gms.ads.d request) {
    }

    public boolean H() {
        return loaded;
    }

    public void p() {
        if (!loaded) return;
        loaded = false;
        listener.a(new b_2());
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void c(Context context) {
    }
}
