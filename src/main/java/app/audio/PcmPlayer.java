/*
 * Plays 16-bit PCM samples from a ShortBuffer through a streaming AudioTrack. play() starts a
 * writer thread that copies fixed-size chunks from frame frameOffset up to frame markerPosition
 * into the track. A notification marker near that end frame calls stop() and then the listener.
 * seekTo stops playback, recomputes the start frame and the marker, and resumes if it was playing.
 * The running flag is the only signal the calling thread uses to end the writer's loop.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.audio.wave.PcmAudio;

import java.nio.ShortBuffer;

public class PcmPlayer {

    public interface CompletionListener {
        void onFinished();
    }

    private boolean running;
    /**
     * Start frame, counted per channel, not per sample; seekTo sets it and getPosition adds it to
     * the track's head position.
     */
    private int frameOffset; 	//if starts from non-zero point
    private int channels;
    private int sampleRate;
    /**
     * Frame at which playback ends; the first constructor passes the audio's sample count.
     */
    private int markerPosition;
    private AudioTrack track;
    private ShortBuffer buffer;
    private short[] chunk;
    private CompletionListener listener;
    private Thread playThread;

    public PcmPlayer(PcmAudio audio) {
        this(audio.getSamples(), audio.getSampleRate(), audio.getChannels(), audio.getNumSamples());
    }

    public PcmPlayer(ShortBuffer buffer, int sampleRate, int channels, int markerPosition) {
        this.buffer = buffer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.markerPosition = markerPosition;
        this.frameOffset = 0;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Raises the buffer to at least one second of audio: 44100 Hz stereo gives 2*44100*2 =
        // 176400 bytes, so chunk holds 88200 shorts.
        if (bufferSize < this.channels * this.sampleRate * 2) bufferSize = this.channels * this.sampleRate * 2;
        // create a buffer of bufferSize bytes (min buffer size)
        this.chunk = new short[bufferSize / 2];
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                this.sampleRate,
                this.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                this.chunk.length * 2,
                AudioTrack.MODE_STREAM);

        // The marker is measured from the track's head position, which starts at zero, so it is
        // placed one frame before the end.
        this.track.setNotificationMarkerPosition(this.markerPosition - 1);
        this.track.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack audioTrack) {
                        stop();
                        if(listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack audioTrack) {
                    }
                });
        this.playThread = null;
        this.running = true;
        this.listener = null;
    }

    public int getPosition() {
        // Converts frames to milliseconds: an offset of 22050 frames at 44100 Hz with the head at
        // 0 gives 500 ms.
        return (int)((frameOffset + track.getPlaybackHeadPosition())*(1000.0 / sampleRate));
    }

    public boolean isPaused() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public boolean isPlaying() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void pause() {
        if(isPlaying()) track.pause();
    }

    public void release() {
        stop();
        track.release();
    }

    public void seekTo(int millisec) {
        boolean playing = isPlaying();
        stop();
        // Milliseconds to frames: 1500 ms at 44100 Hz gives 66150, clamped to the end frame.
        frameOffset = (int)((double)millisec*((double)this.sampleRate/1000.0));
        if(frameOffset > this.markerPosition) frameOffset = this.markerPosition;
        // After stop the head counts from zero again, so the marker is moved back by the new
        // offset.
        track.setNotificationMarkerPosition(this.markerPosition - 1 - frameOffset);
        if(playing) play();
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void play() {
        if(isPaused()) {
            // The writer thread is still there, waiting on the paused track, so resuming the
            // track plays on from where it paused.
            track.play();
        } else if(!isPlaying()) {
            running = true;
            track.flush();
            track.play();
            playThread = new Thread() {
                public void run() {
                    int remaining;
                    // Buffer positions count shorts, so frame indexes are multiplied by the
                    // channel count.
                    buffer.position(frameOffset * channels);
                    int endPos = markerPosition * channels;

                    // play until end of the file chunk
                    while (buffer.position() < endPos && running) {
                        remaining = endPos - buffer.position();
                        if (remaining >= chunk.length)
                            buffer.get(chunk);
                        else {
                            // The last partial chunk is padded with zeros so that a full chunk is
                            // still written.
                            for(int i=remaining; i<chunk.length; i++) chunk[i] = 0;
                            buffer.get(chunk, 0, remaining);
                        }
                        // play sound
                        track.write(chunk, 0, chunk.length);
                    }
                }
            };
            playThread.start();
        }
    }

    public void stop() {
        if(isPlaying() || isPaused()) {
            // Clearing the flag lets the writer leave its loop after its current write; join then
            // waits for it, and flush drops queued audio so the next play starts clean.
            running = false;
            track.pause();
            track.stop(); // stops the playback
            if(playThread != null) {
                try { playThread.join(); } catch (InterruptedException ex) { }
                playThread = null;
            }
            track.flush();
        }
    }
}
