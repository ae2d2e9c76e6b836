// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.f): an empty view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class f extends View {
    public f(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(e adSize) {
    }

    public void a(d request) {
    }
}
