// Stand-in for Google Mobile Ads' AdRequest: the same as com.google.android.gms.ads.d.
package com.google.android.gms.ads;

public class AdRequest extends d {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
