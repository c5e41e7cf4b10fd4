package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for Unity Ads: a video is ready after initialize with a non-empty game id; showing it
 * writes a log line and uses it up, until the next initialize.
 */
public class UnityAds {
    private static String gameId;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, Object listener) {
        UnityAds.gameId = gameId;
        // Ready at once, unlike Unity's asynchronous load.
        ready = !TextUtils.isEmpty(gameId);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (ready) {
            ready = false;
            Log.i("Ads", "Unity video shown: " + gameId);
        }
    }
}
