// Stand-in for Google Mobile Ads' reward item (com.google.android.gms.ads.t.b_2).
package com.google.android.gms.ads.t;

public class b_2 {
}
