// Stand-in for Google Mobile Ads' AdSize: the same as com.google.android.gms.ads.e.
package com.google.android.gms.ads;

public class AdSize extends e {
}
