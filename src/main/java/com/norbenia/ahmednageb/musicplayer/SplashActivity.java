/*
 * Shows an animated intro screen with a short sound, then opens BaseActivity with extra "main" set
 * to 1 after about three seconds. onCreate loads fade and slide animations, starts the raw sound
 * and starts a background thread. That thread sleeps 3000 ms and then launches BaseActivity unless
 * the splash is already finishing. onPause finishes the activity, so leaving the splash, or
 * BaseActivity coming to the front, ends it, and onDestroy releases the sound player.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity  {

    TextView textintro;
    ImageView ImageviewIntro;
    RelativeLayout relativeLayout;

    Animation anim ,slid;


    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);



        textintro = findViewById(R.id.textinto) ;

        ImageviewIntro = findViewById(R.id.imageViewIntro) ;

        relativeLayout = findViewById(R.id.relative) ;

        anim = AnimationUtils.loadAnimation( this,R.anim.fade);

        slid = AnimationUtils.loadAnimation( this,R.anim.slide);

        // The intro player is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.whoo);

        mediaPlayer.start();

        textintro.setAnimation(anim);
        // setAnimation replaces any animation set before, so the text view ends up with the slide
        // animation rather than the fade.
        textintro.setAnimation(slid);

        ImageviewIntro.setAnimation(anim);

        relativeLayout.setAnimation(anim);


        // The three-second wait runs off the UI thread so the animations and sound keep going
        // while it counts down.
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    // finally opens BaseActivity even if the sleep is interrupted, unless the user
                    // has left and onPause finished the splash.
                    sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
                    intent.putExtra("main", 1);
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                }
            }
        };
        thread.start();
    }
    /**
     * onPause also runs when BaseActivity covers the splash, so finishing here takes the splash
     * off the back stack and back from BaseActivity does not return to it.
     */
    protected void onPause() {

        super.onPause();
        finish();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
