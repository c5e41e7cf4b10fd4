package com.google.android.gms.ads.reward;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' rewarded video: loading an ad unit makes it ready; showing a
 * ready ad writes a log line and uses it up; pause, resume and destroy write a log line each, and
 * destroy drops the loaded ad.
 */
public class RewardedVideoAd {
    private String adUnitId;
    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        // Ready at once; AdMob loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("Ads", "AdMob video shown: " + adUnitId);
        }
    }

    public void pause() {
        Log.i("Ads", "AdMob video paused: " + adUnitId);
    }

    public void resume() {
        Log.i("Ads", "AdMob video resumed: " + adUnitId);
    }

    public void destroy() {
        loaded = false;
        Log.i("Ads", "AdMob video destroyed: " + adUnitId);
    }
}
