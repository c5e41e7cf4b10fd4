package com.core.libsdk12;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad config and promo store. The config JSON comes from the URL in the manifest's meta-data
 * CONFIG_URL and is kept in SharedPreferences, so a later run starts with what the last one
 * loaded. Its shape: {"adnet": {"idAdmob": ..., ...}, "apps": [{"title", "icon", "promote",
 * "link"}]}, where image URLs may be relative to the config's URL.
 */
public class AdIn {
    /**
     * Meta-data key, not the URL itself. Its value is read again on each fetch and on each toUrl
     * call, so it sets both where the config comes from and the base for its image paths.
     */
    private static final String CONFIG_URL = "com.core.libsdk12.CONFIG_URL";
    private static final String PREFS = "adin";
    private static final String KEY_CONFIG = "config";
    /**
     * This counter only grows. getAppPromte takes it modulo the app count, so a list that shrinks
     * or grows still gives a valid index.
     */
    private static final String KEY_PROMOTE = "index_promote";
    private static AdIn instance;
    private Context context;
    private SharedPreferences preferences;

    public interface OnListenerAdIn {
        void onSuccess();

        void onError();
    }

    public static class APP {
        public String title;
        public String icon;
        public String promote;
        public String link;
    }

    public static class AdNet {
        private JSONObject json;

        /**
         * Only getAdNet builds this, always with a non-null object, so every getter gives "" for a
         * missing id instead of failing.
         */
        private AdNet(JSONObject json) {
            this.json = json;
        }

        public String getIdAdmob() {
            return json.optString("idAdmob");
        }

        public String getIdPopupAdmob() {
            return json.optString("idPopupAdmob");
        }

        public String getIdVideoAdmob() {
            return json.optString("idVideoAdmob");
        }

        public String getIdPopupFB() {
            return json.optString("idPopupFB");
        }

        public String getIdVideoFB() {
            return json.optString("idVideoFB");
        }

        public String getIdUnity() {
            return json.optString("idUnity");
        }

        public String getIdStartApp() {
            return json.optString("idStartApp");
        }

        public String getIdApplovin() {
            return json.optString("idApplovin");
        }
    }

    /**
     * Every path of CORESDK and SDK reaches AdIn before it shows an image, so the image loader is
     * set up here, once, with the disk cache that the full-screen promo looks in.
     */
    private AdIn(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An image loader that is already set up is left as it is.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options).build());
        }
    }

    public static synchronized AdIn getInstansce(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so this singleton does not hold
            // an activity alive after it is destroyed.
            instance = new AdIn(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the config on a background thread. A failed fetch or bad JSON calls onError and
     * keeps what was stored.
     */
    public void initData(final OnListenerAdIn listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            Utils.getMetaData(context, CONFIG_URL)).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read blocks for at least one byte and returns -1 at end of stream, so the
                    // loop ends only at end.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // Parsing before storing means bad JSON throws here and the stored config
                    // stays as it was.
                    String json = new JSONObject(out.toString("UTF-8")).toString();
                    preferences.edit().putString(KEY_CONFIG, json).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both callbacks run on this background thread, so a caller that touches views
                    // must post to the main thread.
                    listener.onError();
                    return;
                }
                listener.onSuccess();
            }
        }).start();
    }

    private JSONObject getConfig() {
        try {
            // The config is parsed anew on every call, so a fetch that lands is seen at once. The
            // "{}" default makes a run before any fetch act like an empty config.
            return new JSONObject(preferences.getString(KEY_CONFIG, "{}"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public AdNet getAdNet() {
        JSONObject adnet = getConfig().optJSONObject("adnet");
        return new AdNet(adnet != null ? adnet : new JSONObject());
    }

    /**
     * The promoted app now in turn, or null when the config lists none.
     */
    public APP getAppPromte() {
        JSONArray apps = getConfig().optJSONArray("apps");
        if (apps == null || apps.length() == 0) {
            return null;
        }
        // Example: turn 5 with 2 apps gives index 1.
        JSONObject json = apps.optJSONObject(preferences.getInt(KEY_PROMOTE, 0) % apps.length());
        APP app = new APP();
        app.title = json.optString("title");
        app.icon = toUrl(json.optString("icon"));
        app.promote = toUrl(json.optString("promote"));
        app.link = json.optString("link");
        return app;
    }

    private String toUrl(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                // A relative path resolves against the config URL: "icon1.png" beside
                // ".../config.json" gives ".../icon1.png". An absolute URL passes unchanged, and
                // an unusable base returns the path as given.
                return new URL(new URL(Utils.getMetaData(context, CONFIG_URL)), path).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Moves the promo turn on to the next app.
     */
    public void autoSaveAppPromte() {
        // apply updates the in-memory prefs at once, so the next getAppPromte already sees the new
        // turn.
        preferences.edit().putInt(KEY_PROMOTE, preferences.getInt(KEY_PROMOTE, 0) + 1).apply();
    }

    /**
     * When the app was first installed.
     */
    public long getTimeLiveApp() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falling back to now makes the app look just installed.
        return System.currentTimeMillis();
    }
}
