package com.core.libsdk12;

import static com.core.libsdk12.ConfigServer.ads;
import static com.core.libsdk12.ConfigServer.find;
import static com.core.libsdk12.ConfigServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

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
        SDK sdk = new SDK(Robolectric.buildActivity(Activity.class).setup().get());
        settle(2000);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "Best Free Game For You"));
        assertNotNull(find(root, "Forest Runner"));

        settle(1000);
        sdk.showPopup();
        settle(0);
        sdk.showVideo();
        settle(0);
        sdk.showExit();
        settle(0);
        assertEquals("FB interstitial shown: fb-popup-1\nUnity video shown: unity-game-1\n"
                + "AdMob video shown: admob-video-1\n", ads());
        assertNotNull(find(root, "You Exit?"));
        assertNotNull(find(root, "Exit"));
        assertNull(find(root, "NO"));
    }
}
