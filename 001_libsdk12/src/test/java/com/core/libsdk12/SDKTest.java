/*
 * Tests SDK against the same served config as CORESDKTest. They cover the delayed promote dialog
 * and how onDestroySDK cancels it, the popup, video and exit sequence, and a second SDK loading
 * its own AppLovin ad.
 */
package com.core.libsdk12;

import static com.core.libsdk12.ConfigServer.ads;
import static com.core.libsdk12.ConfigServer.find;
import static com.core.libsdk12.ConfigServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {

    @Test
    public void promotePopupVideoAndExitRunThroughItsOwnCode() throws Exception {
        ConfigServer.start(null);
        ConfigServer.initData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Destroyed before its delayed promote check ran: nothing shows.
        new SDK(activity).onDestroySDK();
        settle(2000);
        assertNull(ShadowDialog.getLatestDialog());
        SDK sdk = new SDK(activity);
        settle(2000);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "Best Free Game For You"));
        assertNotNull(find(root, "Forest Runner"));
        int images = 0;
        // shown walks the dialog's visible views; two of them must hold drawables, which needs
        // both the ImageLoader that AdIn sets up and the served images.
        for (View view : ConfigServer.shown(root)) {
            images += view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
        }
        assertEquals("the icon and the promote image", 2, images);

        settle(1000);
        sdk.showPopup();
        settle(0);
        sdk.showVideo();
        settle(0);
        sdk.showExit();
        settle(0);
        // One popup, then one video, and showExit also shows a video, the next one in the video
        // rotation.
        assertEquals("FB interstitial shown: fb-popup-1\nUnity video shown: unity-game-1\n"
                + "AdMob video shown: admob-video-1\n", ads());
        // root is still the promote dialog's decor view, so showExit reuses that dialog and swaps
        // NO for Exit.
        assertNotNull(find(root, "You Exit?"));
        assertNotNull(find(root, "Exit"));
        assertNull(find(root, "NO"));
        sdk.onDestroySDK();
        // onDestroySDK dismisses the dialog, which detaches its decor view from the window.
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void aNewSdkShowsAnAppLovinAdOfItsOwn() throws Exception {
        // Only an AppLovin id is set, so any ad logged must be AppLovin's.
        ConfigServer.start("{'adnet':{'idApplovin':'al-1'}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SDK(activity);
        settle(3000);
        // The shared AppLovin SDK is ready with the first one's ad.
        SDK sdk = new SDK(activity);
        settle(3000);
        sdk.showPopup();
        settle(0);
        assertEquals("AppLovin interstitial shown: al-1\n", ads());
    }
}
