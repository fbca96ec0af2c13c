/*
 * Mutable wrapper for one audio item, posted as a sticky event for the next screen.
 */
package app.audio.model;

import app.model.AudioItem;

public class SongHolder {
    private AudioItem song;

    public SongHolder(AudioItem song) { this.song = song; }

    public AudioItem getSong() { return song; }

    public void setSong(AudioItem song) { this.song = song; }
}
