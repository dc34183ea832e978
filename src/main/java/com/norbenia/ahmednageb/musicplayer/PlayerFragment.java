/*
 * Plays one song in a MediaPlayer and drives a seek bar, elapsed and remaining time labels, and a
 * falling-notes view from it. The song comes from the "songlist" and "pos" extras of the host
 * activity's intent, or later from a pick in device storage. onCreateView loads and starts the
 * song, then wires the buttons and both seek bars to the shared mp field. playCycle keeps the seek
 * bar and labels current by reposting itself on the handler every second while the player plays.
 * The playlist button and any storage-pick result release mp and set it to null, so mp can be null
 * while the screen is still shown.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dyanamitechetan.vusikview.VusikView;

import java.util.ArrayList;

public class PlayerFragment extends Fragment {

    private TextView remainingTimeTvP, elapsedTimeTvP;
    /**
     * Duration in milliseconds of the loaded song; it is both the seek bar maximum and the base
     * for the remaining-time label.
     */
    private int totalTimeP;
    private SeekBar positionSeekBarP , volumebarP;

    /**
     * Repeat-button counter whose parity holds the loop state: odd means looping is off and the
     * next tap turns it on, even means it is on. It starts at 1 and goes back to 1 after a storage
     * pick.
     */
    int repeatState = 1;
    private VusikView musicView;

    private Button playPauseBtnPlayer, stopBtnPlayer, forBtnPlayer, repeatBtnPlayer, getSongBtnPlayer, backBtnPlayer
            , playlistBtnPlayer;

    /**
     * Request code passed with the storage pick; onActivityResult loads the result only when this
     * code comes back.
     */
    static final int RQS_OPEN_AUDIO_MP3 = 1;

    private Uri audioFileUri;
    private MediaPlayer mp;
    private String songTitle = "";
    ArrayList<Song> mySongs;

    private View view;

    private Handler handler;
    /**
     * The tick scheduled by playCycle, kept so that playCycle and onDestroy can remove it from the
     * handler.
     */
    private Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        view = inflater.inflate(R.layout.fragment_player, container, false);

        findview();

        // A Handler built on the main thread posts to that thread's looper, so the ticks from
        // playCycle update views on the UI thread.
        handler = new Handler();

        // The activity must be started with extras holding "songlist"; "pos" falls back to 0 when
        // absent.
        Bundle songBundle = getActivity().getIntent().getExtras();

        mySongs = songBundle.getParcelableArrayList("songlist");
        int position = songBundle.getInt("pos", 0);

        Uri songUri = Uri.parse(mySongs.get(position).getPath());

        // MediaPlayer.create returns an already prepared player, or null if the path cannot be
        // opened; then the screen stays empty and back leads out of it.
        mp = MediaPlayer.create(getContext(), songUri);
        if (mp == null) {
            return view;
        }

        // Playback starts right away, before the listeners below are attached.
        mediarun();

        songTitle = mySongs.get(position).getTitle();

        backBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backSong();
            }
        });

        // The pause icon is shown first because the song is already playing.
        playPauseBtnPlayer.setBackgroundResource(R.drawable.pausebtn);
        playPauseBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                    // Resuming calls playCycle again, because the tick chain stops rescheduling
                    // itself once the player is paused.
                    if(mp != null && mp.isPlaying()) {
                        if(mp != null){
                            mp.pause();
                            musicView.stopNotesFall();
                            playPauseBtnPlayer.setBackgroundResource(R.drawable.playbtn);
                        }
                    } else{
                        if (mp != null) {
                            mp.start();
                            playCycle();
                            musicView.startNotesFall();
                            playPauseBtnPlayer.setBackgroundResource(R.drawable.pausebtn);
                        }
                    }

            }
        });

        stopBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSong();
                musicView.stopNotesFall();
            }
        });

        forBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardSong();
            }
        });

        repeatBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Trace from the start: repeatState is 1 (odd), so a tap turns looping on and
                    // makes it 2. The next tap sees an even value, turns looping off and makes it
                    // 3.
                    if (repeatState % 2 == 0) {
                        mp.setLooping(false);
                        repeatBtnPlayer.setBackgroundResource(R.drawable.repeatofbtn);
                        repeatState++;
                    } else {
                        mp.setLooping(true);
                        repeatBtnPlayer.setBackgroundResource(R.drawable.repeatbtn);
                        repeatState++;

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        playlistBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotolist();
            }
        });

        getSongBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotostorage();
            }
        });

        //show the song title
        LayoutInflater inflater1 = getLayoutInflater();
        View layout = inflater1.inflate(R.layout.toast_layout,
                view.findViewById(R.id.toast_root));
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(songTitle);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

        musicView.start();
        // A volume of 0.5 matches progress 50 on the volume bar's scale, which divides progress by
        // 100.
        mp.seekTo(0);
        mp.setVolume(0.5f, 0.5f);
        totalTimeP = mp.getDuration();
        // The seek bar maximum is in milliseconds, so a progress value can be passed straight to
        // seekTo.
        positionSeekBarP.setMax(totalTimeP);

        // mp is playing here, so playCycle schedules its first label update one second later.
        playCycle();
        // The player from create is already prepared, so this listener is not expected to fire for
        // it; the seek bar max is set above, where the duration is read.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                positionSeekBarP.setMax(p.getDuration());
                p.start();
                playCycle();
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LayoutInflater inflater2 = getLayoutInflater();
                View layout2 = inflater2.inflate(R.layout.toast_layout,
                        view.findViewById(R.id.toast_root));
                TextView text2 = layout2.findViewById(R.id.toast_text);
                text2.setText("Choose another song");

                Toast toast = new Toast(getContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout2);
                toast.show();
            }
        });

        positionSeekBarP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarP, int progress, boolean fromUser) {
                // The fromUser check skips the setProgress calls made by playCycle every second,
                // which would otherwise seek the player to where it already is.
                if(fromUser && mp != null){
                    mp.seekTo(progress);
                    positionSeekBarP.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBarP) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBarP) {

            }
        });

        volumebarP = view.findViewById(R.id.volumeSeekBarP);

        volumebarP.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener(){
                    @Override
                    public void onProgressChanged(SeekBar volumebar, int progress, boolean fromUser) {
                        // Progress is treated as a percentage, for example 75 gives 0.75 on both
                        // channels.
                        float vol = progress / 100.0f;
                        if (mp != null) {
                            mp.setVolume(vol, vol);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar volumebar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar volumebar) {

                    }
                });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (mp != null){

                    try {

                        Message message = new Message();
                        message.what = mp.getCurrentPosition();
                        handler.sendMessage(message);
                        Thread.sleep(1000);

                    } catch (InterruptedException e){

                    }

                }
            }
        });
        return view;

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        if(mp != null){
            mp.release();
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Turns milliseconds into m:ss, for example 125000 gives 2 min 5 s and prints "2:05". Minutes
     * do not wrap into hours, so 3700000 gives "61:40".
     */
    public String createTimeLabel(int time){

        String timeLabel = "";
        int min = time/1000 / 60;
        int sec = time/1000 % 60;

        timeLabel = min+":";
        if(sec < 10) timeLabel +="0";
        timeLabel+= sec;

        return timeLabel;
    }

    public void playCycle(){

        // The seek bar is updated once even when the player is paused, so a call after a new load
        // moves it to the current position.
        positionSeekBarP.setProgress(mp.getCurrentPosition());

        // The chain goes on only while the player plays. After pause, stop or completion the next
        // tick posts nothing, and the play button or a new load starts it again.
        if(mp.isPlaying()){

            // Each pass drops a run still pending and replaces runnable, so only one chain runs and
            // onDestroy removes it.
            handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        if (mp != null) {

                            // Position is read fresh on each tick, so seeks from the seek bar or
                            // the skip buttons show up within a second.
                            int currentPosition = mp.getCurrentPosition();
                            positionSeekBarP.setProgress(currentPosition);

                            String elapsedTime = createTimeLabel(currentPosition);
                            elapsedTimeTvP.setText(elapsedTime);

                            // totalTimeP holds the duration of the song now loaded, from the list
                            // or from a storage pick.
                            String remainingTime = createTimeLabel(totalTimeP - currentPosition);
                            remainingTimeTvP.setText("- " + remainingTime);

                            // Calling playCycle from inside the tick schedules the next tick one
                            // second later, as long as the player is still playing.
                            playCycle();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } catch (IllegalAccessError e){
                        e.getStackTrace();
                    }
                }
            };

            handler.postDelayed(runnable, 1000);
        }

    }

    public void forwardSong(){

        // Offsets of ±5000 ms; the target is not clamped to the track length or to 0, and
        // MediaPlayer handles out-of-range seeks. mp is null after a cancelled pick or the
        // playlist button, and then the skip buttons do nothing.
        if (mp != null) {
            // Example: at 12000 ms a forward tap seeks to 17000 ms and a back tap to 7000 ms.
            mp.seekTo(mp.getCurrentPosition() + 5000);
        }

    }

    public void backSong(){

        if (mp != null) {
            mp.seekTo(mp.getCurrentPosition() - 5000);
        }
    }

    public void stopSong(){

        // Pausing and rewinding rather than stop keeps the player prepared, so the play button
        // starts it again from the beginning.
        if (mp != null) {
            mp.pause();
            mp.seekTo(0);
        }
        // The animation is stopped even when there is no player.
        musicView.stopNotesFall();

    }

    /**
     * Releases the player so audio stops before the screen is left. It then opens BaseActivity
     * with extra "playlist" set to 2, whereas SplashActivity opens it with "main" set to 1.
     */
    public void gotolist(){

        if(mp !=null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        try {

            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.putExtra("playlist", 2);
            startActivity(intent);
            // The transition is set after startActivity, so it applies to this launch.
            getActivity().overridePendingTransition(R.anim.fade2, R.anim.fade2);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the given player and stops the animation; the player can't be used again
     * afterwards.
     */
    private void stopPlaying(MediaPlayer mediaPlayer) {

        mediaPlayer.stop();
        mediaPlayer.release();
        musicView.stopNotesFall();
    }

    /**
     * The picked item returns to onActivityResult under RQS_OPEN_AUDIO_MP3.
     */
    public void gotostorage(){

        Intent getSong = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        // setType alone would clear the Uri above; audio/mpeg is mp3's registered type.
        getSong.setDataAndType(getSong.getData(), "audio/mpeg");
        startActivityForResult(Intent.createChooser(getSong, "Open Audio (mp3) file"),
                RQS_OPEN_AUDIO_MP3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The current player is released on any result, including a cancelled pick, so mp stays
        // null unless a new song loads below.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
            musicView.stopNotesFall();
        }

        if (requestCode == RQS_OPEN_AUDIO_MP3 && data != null && data.getData() != null){
            audioFileUri = data.getData();

            // create returns null for an unreadable URI; then nothing plays.
            mp = MediaPlayer.create(getActivity(),audioFileUri);
            if (mp == null) {
                return;
            }

            // The same setup as onCreateView is used: start at 0, half volume, and the duration
            // recorded for the labels.
            mp.seekTo(0);
            mp.setVolume(0.5f, 0.5f);
            totalTimeP = mp.getDuration();

            mediarun();
            musicView.start();

            // A newly picked song starts without looping, and repeatState goes back to 1 so the
            // next repeat tap turns looping on.
            mp.setLooping(false);
            repeatBtnPlayer.setBackgroundResource(R.drawable.repeatofbtn);
            repeatState = 1;

            positionSeekBarP.setMax(mp.getDuration());

            // playCycle removes any tick still pending from the old player before it schedules one
            // for the new player.
            playCycle();

        }

    }

    /**
     * mp must be non-null and prepared, as a player returned by MediaPlayer.create is.
     */
    public void mediarun(){
        mp.start();
    }

    /**
     * Must run after view is inflated, since every lookup goes through it; the volume bar is
     * looked up separately in onCreateView.
     */
    private void findview(){

        backBtnPlayer = view.findViewById(R.id.back_btn_player);
        playPauseBtnPlayer = view.findViewById(R.id.play_bause_btn_player);
        stopBtnPlayer = view.findViewById(R.id.stop_btn_player);
        forBtnPlayer = view.findViewById(R.id.for_btn_player);
        repeatBtnPlayer = view.findViewById(R.id.repeat_btn_player);
        playlistBtnPlayer = view.findViewById(R.id.playlist_btn_player);
        getSongBtnPlayer = view.findViewById(R.id.get_song_btn_player);
        elapsedTimeTvP = view.findViewById(R.id.elapsedTimeTvP);
        remainingTimeTvP = view.findViewById(R.id.remainingTimeTvP);
        positionSeekBarP = view.findViewById(R.id.possitionSeekBarP);
        musicView = view.findViewById(R.id.MV);

    }

}
