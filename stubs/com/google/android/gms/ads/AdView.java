// Stand-in for Google Mobile Ads' AdView: an empty banner view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing, unlike the real AdView, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
