/*
 * Robolectric tests of CORESDK against a served config. They cover which ad networks the ids
 * create, the order in which popups and videos rotate through them, the fallbacks when none is
 * ready, and the promote and exit dialog. Ad shows are read back as the lines logged under the tag
 * "Ads". Each test starts ConfigServer, so no static state is carried over from an earlier test.
 * settle moves the main looper's clock on, so delayed work such as the config load and the promote
 * check can run.
 */
package com.core.libsdk12;

import static com.core.libsdk12.ConfigServer.ads;
import static com.core.libsdk12.ConfigServer.find;
import static com.core.libsdk12.ConfigServer.first;
import static com.core.libsdk12.ConfigServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CORESDKTest {
    private Activity activity;
    private CORESDK sdk;

    /** Serves the config, starts CORESDK and lets its config load (3 s) run. */
    private void startSdk(String config) throws Exception {
        ConfigServer.start(config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CORESDK(activity);
        settle(3000);
    }

    private String started() {
        // The Intent that the last click started; its data string is the market URI that
        // Utils.openStore builds.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void configCreatesAndLoadsOnlyTheNetworksWhoseIdIsSet() throws Exception {
        // Only the StartApp and AppLovin ids are set, so the expected log holds those two networks
        // and no other.
        startSdk("{'adnet':{'idStartApp':'sa-1','idApplovin':'al-1'}}");
        // The second popup comes before the first one's reload, so StartApp is used up.
        sdk.showPopup();
        sdk.showPopup();
        sdk.showVideo();
        settle(0);
        // settle(0) runs the queued work without moving the clock on, so the three shows are
        // logged in the order they were called.
        assertEquals("StartApp interstitial shown: sa-1\nAppLovin interstitial shown: al-1\n"
                + "AppLovin video shown: al-1\n", ads());
    }

    @Test
    public void aNewScreenShowsAnAppLovinAdOfItsOwn() throws Exception {
        startSdk("{'adnet':{'idApplovin':'al-1'}}");
        // The shared AppLovin SDK is ready with the first screen's ad.
        sdk = new CORESDK(Robolectric.buildActivity(Activity.class).setup().get());
        settle(3000);
        sdk.showPopup();
        settle(0);
        assertEquals("AppLovin interstitial shown: al-1\n", ads());
    }

    @Test
    public void failedConfigLoadLeavesNoAdsAndNoPromo() throws Exception {
        ConfigServer.start(null);
        // Stopping at once leaves CONFIG_URL pointing at a closed port. The fetch fails and
        // nothing is stored, so with no ids and no apps neither an ad nor the promote dialog
        // appears.
        ConfigServer.stop();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CORESDK(activity);
        settle(3000);
        sdk.showPopup();
        sdk.showVideo();
        settle(0);
        assertEquals("", ads());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promoteShowsTheAppInTurnAndItsButtonsWork() throws Exception {
        ConfigServer.start(null);
        // initData stores the config before CORESDK exists, as an earlier run would have, so the
        // promote check finds the apps already stored.
        ConfigServer.initData();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CORESDK(activity);
        settle(2000);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "Best Free Game For You"));
        assertNotNull(find(root, "Forest Runner"));
        // The promote variant offers NO, not Exit; the exit variant below swaps the two.
        assertNull(find(root, "Exit"));
        ImageView icon = first(root, ImageView.class);
        assertNotNull(icon.getDrawable());
        // Showing the promo has already moved the turn on, so AdIn now returns the second app
        // while the dialog still shows the first.
        assertEquals("com.example.castlejump", AdIn.getInstansce(activity).getAppPromte().link);

        find(root, "Download").performClick();
        assertEquals("market://details?id=com.example.forestrunner", started());
        // Both Download and the icon open the store page of the shown app, not of the app now in
        // turn.
        icon.performClick();
        assertEquals("market://details?id=com.example.forestrunner", started());
        find(root, "Rate").performClick();
        // Rate opens this app's own store page.
        assertEquals("market://details?id=" + activity.getPackageName(), started());
        find(root, "NO").performClick();
        // NO only hides the dialog; root stays the same decor view, which showExit reuses below.
        assertFalse(root.isShown());

        // The same dialog turns into the exit dialog: Exit instead of NO.
        sdk.showExit();
        settle(0);
        assertNotNull(find(root, "You Exit?"));
        // Castle Jump is shown here because the turn moved on when the promote dialog was shown.
        assertNotNull(find(root, "Castle Jump"));
        assertNotNull(find(root, "Exit"));
        assertNull(find(root, "NO"));
    }

    @Test
    public void promoteWaitsFourHoursAfterInstallAndNeedsTheNetwork() throws Exception {
        ConfigServer.start(null);
        ConfigServer.initData();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // The app was first installed three hours ago, under the four-hour wait, so no dialog
        // appears.
        info.firstInstallTime = System.currentTimeMillis() - 3 * 3600 * 1000;
        new CORESDK(activity);
        settle(2000);
        assertNull(ShadowDialog.getLatestDialog());

        // Install time 0 passes the wait, but with no active network the promote is still
        // withheld.
        info.firstInstallTime = 0;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new CORESDK(activity);
        settle(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void popupsRotateFacebookAndAdMob() throws Exception {
        // A null config serves config.json unchanged, which sets both popup ids.
        startSdk(null);
        for (int i = 0; i < 3; i++) {
            sdk.showPopup();
            settle(0);
        }
        // Three popups go FB, AdMob, then FB again: the turn wraps after two networks.
        assertEquals("FB interstitial shown: fb-popup-1\nAdMob interstitial shown: admob-popup-1\n"
                + "FB interstitial shown: fb-popup-1\n", ads());
    }

    @Test
    public void popupWithNoAdReadyShowsTheHousePromo() throws Exception {
        // Only apps are given and no adnet, so no network is created and the popup falls back to
        // the house promo.
        startSdk("{'apps':[{'title':'Forest Runner','promote':'promote1.png','link':'com.example.forestrunner'},"
                + "{'title':'Castle Jump','promote':'promote2.png','link':'com.example.castlejump'}]}");
        sdk.showPopup();
        settle(0);
        assertEquals("", ads());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView promote = first(root, ImageView.class);
        assertNotNull(promote.getDrawable());
        promote.performClick();
        assertEquals("market://details?id=com.example.castlejump", started());

        // The first shown ImageButton is the close control; clicking it hides the dialog and moves
        // the turn on, wrapping back to the first of the two apps.
        first(root, ImageButton.class).performClick();
        settle(0);
        assertFalse(root.isShown());
        assertEquals("com.example.forestrunner", AdIn.getInstansce(activity).getAppPromte().link);
    }

    @Test
    public void videosRotateUnityAdMobAndFacebook() throws Exception {
        startSdk(null);
        for (int i = 0; i < 4; i++) {
            sdk.showVideo();
            settle(0);
        }
        // Four videos: the three networks in turn, then the fourth call wraps back to Unity.
        assertEquals("Unity video shown: unity-game-1\nAdMob video shown: admob-video-1\n"
                + "FB video shown: fb-video-1\nUnity video shown: unity-game-1\n", ads());
    }

    @Test
    public void videoFallsBackToAnyReadyVideoThenToAPopup() throws Exception {
        startSdk("{'adnet':{'idVideoAdmob':'gv-1','idPopupFB':'fb-1'}}");
        // Unity's turn goes to AdMob; the second video comes before AdMob's reload.
        sdk.showVideo();
        sdk.showVideo();
        settle(0);
        // No video is left ready for the second call, so it falls back to the FB popup rather than
        // showing nothing.
        assertEquals("AdMob video shown: gv-1\nFB interstitial shown: fb-1\n", ads());
    }
}
