package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for StartApp's interstitial: loading makes it ready; showing a ready ad writes a log
 * line and uses it up.
 */
public class StartAppAd {
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        // Ready at once; StartApp loads asynchronously.
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        Log.i("Ads", "StartApp interstitial shown: " + StartAppSDK.appId);
        return true;
    }
}
