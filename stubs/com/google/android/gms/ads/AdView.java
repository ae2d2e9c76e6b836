// Stand-in for Google Mobile Ads' AdView: the same empty banner as com.google.android.gms.ads.f.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends f {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(d request) {
        a(request);
    }
}
