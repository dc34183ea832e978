/*
 * Robolectric test of the launch path. SplashActivity starts playing a sound, then after at least
 * 3 s starts BaseActivity with main=1 and finishes. Building BaseActivity from that intent shows
 * MainFragment.
 */
package com.norbenia.ahmednageb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as the launcher does: the splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashPlaysWhooThenOpensTheMainScreen() throws Exception {
        // The splash sound's data source lasts 60 s, so its player can play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        long launched = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(splash.get().mediaPlayer.isPlaying());

        Intent next = null;
        // Waits in wall-clock time with Thread.sleep, up to 50 × 100 ms = 5 s, checking after each
        // pause for the started activity.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("BaseActivity not started within 5 s", next);
        // The start must come no sooner than 3000 ms after launch.
        assertTrue(System.currentTimeMillis() - launched >= 3000);
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("main", 0));

        // After pausing, the splash must be finishing.
        splash.pause();
        assertTrue(splash.get().isFinishing());
        // Feeds the started intent to BaseActivity to check that it leads to the main screen.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.fragment_container_base) instanceof MainFragment);
    }
}
