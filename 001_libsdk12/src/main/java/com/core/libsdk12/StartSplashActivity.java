/*
 * Shows the app's own launcher icon as a full-screen image for two seconds of main-looper time. It
 * then starts the activity whose class name is set in the manifest meta-data GAME_ACTIVITY, and
 * finishes, so the splash does not stay in the back stack.
 */
package com.core.libsdk12;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Launch screen: shows the app's icon, then starts the game activity that the manifest's
 * meta-data GAME_ACTIVITY names and finishes.
 */
public class StartSplashActivity extends Activity {
    private static final String GAME_ACTIVITY = "com.core.libsdk12.GAME_ACTIVITY";
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        // getApplicationInfo().icon is the resource id of the application's icon, so the splash
        // needs no layout or drawable of its own.
        splash.setImageResource(getApplicationInfo().icon);
        setContentView(splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(StartSplashActivity.this,
                        Utils.getMetaData(StartSplashActivity.this, GAME_ACTIVITY));
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME);
    }
}
