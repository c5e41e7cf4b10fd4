package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's utilities: no user settings are kept here, so there are none to hand on.
 */
public class AppLovinSdkUtils {
    public static Object retrieveUserSettings(Context context) {
        return null;
    }
}
