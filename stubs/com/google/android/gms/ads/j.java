// Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.j): no ads service is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.t.c;

public class j {
    public static void a(Context context, String appId) {
    }

    public static c a(Context context) {
        return new c();
    }
}
