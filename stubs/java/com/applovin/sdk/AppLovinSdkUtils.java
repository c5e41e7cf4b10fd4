package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's utilities: the user settings are the context's defaults, so nothing is
 * read.
 */
public class AppLovinSdkUtils {
    public static Object retrieveUserSettings(Context context) {
        return null;
    }
}
