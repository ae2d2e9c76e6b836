// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.e).
package com.google.android.gms.ads;

public class e {
    public static final e d = new e();
}
