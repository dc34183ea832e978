package com.norbenia.ahmednageb.musicplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // A recreated activity gets its fragment back from the saved state, so none is added again.
        if (savedInstanceState != null) {
            return;
        }

        // Checked in order main, playlist, player; the first extra with its expected value (1, 2,
        // 3) wins, and if none matches the container stays empty.
        int main_content =getIntent().getIntExtra("main",0);
        if(main_content==1)
        {
            // Uses add rather than replace; the container is empty on a first start.
            General.fragmentManageradd(new MainFragment(),getSupportFragmentManager(),R.id.fragment_container_base);

        }
        else {
            int play_Content = getIntent().getIntExtra("playlist",0);
            if(play_Content==2) {
                General.fragmentManageradd(new PlayListFragment(), getSupportFragmentManager(), R.id.fragment_container_base);
            }
            else {
                int player_Content = getIntent().getIntExtra("player",0);
                if(player_Content==3) {
                    General.fragmentManageradd(new PlayerFragment(), getSupportFragmentManager(), R.id.fragment_container_base);
                }
            }
        }
    }
}
