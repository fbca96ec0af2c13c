/*
 * Mutable pair of an audio item and an integer request code; the selection screen stores one while
 * the user is in write settings and reads both back afterwards.
 */
package app.audio.model;

import app.model.AudioItem;

public class PendingSongRequest {
    public AudioItem song;
    public int requestCode;

    public PendingSongRequest(AudioItem song, int requestCode) {
        this.song = song;
        this.requestCode = requestCode;
    }

    public AudioItem getSong() { return song; }
    public int getRequestCode() { return requestCode; }

    public void setSong(AudioItem song) { this.song = song; }
    public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
}
