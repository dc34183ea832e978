package com.norbenia.ahmednageb.musicplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One song of the device's media store: its title, artist and file path. PlayListFragment puts a
 * list of them in an intent extra, and PlayerFragment reads it back with getParcelableArrayList.
 */
public class Song implements Parcelable, Serializable {
    private final String title;
    private final String artist;
    private final String path;

    public Song(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order title, artist, path must match the read order in createFromParcel;
        // swapping either side swaps the fields once a song crosses an intent.
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads come back in the order
            // writeToParcel wrote them.
            return new Song(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
