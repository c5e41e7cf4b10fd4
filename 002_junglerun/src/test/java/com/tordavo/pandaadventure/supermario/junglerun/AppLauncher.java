package com.tordavo.pandaadventure.supermario.junglerun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.libsdk12.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Starts the app as the device's launcher would, with Robolectric as the device: the splash, then
 * the Intent it started, with the main looper run for some seconds of clock. Then it clicks the
 * buttons named in -Dclicks (comma-separated labels; "back" is the back key) and prints what the
 * screen shows, the activities started and the log after each step.
 * -Dlaunches=2 starts it a second time in the same process, which starts with the stored config.
 * Run on its own: mvn -q test -Dtest=AppLauncher [-Dlaunches=2] [-Dclicks="Game over,Game over"]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainGame game = null;
        // Each launch builds new activities in the same process, so a later launch starts with the
        // config the earlier one stored.
        for (int launch = 1; launch <= Integer.getInteger("launches", 1); launch++) {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // 3 s of clock pass before the splash's started Intent is read.
            run(3);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            System.out.println("Splash started " + intent.getComponent().getClassName()
                    + ", finishing: " + splash.isFinishing());
            // The game is built from the Intent the splash started, as the system would do.
            game = Robolectric.buildActivity(MainGame.class, intent).setup().get();
            run(6);
            print(game, "start " + launch);
        }
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.trim().isEmpty()) {
                continue;
            }
            if (click.trim().equals("back")) {
                // "back" calls onBackPressed directly instead of sending a key event.
                game.onBackPressed();
            } else {
                // find throws for a label that is not shown, which ends the run.
                find(click.trim(), game).performClick();
            }
            run(3);
            print(game, click.trim());
        }
    }

    /** Runs the main looper for the given seconds of clock, giving background loads real time. */
    private static void run(int seconds) throws InterruptedException {
        // Steps are 100 ms of clock, each with a 20 ms real sleep: 3 s of clock takes 30 steps and
        // about 0.6 s of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The shown button with the given label, in a shown dialog or else on the game screen. */
    private static View find(String label, Activity game) {
        List<View> roots = new ArrayList<>();
        // Dialogs are searched before the game screen, so a label shown in both is taken from the
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(game.getWindow().getDecorView());
        for (View root : roots) {
            for (View view : ConfigServer.shown(root)) {
                // Only views with click listeners count, so a plain label with the same text is
                // skipped.
                if (view.hasOnClickListeners() && view instanceof TextView
                        && label.equals(((TextView) view).getText().toString())) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("No button " + label);
    }

    private static void print(Activity game, String step) {
        System.out.println("== after " + step);
        System.out.println("Screen: " + texts(game.getWindow().getDecorView()));
        // LinkedHashSet drops a dialog listed twice and keeps their order.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // The started-activity queue is drained, so each step prints only its own starts.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + started.toUri(0));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO and above are printed; verbose and debug lines are dropped.
            if (item.type >= Log.INFO) {
                System.out.println("Log " + item.tag + ": " + item.msg);
            }
        }
        ShadowLog.clear();
    }

    private static String texts(View root) {
        String text = "";
        for (View view : ConfigServer.shown(root)) {
            if (view instanceof TextView) {
                text += "[" + ((TextView) view).getText() + "] ";
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                text += "[image] ";
            }
        }
        return text;
    }
}
