/*
 * Mutable wrapper for a list of audio items; the constructor stores the given list itself rather
 * than a copy.
 */
package app.audio.model;

import app.model.AudioItem;

import java.util.ArrayList;

public class SongListHolder {
    private ArrayList<AudioItem> songs;

    public SongListHolder(ArrayList<AudioItem> songs) { this.songs = songs; }

    public ArrayList<AudioItem> getSongs() { return songs; }

    public void setSongs(ArrayList<AudioItem> songs) { this.songs = songs; }
}
