/*
 * Robolectric tests of MainGame wired to libsdk12. They check the loading text and the ADS
 * listener at start, the texts looked up through getString1, which ad each game event shows, and
 * how pause, resume and destroy reach the ad objects and pending work. startGame gives each test a
 * fresh ConfigServer and activity. settle(3000) lets the delayed config load finish before any ad
 * is expected.
 */
package com.tordavo.pandaadventure.supermario.junglerun;

import static com.core.libsdk12.ConfigServer.ads;
import static com.core.libsdk12.ConfigServer.find;
import static com.core.libsdk12.ConfigServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.core.libsdk12.AdIn;
import com.core.libsdk12.ConfigServer;
import com.unityads.connected.ADS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
    private ActivityController<MainGame> controller;
    private MainGame game;

    @Before
    public void startGame() throws Exception {
        ConfigServer.start(null);
        controller = Robolectric.buildActivity(MainGame.class).setup();
        game = controller.get();
    }

    /** Clicks the game screen's button with the given label, n times. */
    private void click(String label, int n) throws Exception {
        // The button is looked up once; that same view is clicked n times, with the looper run
        // after each click.
        View button = find(game.getWindow().getDecorView(), label);
        for (int i = 0; i < n; i++) {
            button.performClick();
            settle(0);
        }
    }

    @Test
    public void startShowsTheLoadingTextAndWiresTheAds() throws Exception {
        assertNotNull(find(game.getWindow().getDecorView(), "Loading..."));
        // MainGame registers itself as ADS's listener during setup.
        assertSame(game, ADS.getListener());
        settle(3000);
        // The id comes from the served config, which shows the load reached AdIn.
        assertEquals("unity-game-1", AdIn.getInstansce(game).getAdNet().getIdUnity());
    }

    @Test
    public void textsComeFromTheAssetTablesAndLevelCompleteCountsAsGameOver() throws Exception {
        settle(3000);
        assertEquals("Game over", game.getString1(R.string.gameover));
        // The coins lookup gives an empty text and shows no ad, while the level-complete lookup
        // below shows a popup, as game over does.
        assertEquals("", game.getString1(R.string.coins));
        assertEquals("", ads());
        assertEquals("Level complete!", game.getString1(R.string.levelcomplete));
        settle(0);
        assertEquals("FB interstitial shown: fb-popup-1\n", ads());
    }

    @Test
    public void gameOverAlternatesPopupAndVideo() throws Exception {
        settle(3000);
        click("Game over", 3);
        assertNotNull(find(game.getWindow().getDecorView(), "Game over"));
        // Three game overs give popup, video, popup, and the popup turn has moved from FB to AdMob
        // in between.
        assertEquals("FB interstitial shown: fb-popup-1\nUnity video shown: unity-game-1\n"
                + "AdMob interstitial shown: admob-popup-1\n", ads());
    }

    @Test
    public void playAgainShowsAPopupEveryThirdTime() throws Exception {
        settle(3000);
        click("Play again", 2);
        // The first two replays show nothing; the third shows a popup.
        assertEquals("", ads());
        click("Play again", 1);
        assertEquals("FB interstitial shown: fb-popup-1\n", ads());
    }

    @Test
    public void backKeyShowsTheExitDialogAndAVideo() throws Exception {
        settle(3000);
        game.onBackPressed();
        settle(0);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "You Exit?"));
        assertNotNull(find(root, "Rate"));
        assertNotNull(find(root, "Exit"));
        assertNotNull(find(root, "Download"));
        // Back opens the exit variant of the dialog, with Exit and no NO, and also shows a video.
        assertNull(find(root, "NO"));
        assertEquals("Unity video shown: unity-game-1\n", ads());
    }

    @Test
    public void pauseResumeAndDestroyReachTheAds() throws Exception {
        settle(3000);
        controller.pause().resume().pause().stop().destroy();
        // In this log, pause and resume reach only the AdMob video. Destroy reaches the FB
        // interstitial, the FB video and the AdMob video, in that order.
        assertEquals("AdMob video paused: admob-video-1\nAdMob video resumed: admob-video-1\n"
                + "AdMob video paused: admob-video-1\nFB interstitial destroyed: fb-popup-1\n"
                + "FB video destroyed: fb-video-1\nAdMob video destroyed: admob-video-1\n", ads());
    }

    @Test
    public void destroyDropsPendingCallbacksAndDismissesTheDialogs() throws Exception {
        // Destroying before the 3 s config load is due drops that load, so AdIn keeps an empty
        // Unity id.
        controller.pause().stop().destroy();
        settle(3000);
        assertEquals("", AdIn.getInstansce(game).getAdNet().getIdUnity());

        // startGame again gives a new ConfigServer and a new game activity.
        startGame();
        settle(3000);
        game.onBackPressed();
        settle(0);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        controller.pause().stop().destroy();
        // Destroy dismisses the exit dialog, which detaches its decor view from the window.
        assertFalse(root.isAttachedToWindow());
    }
}
