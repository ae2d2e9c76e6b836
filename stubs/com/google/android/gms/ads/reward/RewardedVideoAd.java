// Stand-in for Google Mobile Ads' RewardedVideoAd.
// No ad is ever filled: isLoaded() answers false unless a test's own call to markLoaded() says otherwise;
// then show() shows it and hands the listener its reward.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void markLoaded() {
        loaded = true;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Unlike the real ad, no open or close callbacks fire.
        listener.onRewarded(new RewardItem());
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
