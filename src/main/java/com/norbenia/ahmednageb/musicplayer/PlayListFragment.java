/*
 * Lists the audio files on shared storage and opens the player screen for the one tapped. On
 * creation it reads every MediaStore audio row into a list of Song built from title, artist and
 * file path, but only when storage permission is already granted. Otherwise it just asks for
 * permission, and the list stays empty for this creation. A tap sends the position and the whole
 * list to BaseActivity with the player extra.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PlayListFragment extends Fragment {
    private ListView listView;
    private Animation anim;
    /**
     * Application context, used for the content resolver and the toasts.
     */
    private Context context;
    private ContentResolver contentResolver;
    private Uri urisongs;
    private Cursor cursor;
    private Song song;
    private String nameSong, nameArtist, path;
    private ArrayList<Song> arrayListSongs;
    private SongsAdapter songsAdapter;
    /**
     * Request code passed with the permission request.
     */
    public static final int RequestPermission=99;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container, false);
        listView = view.findViewById(R.id.lvPlaylist);
        context=getActivity().getApplicationContext();
        arrayListSongs=new ArrayList<>();
        // Runs before the adapter is built, so when permission is granted arrayListSongs is
        // already filled and the list shows the songs without a change notification.
        permissionToGetMp3();
        songsAdapter = new SongsAdapter(getContext(), R.layout.playlist_item, arrayListSongs);
        listView.setAdapter(songsAdapter);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                  song=arrayListSongs.get(position);
                  Intent intent=new Intent(getActivity(),BaseActivity.class);
                        // The receiver gets the tapped index and the full list; "player" 3 makes
                        // BaseActivity add PlayerFragment, since "main" and "playlist" are absent
                        // and read as 0.
                        intent.putExtra("pos",position)
                         .putExtra("songlist",arrayListSongs);
                  intent.putExtra("player",3);
                  startActivity(intent);
                  getActivity().overridePendingTransition(R.anim.slide,R.anim.slide);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }});
        return view;
    }


    private void permissionToGetMp3() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermission);
        } else {
            getmp3();
        }
    }

    private void getmp3()
    {
        contentResolver=context.getContentResolver();
        urisongs= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Null projection, selection and sort order ask for all columns of all rows in the
        // provider's default order.
        cursor=contentResolver.query(urisongs,null,null,null,null);
        // A null cursor means the query itself failed; a cursor with no first row means no audio
        // was found, and that cursor is closed.
        if(cursor==null){
            Toast.makeText(context, "something wrong", Toast.LENGTH_SHORT).show();
        }else if(!cursor.moveToFirst()){
            Toast.makeText(context, "No music found", Toast.LENGTH_SHORT).show();
            cursor.close();
        }else {
            // Column indices are looked up once; DATA holds the file path stored in each Song.
            int indexSongTitle=cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int indexSongArtist=cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int indexSongData=cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            // do-while, because moveToFirst already placed the cursor on the first row; one Song
            // is added per row until moveToNext runs out.
            do{
                nameSong=cursor.getString(indexSongTitle);
                nameArtist=cursor.getString(indexSongArtist);
                path=cursor.getString(indexSongData);
                song=new Song(nameSong,nameArtist,path);
                arrayListSongs.add(song);
            }
            while (cursor.moveToNext());
            cursor.close();

        }
    }
}
