// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.d) and its builder a_2.
package com.google.android.gms.ads;

public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
