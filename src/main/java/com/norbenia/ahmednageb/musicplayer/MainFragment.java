/*
 * A single-song player screen: the user picks an mp3 through a chooser, and the result creates a
 * MediaPlayer that the buttons and bars then drive. Most controls go through mediarun, which
 * starts or resumes playback and kicks off playCycle. playCycle is a handler chain that moves the
 * position bar and rewrites the elapsed and remaining labels once a second until the song stops
 * playing. The player field is shared by all these paths and set to null after each release in
 * stop, playlist and a new pick, so callers check it or catch what follows. Opening the playlist
 * releases the song and launches BaseActivity with the playlist extra.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dyanamitechetan.vusikview.VusikView;

public class MainFragment extends Fragment {
    private Button backBtn;
    private Button playPauseBtn;
    private Button stopBtn;
    private Button forBtn;
    private Button repeatBtn;
    private Button playListBtn;
    private Button getSongNetBtn; //link
    private Button getSongBtn;  // Read from storage
    private SeekBar volumeBar ;
    private SeekBar positionSeekBar ;
    private View view;
    /**
     * Request code for the file chooser; onActivityResult acts only on results carrying it.
     */
    static final int RQS_OPEN_AUDIO_MP3 = 1;
    private TextView elapsedTimeTv;
    private TextView remainingTimeTv;
    private VusikView musicView;
    Animation    anim;
    Uri audioFileUri;
    /**
     * Null until a song is picked, and set back to null after a release on stop, on opening the
     * playlist, on a new pick or when create fails.
     */
    MediaPlayer mmediaPlayer;
    /**
     * The pending step of the playCycle chain, kept so the next call and onDestroy can cancel it.
     */
    Runnable runnable;
    Handler handler;
    /**
     * Parity drives the repeat button: odd means the next tap turns looping on, even means it
     * turns looping off. It is reset to 1 when a new song loads.
     */
    int repeatState=1;
    /**
     * Song length in milliseconds, used to derive the remaining-time label.
     */
    private int totalTime;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 101;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // findview must run before onclickmethod, which sets listeners on the views it looks up.
        findview();
        // Created on the main thread, so runnables posted by playCycle run there and may touch the
        // views.
        handler = new Handler();
        playPauseBtn.setBackgroundResource(R.drawable.pausebtn);
        onclickmethod();
        // Position reporting thread; created but never started
        new Thread( new Runnable() {
            @Override
            public void run() {

                while (mmediaPlayer != null) {
                    try {
                        Message msg = new Message();
                        msg.what = mmediaPlayer.getCurrentPosition();
                        handler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        // Storage permission is asked for at run time only from API 23; older versions grant it at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION);
            }
        }
        return view;
    }

    private void onclickmethod() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backSong();
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSong();
            }
        });
        forBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardSong();
            }
        });
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With repeatState 1 (odd), a tap turns looping on, shows the repeat icon and
                    // makes it 2; the next tap sees 2 (even), turns looping off and makes it 3.
                    // With no song loaded, setLooping throws before the increment, so the state
                    // stays as it was.
                    if(repeatState%2==0){
                        mmediaPlayer.setLooping(false);
                        repeatBtn.setBackgroundResource(R.drawable.repeatofbtn);
                        repeatState++;
                    }
                    else {
                        mmediaPlayer.setLooping(true);
                        repeatBtn.setBackgroundResource(R.drawable.repeatbtn);
                        repeatState++;

                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        playListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotolist();
            }
        });
        getSongNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url="https://www.dndnha.com/";
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        getSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotostorage();
            }
        });
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by playCycle has fromUser false, so it does
                // not seek back into the player. With no song loaded a drag only moves the bar.
                if(fromUser && mmediaPlayer != null)
                {
                    mmediaPlayer.seekTo(progress);
                    positionSeekBar.setProgress(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to the player's 0 to 1 gain: progress 50 gives 0.5f on both
                // channels, so with a bar max of 100 the top of the bar is full volume.
                float volume=progress/100.0f;
                try{

                    // Moving the volume bar also starts or resumes playback through mediarun; with
                    // no song loaded both calls throw and the catch blocks only print the traces.
                    mediarun();
                    mmediaPlayer.setVolume(volume,volume);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // isPlaying picks the branch: while playing, a tap pauses and halts the
                    // falling notes; otherwise it starts playback and restarts the one-second
                    // position updates.
                    if(mmediaPlayer.isPlaying())
                    {
                        //try to pause
                        if(mmediaPlayer != null) {
                            mmediaPlayer.pause();
                            playPauseBtn.setBackgroundResource(R.drawable.playbtn);
                            musicView.stopNotesFall();
                        }
                    }
                    else {
                        //try to play
                        if(mmediaPlayer != null) {
                            mmediaPlayer.start();
                            // Restarts the chain, which stopped rescheduling itself while the song
                            // was paused.
                            playCycle();
                            musicView.start();
                            playPauseBtn.setBackgroundResource(R.drawable.pausebtn);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "PERMISSION GRANTED", Toast.LENGTH_SHORT).show();
            } else if (grantResults.length > 0) {
                // A denial asks again at once, so the dialog reappears until granted or the system
                // suppresses it. Empty results mean the request was interrupted, or another one is
                // still open, and asking again would only be answered empty once more.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION);
            }
        }
    }
    /**
     * Formats milliseconds as minutes and zero-padded seconds: 125000 gives min 2 and sec 5, so
     * "2:05", and 59999 gives "0:59". Minutes are not wrapped into hours, so 3725000 gives
     * "62:05".
     */
    public String createTimeLabel(int time)
    {
        String timeLabel="";
        int min=time/1000/60;
        int sec=time/1000%60;
        timeLabel=min+":";
        if(sec<10)
        {
            timeLabel+="0";
        }
        timeLabel+=sec;
        return timeLabel;
    }
    public void gotostorage(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // setType alone would clear the Uri above; audio/mpeg is mp3's registered type.
        intent.setDataAndType(intent.getData(), "audio/mpeg"); //content type.
        startActivityForResult(
                Intent.createChooser(
                        intent,
                        "Open Audio (mp3) file"),
                RQS_OPEN_AUDIO_MP3);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any current song is stopped and released before the result is read, so a cancelled pick,
        // which carries no data, leaves no song loaded.
        if(requestCode == RQS_OPEN_AUDIO_MP3) {
            if (mmediaPlayer != null) {
                mmediaPlayer.stop();
                mmediaPlayer.release();
                mmediaPlayer = null;
            }
            if(data != null && data.getData() !=null) {
                audioFileUri = data.getData();
                // MediaPlayer.create returns null when the Uri cannot be opened; then nothing plays.
                mmediaPlayer = MediaPlayer.create(getActivity(), audioFileUri);
                if (mmediaPlayer == null) {
                    return;
                }
                // Each new song starts at position 0 with half volume, no looping and repeat back
                // in its odd state, whatever the previous song had.
                mmediaPlayer.seekTo(0);
                mmediaPlayer.setVolume(0.5f,0.5f);
                totalTime=mmediaPlayer.getDuration();
                mediarun();
                musicView.start();
                mmediaPlayer.setLooping(false);
                repeatBtn.setBackgroundResource(R.drawable.repeatofbtn);
                repeatState=1;
                // The bar's range is the duration in milliseconds, the same unit as seekTo and
                // getCurrentPosition, so progress maps straight to a position.
                positionSeekBar.setMax(mmediaPlayer.getDuration());
                // Calling it again after mediarun leaves one chain, because playCycle first
                // cancels the pending step.
                playCycle();

            }}
    }
    /**
     * Starts or resumes the current song and brings the play icon, position chain and notes into
     * the playing state. With no player, start throws and the catch leaves the views untouched.
     */
    public void mediarun()
    {
        try {
            mmediaPlayer.start();
            // Volume and skip taps resume a paused song too, so the icon, notes and bar follow;
            // the notes fall on from where they stand instead of going back to the top.
            playCycle();
            musicView.startNotesFall();
            playPauseBtn.setBackgroundResource(R.drawable.pausebtn);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }
    /**
     * Sets the bar to the current position, then, only while playing, schedules a step one second
     * later that refreshes the bar and both labels and calls playCycle again. The chain ends at
     * the first call that finds the song paused, stopped or ended, and a step that finds the
     * player null does nothing. Example: at 65000 of 200000 ms the labels read "1:05" and "-
     * 2:15".
     */
    public void playCycle()
    {
        positionSeekBar.setProgress(mmediaPlayer.getCurrentPosition());
        if(mmediaPlayer.isPlaying()) {
            // Drops a run still pending from an earlier call, so only one chain updates the bar.
            handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (mmediaPlayer != null) {
                        int current_position = mmediaPlayer.getCurrentPosition();
                        positionSeekBar.setProgress(current_position);
                        String elapsTime=createTimeLabel(current_position);
                        elapsedTimeTv.setText(elapsTime);
                        String remainingTime=createTimeLabel(totalTime-current_position);
                        remainingTimeTv.setText("- " + remainingTime);
                        playCycle();
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }
    /**
     * Resumes playback, then jumps 5000 ms past the current position: at 30000 it seeks to 35000.
     * Exceptions, such as having no song loaded, are caught and printed.
     */
    public void forwardSong(){
        try {
            mediarun();
            mmediaPlayer.seekTo(mmediaPlayer.getCurrentPosition() + 5000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Resumes playback, then moves 5000 ms back from the current position: at 30000 it seeks to
     * 25000.
     */
    public void backSong()
    {
        try {
        mediarun();
        mmediaPlayer.seekTo(mmediaPlayer.getCurrentPosition() - 5000);
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }
    public void stopSong()
    {
        try {
            stopPlaying();
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }
    /**
     * Calls mediarun first, then stops, releases and nulls the player and halts the notes; after
     * this, play, skip and volume find no player until a new file is picked.
     */
    private void stopPlaying()
    {
        mediarun();
        if (mmediaPlayer != null) {
            mmediaPlayer.stop();
            mmediaPlayer.release();
            mmediaPlayer = null;
            musicView.stopNotesFall();
        }
    }
    /**
     * The song is released before leaving, as the intent carries only the playlist extra and no
     * player; the value 2 makes BaseActivity add PlayListFragment.
     */
    public void gotolist()
    {
        if (mmediaPlayer != null) {
            mmediaPlayer.stop();
            mmediaPlayer.release();
            mmediaPlayer = null;
        }
            try {
                Intent intent=new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("playlist",2);
                startActivity(intent);
                // Called after startActivity, so the fade applies to this launch.
                getActivity().overridePendingTransition(R.anim.fade2,R.anim.fade2);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
    }


    private void findview()
    {
        backBtn = view.findViewById(R.id.back_btn);
        playPauseBtn = view.findViewById(R.id.play_pause_btn);
        stopBtn = view.findViewById(R.id.stop_btn);
        forBtn = view.findViewById(R.id.for_btn);
        repeatBtn = view.findViewById(R.id.repeat_btn);
        playListBtn = view.findViewById(R.id.playlist_btn);
        getSongNetBtn = view.findViewById(R.id.get_song_net_btn);
        getSongBtn = view.findViewById(R.id.get_song_btn);
        volumeBar =  view.findViewById(R.id.volumeSeekBar);
        musicView = view.findViewById(R.id.MV);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide);
        elapsedTimeTv = view.findViewById(R.id.elapsedTimeTv);
        remainingTimeTv = view.findViewById(R.id.remainingTimeTv);
        positionSeekBar = view.findViewById(R.id.possitionSeekBar);


    }

    /**
     * Releases the player and cancels the pending position step only if a song is loaded; with no
     * player, a pending step finds it null and does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mmediaPlayer != null) {
            mmediaPlayer.release();
            handler.removeCallbacks(runnable);
        }
    }
}
