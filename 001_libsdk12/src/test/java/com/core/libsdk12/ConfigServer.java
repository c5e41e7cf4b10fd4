package com.core.libsdk12;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: serves stubs/adin (or a given config.json) on a free loopback port, points the
 * app's CONFIG_URL setting at it, and starts each test with no process-wide state left over.
 */
public class ConfigServer {
    private static HttpServer server;

    /** Serves stubs/adin, with config.json replaced by the given text (single quotes for double)
     * unless it is null. */
    public static void start(final String config) throws Exception {
        // Any earlier server is stopped first, so only one serves at a time.
        stop();
        // Static state of these classes would carry singletons or ready flags into the next test
        // in the same JVM. Each non-final static is reset.
        for (String name : new String[]{"com.core.libsdk12.AdIn", "com.unity3d.ads.UnityAds",
                "com.startapp.android.publish.adsCommon.StartAppSDK", "com.applovin.sdk.AppLovinSdk",
                "com.google.android.gms.ads.MobileAds", "com.unityads.connected.ADS"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // A boolean primitive cannot take null, so it gets false.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // AdIn sets up the loader only when it is not set up, so destroying it here lets the next
        // AdIn build it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Port 0 picks a free port, and the config URL below carries it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/adin", exchange.getRequestURI().getPath());
            // endsWith compares whole name elements, so config.json is replaced at any depth.
            // Every other path is read from stubs/adin.
            byte[] body = config != null && file.endsWith("config.json") ? config.replace('\'', '"').getBytes("UTF-8")
                    : Files.readAllBytes(file);
            // The exact body length is sent; a length of 0 would switch to chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data goes into the shadow package info, which Utils.getMetaData reads through
        // the package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.core.libsdk12.CONFIG_URL",
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs AdIn.initData as an earlier run would have, and tells whether it succeeded. */
    public static boolean initData() throws InterruptedException {
        // An array lets the listener set the result. The latch's countDown makes that write
        // visible after await.
        final boolean[] success = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        AdIn.getInstansce(RuntimeEnvironment.getApplication()).initData(new AdIn.OnListenerAdIn() {
            @Override
            public void onSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        // If no callback comes within 5 s, the result stays false.
        done.await(5, TimeUnit.SECONDS);
        return success[0];
    }

    /** Runs the main looper for the given clock, then gives background loads real time to land. */
    public static void settle(long millis) throws InterruptedException {
        // idleFor advances the clock and runs the tasks that fall due. The loop then gives
        // background threads 1 s of real time (20 × 50 ms) and runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ad log lines written since the last call. */
    public static String ads() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            lines.append(item.msg).append('\n');
        }
        // Clearing makes each call return only lines logged after the previous one.
        ShadowLog.clear();
        return lines.toString();
    }

    /** The shown views under root, in layout order. */
    public static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        // isShown also checks ancestors, so children under a hidden parent are walked but never
        // added.
        if (root.isShown()) {
            views.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(shown(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** The first shown view of the given class under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        for (View view : shown(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static View find(View root, String text) {
        for (View view : shown(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
