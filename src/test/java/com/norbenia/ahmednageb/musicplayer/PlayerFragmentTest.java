/*
 * Robolectric tests of the player screen, opened as a playlist tap on the second of two songs
 * would open it. The durations differ by data source: the second song lasts 150 s, a song picked
 * from the store lasts 60 s, and any other lasts 90 s. The create listener keeps mp on the newest
 * player, so assertions follow a player swap after a pick. The tests cover playback and labels,
 * the shared control checks, a cancelled pick, the end of the song, picking a new song, songs that
 * fail to open, and the playlist button.
 */
package com.norbenia.ahmednageb.musicplayer;

import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.checkControls;
import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.drag;
import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.idle;
import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.pickSong;
import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.tap;
import static com.norbenia.ahmednageb.musicplayer.MainFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** The player as BaseActivity shows it for the playlist's tap on its second row. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    /**
     * The Uri delivered by the chooser in the pick tests.
     */
    private static final String PICKED = "content://media/external/audio/media/9";
    private BaseActivity activity;
    private MediaPlayer mp;

    @Before
    public void openSecondSong() {
        // Data sources are compared by equality, so these keys match the players the screen opens
        // for the same path and Uri.
        DataSource second = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("/music/second.mp3"));
        DataSource picked = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(PICKED));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ds.equals(second) ? 150000 : ds.equals(picked) ? 60000 : 90000, 0));
        // Frames take no time, so the player's clock reads whole seconds.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Runs for each new player. mp always ends up holding the latest one, with Android's state
        // rules emulated.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            mp = player;
            shadow.setInvalidStateBehavior(EMULATE);
        });

        ArrayList<Song> songs = new ArrayList<>();
        songs.add(new Song("First Song", "Singer A", "/music/first.mp3"));
        songs.add(new Song("Second Song", "Singer B", "/music/second.mp3"));
        // pos 1 selects "Second Song", which lasts 150000 ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra("pos", 1).putExtra("songlist", songs).putExtra("player", 3);
        activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private SeekBar positionBar() {
        return activity.findViewById(R.id.possitionSeekBarP);
    }

    /**
     * The toast has a custom layout, so the text is read from its toast_text view.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void playsTheTappedSongAndFollowsIt() {
        assertTrue(mp.isPlaying());
        assertEquals(150000, mp.getDuration());
        // The opened song's title is shown in a toast.
        assertEquals("Second Song", toastText());
        assertEquals(150000, positionBar().getMax());

        shadowOf((View) activity.findViewById(R.id.MV)).clearWasInvalidated();
        idle(1000);
        assertEquals("0:01", text(activity, R.id.elapsedTimeTvP));
        // Remaining is 150000 − 1000 = 149000 ms, that is 2 min 29 s.
        assertEquals("- 2:29", text(activity, R.id.remainingTimeTvP));
        assertEquals(1000, positionBar().getProgress());
        assertTrue("notes fall", shadowOf((View) activity.findViewById(R.id.MV)).wasInvalidated());
    }

    @Test
    public void controlsDriveThePlayer() {
        checkControls(activity, mp, R.id.play_bause_btn_player, R.id.for_btn_player, R.id.back_btn_player,
                R.id.repeat_btn_player, R.id.volumeSeekBarP, R.id.possitionSeekBarP);
        // Stop halts the player without releasing it. Play afterwards starts again from position
        // 0.
        tap(activity, R.id.stop_btn_player);
        assertFalse(mp.isPlaying());
        tap(activity, R.id.play_bause_btn_player);
        assertTrue(mp.isPlaying());
        assertEquals(0, mp.getCurrentPosition());
    }

    @Test
    public void controlsAfterACancelledPickDoNoHarm() {
        tap(activity, R.id.get_song_btn_player);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick returns RESULT_CANCELED with no data. The controls tapped next must
        // still do no harm.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        for (int id : new int[] {R.id.for_btn_player, R.id.back_btn_player, R.id.stop_btn_player}) {
            tap(activity, id);
        }
        ((SeekBar) activity.findViewById(R.id.volumeSeekBarP)).setProgress(30);
        drag(positionBar(), 1000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void endOfSongAsksForAnother() {
        // 151000 ms passes the 150000 ms song, so its completion has fired by now.
        idle(151000);
        assertEquals("Choose another song", toastText());
    }

    @Test
    public void pickedSongPlaysWithItsOwnDuration() {
        // Keeps the listed song's player; mp moves to the new one once the pick opens it.
        MediaPlayer listed = mp;
        pickSong(activity, R.id.get_song_btn_player, Uri.parse(PICKED));

        // The old player must be released before the picked song plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(listed).getState());
        assertTrue(mp.isPlaying());
        assertEquals(60000, positionBar().getMax());
        idle(1000);
        // The picked song lasts 60000 ms, so after 1000 ms it shows "- 0:59".
        assertEquals("- 0:59", text(activity, R.id.remainingTimeTvP));
    }

    @Test
    public void unopenableSongsLeaveNoPlayer() {
        Uri broken = Uri.parse("content://media/external/audio/media/8");
        // Both a picked Uri and a listed path throw on opening. Each case passes if the screen
        // survives without throwing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, broken), new IOException());
        pickSong(activity, R.id.get_song_btn_player, broken);
        assertFalse(activity.isFinishing());

        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse("/music/first.mp3")), new IOException());
        // Opens the same intent at pos 0, whose first song now fails to open, and runs setup.
        Robolectric.buildActivity(BaseActivity.class, new Intent(activity.getIntent()).putExtra("pos", 0)).setup();
    }

    @Test
    public void playlistButtonReleasesThePlayerAndOpensThePlaylist() {
        tap(activity, R.id.playlist_btn_player);
        // The button must release the player, putting it in END, then start the playlist screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("playlist", 0));
    }
}
