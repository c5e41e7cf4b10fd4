/*
 * Robolectric tests of AdIn against ConfigServer's loopback config. They check that a failed or
 * malformed fetch keeps the stored config, that a config without apps or ids gives null and empty
 * strings, and that the promo turn steps through the apps and wraps.
 */
package com.core.libsdk12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdInTest {

    /**
     * ConfigServer.start clears AdIn's static fields, so after it this returns a fresh singleton
     * bound to the Robolectric application.
     */
    private AdIn adIn() {
        return AdIn.getInstansce(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverDownOrBadJsonCallsOnErrorAndKeepsWhatWasStored() throws Exception {
        ConfigServer.start(null);
        assertTrue(ConfigServer.initData());
        ConfigServer.stop();
        assertFalse(ConfigServer.initData());
        // The text is cut short, so the JSONObject parse in initData throws and onError fires
        // before anything is written.
        ConfigServer.start("{'adnet':");
        assertFalse(ConfigServer.initData());
        assertEquals("unity-game-1", adIn().getAdNet().getIdUnity());
        assertEquals("Forest Runner", adIn().getAppPromte().title);
    }

    @Test
    public void configWithoutAppsOrIdsGivesNoPromoAndEmptyIds() throws Exception {
        ConfigServer.start("{'adnet':{}}");
        assertTrue(ConfigServer.initData());
        assertNull(adIn().getAppPromte());
        assertEquals("", adIn().getAdNet().getIdAdmob());
    }

    @Test
    public void promoTurnMovesOnAndWrapsWithImagesBesideTheConfig() throws Exception {
        ConfigServer.start(null);
        ConfigServer.initData();
        AdIn.APP app = adIn().getAppPromte();
        assertEquals("com.example.forestrunner", app.link);
        assertTrue(app.icon.matches("http://127\\.0\\.0\\.1:\\d+/icon1\\.png"));
        adIn().autoSaveAppPromte();
        assertEquals("com.example.castlejump", adIn().getAppPromte().link);
        adIn().autoSaveAppPromte();
        // With two apps served, the stored index 2 gives 2 % 2 = 0, so the turn is back on the
        // first app.
        assertEquals("com.example.forestrunner", adIn().getAppPromte().link);
    }
}
