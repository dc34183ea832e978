/*
 * Shows each Song in the list as a row holding its title and artist. getView inflates
 * playlist_item anew on every call and fills its two text views from the Song at that position,
 * which it gets through getItem.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SongsAdapter extends ArrayAdapter<Song> {
    public SongsAdapter(Context context, int layoutId, List<Song> data) {
        super(context, layoutId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows always come from playlist_item, whatever layout id the constructor passed to
        // ArrayAdapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, null);

        TextView title = view.findViewById(R.id.tv_title_item);
        TextView artist = view.findViewById(R.id.tv_artist_item);

        Song currentSong = getItem(position);

        title.setText(currentSong.getTitle());
        artist.setText(currentSong.getArtist());

        return view;
    }
}
