package com.facebook.ads;

import android.util.Log;

/**
 * Stand-in for what Facebook Audience Network's full-screen ads share: loading makes the ad ready;
 * showing a ready ad writes a log line and uses it up; destroying it writes a log line too.
 */
abstract class FullScreenAd {
    private final String kind;
    private final String placementId;
    private boolean loaded;

    FullScreenAd(String kind, String placementId) {
        this.kind = kind;
        this.placementId = placementId;
    }

    public void loadAd() {
        // Ready at once; the real load is asynchronous.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i("Ads", "FB " + kind + " shown: " + placementId);
        return true;
    }

    public void destroy() {
        loaded = false;
        Log.i("Ads", "FB " + kind + " destroyed: " + placementId);
    }
}
