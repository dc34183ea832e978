/*
 * Robolectric tests of which fragment BaseActivity puts in its container for each launch extra.
 * The extras main=1, playlist=2 and player=3 with a song list each select their own screen. No
 * extra, or a main extra with the wrong value, leaves the container empty, and recreating the
 * activity still leaves just one fragment.
 */
package com.norbenia.ahmednageb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Builds the activity for the intent, runs it through setup, and returns whatever fragment
     * sits in fragment_container_base, or null if there is none.
     */
    private Fragment shown(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_base);
    }

    @Test
    public void eachExtraShowsItsScreenAndNoneShowsNothing() {
        // Every data source reports a 60 s length, so the player screen can open its song.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent base = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(new Song("Title", "Artist", "/music/a.mp3"));

        assertTrue(shown(new Intent(base).putExtra("main", 1)) instanceof MainFragment);
        assertTrue(shown(new Intent(base).putExtra("playlist", 2)) instanceof PlayListFragment);
        // The player screen also needs the songlist extra beside player=3.
        assertTrue(shown(new Intent(base).putExtra("player", 3).putExtra("songlist", songs)) instanceof PlayerFragment);
        assertNull(shown(base));
        // The main extra only selects a screen with value 1; with 2 the container stays empty.
        assertNull(shown(new Intent(base).putExtra("main", 2)));
    }

    @Test
    public void recreationKeepsOneScreen() {
        Intent main = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("main", 1);
        // recreate destroys the activity and builds it again from saved state. Exactly one
        // fragment means the restored MainFragment was not joined by a second one.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, main).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
