/*
 * Robolectric tests of the main screen. After a song is picked through the system chooser, they
 * check its player, its controls, the time labels, the permission request and the buttons that
 * leave the screen. The static helpers for tapping, dragging, idling, picking and checking
 * controls are shared with PlayerFragmentTest. Players emulate Android's state rules and every
 * song lasts 200 s.
 */
package com.norbenia.ahmednageb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

/** The main screen as BaseActivity shows it for the extra main=1. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    private MainFragment fragment;

    @Before
    public void startMainScreen() {
        // Every data source lasts 200000 ms. The label and bar checks below derive from this.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // A call in a state Android forbids fails as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        // Frames take no time, so the player's clock reads whole seconds.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("main", 1);
        controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        activity = controller.get();
        // The main screen is the fragment in the base container, as BaseActivityTest checks for
        // main=1.
        fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_base);
    }

    /**
     * Clicks the view, then runs the tasks already due on the main looper without moving the
     * clock.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the view's background was created from, so icon swaps can be
     * compared with R.drawable ids.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Calls SeekBar's hidden setProgressInternal with fromUser true and no animation, so the
     * change listener sees a user drag. Plain setProgress reports fromUser false.
     */
    static void drag(SeekBar bar, int progress) {
        ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal",
                from(int.class, progress), from(boolean.class, true), from(boolean.class, false));
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then. With 0, it only
     * runs what is already due.
     */
    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pause and resume, forward and back 5 s, repeat on and off, volume and a drag of the bar. */
    static void checkControls(Activity activity, MediaPlayer mp, int playPause, int forward, int back, int repeat,
            int volume, int position) {
        // Ten seconds of play put the player at 10000 ms. That is the base for the 5 s jumps:
        // forward gives 15000, and back returns to 10000.
        idle(10000);
        tap(activity, playPause);
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.playbtn, background(activity, playPause));
        tap(activity, playPause);
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.pausebtn, background(activity, playPause));

        tap(activity, forward);
        assertEquals(15000, mp.getCurrentPosition());
        tap(activity, back);
        assertEquals(10000, mp.getCurrentPosition());

        tap(activity, repeat);
        assertTrue(mp.isLooping());
        assertEquals(R.drawable.repeatbtn, background(activity, repeat));
        tap(activity, repeat);
        assertFalse(mp.isLooping());
        assertEquals(R.drawable.repeatofbtn, background(activity, repeat));

        ((SeekBar) activity.findViewById(volume)).setProgress(80);
        assertEquals(0.8f, shadowOf(mp).getLeftVolume(), 0.0001f);

        // Drags to 100000 ms. This is within the 200000 ms and 150000 ms songs that the two test
        // classes use.
        drag(activity.findViewById(position), 100000);
        idle(0);
        assertEquals(100000, mp.getCurrentPosition());
    }

    /** Checks the picker's intent keeps the media store's Uri beside an mp3 type. */
    static void pickSong(Activity activity, int button, Uri song) {
        tap(activity, button);
        // The button must start a chooser for a result. Its wrapped pick intent sits in
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("audio/mpeg", pick.getType());
        // Delivers RESULT_OK with the song's Uri as data, as a picker does after a choice.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));
    }

    private void pickSong() {
        pickSong(activity, R.id.get_song_btn, Uri.parse("content://media/external/audio/media/7"));
    }

    @Test
    public void pickedSongPlaysAndTheLabelsTick() {
        pickSong();
        ShadowMediaPlayer player = shadowOf(fragment.mmediaPlayer);
        assertTrue(fragment.mmediaPlayer.isPlaying());
        // A fresh player starts at half volume.
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        // The position bar's maximum equals the song's 200000 ms duration.
        assertEquals(200000, ((SeekBar) activity.findViewById(R.id.possitionSeekBar)).getMax());

        // Clears the flag, so the check below sees only redraws made during the next second.
        shadowOf((View) activity.findViewById(R.id.MV)).clearWasInvalidated();
        idle(1000);
        assertEquals("0:01", text(activity, R.id.elapsedTimeTv));
        // After 1000 ms, elapsed reads "0:01". Remaining is 200000 − 1000 = 199000 ms, that is 3
        // min 19 s, shown with a leading "- ".
        assertEquals("- 3:19", text(activity, R.id.remainingTimeTv));
        assertEquals(1000, ((SeekBar) activity.findViewById(R.id.possitionSeekBar)).getProgress());
        assertTrue("notes fall", shadowOf((View) activity.findViewById(R.id.MV)).wasInvalidated());
    }

    @Test
    public void controlsDriveThePlayer() {
        pickSong();
        MediaPlayer mp = fragment.mmediaPlayer;
        checkControls(activity, mp, R.id.play_pause_btn, R.id.for_btn, R.id.back_btn, R.id.repeat_btn,
                R.id.volumeSeekBar, R.id.possitionSeekBar);

        // Stop must release the player, which puts it in END, and drop the fragment's reference to
        // it.
        tap(activity, R.id.stop_btn);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertNull(fragment.mmediaPlayer);
    }

    @Test
    public void tapsWithNoSongDoNoHarm() {
        // Nothing is picked yet, so every control acts with no player. The test checks only that
        // nothing finishes the activity and that the play button keeps its pause icon.
        for (int id : new int[] {R.id.play_pause_btn, R.id.stop_btn, R.id.for_btn, R.id.back_btn, R.id.repeat_btn}) {
            tap(activity, id);
        }
        ((SeekBar) activity.findViewById(R.id.volumeSeekBar)).setProgress(30);
        drag(activity.findViewById(R.id.possitionSeekBar), 1000);
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.pausebtn, background(activity, R.id.play_pause_btn));
    }

    @Test
    public void unopenableSongLeavesNoPlayer() {
        Uri song = Uri.parse("content://media/external/audio/media/8");
        // Makes opening this Uri throw IOException, so the fragment must end up holding no player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, song), new IOException());
        pickSong(activity, R.id.get_song_btn, song);
        assertNull(fragment.mmediaPlayer);
    }

    @Test
    public void quickPauseAndPlayLeaveOneUpdateChain() {
        pickSong();
        tap(activity, R.id.play_pause_btn);
        tap(activity, R.id.play_pause_btn);
        // Pause then play, twice in a row, then the activity is torn down, which releases the
        // player.
        controller.pause().stop().destroy();
        // A second chain left pending would now read the released player, which throws.
        idle(1000);
    }

    @Test
    public void netButtonOpensTheSongSite() {
        // ACTION_VIEW with the site's Uri must be started.
        tap(activity, R.id.get_song_net_btn);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.dndnha.com/"), view.getData());
    }

    /** Answers the last permission request as Android does, through the activity. */
    private void answer(int result) {
        // The storage permission is the one the main screen asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // Calls Activity's hidden dispatchRequestPermissionsResult with the names and results
        // extras, the path a real answer takes to onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                from(int.class, asked.requestCode), from(Intent.class, data));
    }

    @Test
    public void storagePermissionGrantedToastsAndDenialAsksAgain() {
        // The screen asked for storage permission during setup; first keeps that request.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(PackageManager.PERMISSION_DENIED);
        // A denial must be followed by a new request, so another request object is recorded.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("PERMISSION GRANTED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistButtonReleasesThePlayerAndOpensThePlaylist() {
        pickSong();
        MediaPlayer mp = fragment.mmediaPlayer;
        tap(activity, R.id.playlist_btn);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        // playlist=2 is the extra BaseActivity maps to the playlist screen.
        assertEquals(2, next.getIntExtra("playlist", 0));
    }

    @Test
    public void timeLabelPadsSecondsAndKeepsMinutesPast60() {
        // 75000 ms is 1 min 15 s. 5000 ms pads its seconds to "0:05". 3725000 ms is 3725 s, which
        // is 62 min 5 s, with no hours field.
        assertEquals("1:15", fragment.createTimeLabel(75000));
        assertEquals("0:05", fragment.createTimeLabel(5000));
        assertEquals("62:05", fragment.createTimeLabel(3725000));
    }
}
