package com.core.libsdk12;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {

    /**
     * Opens the store page of the given package. A device with no store app leaves the click
     * without effect.
     */
    public static void openStore(Activity activity, String packageName) {
        try {
            // With no app for the market: scheme, startActivity throws and the catch below
            // swallows it.
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a meta-data value of the app's manifest, or null when it is not set.
     */
    static String getMetaData(Context context, String name) {
        try {
            // metaData is null when the manifest has none, and getString gives null for a
            // non-string value. Both end as null.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
