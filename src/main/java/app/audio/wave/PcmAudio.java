package app.audio.wave;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import ffmpeg.runner.ExecuteCallback;
import ffmpeg.runner.FFmpegRunner;

/**
 * The 16-bit samples of an audio file, decoded by the ffmpeg runner to interleaved stereo at
 * 44100 Hz, the form PcmPlayer plays.
 */
public class PcmAudio {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;

    public interface DecodeListener {
        /**
         * Called on the main thread; audio is null when the file could not be decoded.
         */
        void onDecoded(PcmAudio audio);
    }

    private final ShortBuffer samples;

    private PcmAudio(ShortBuffer samples) {
        this.samples = samples;
    }

    public static void decode(Context context, String path, DecodeListener listener) {
        // The same cache file serves every decode, so -y lets ffmpeg overwrite a file an earlier
        // decode left behind.
        File raw = new File(context.getCacheDir(), "preview.pcm");
        String[] cmd = {"-y", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le",
                "-ar", String.valueOf(SAMPLE_RATE), "-ac", String.valueOf(CHANNELS), raw.getAbsolutePath()};
        FFmpegRunner.getInstance(context).execute(cmd, new ExecuteCallback() {
            @Override
            public void onSuccess(String output) {
                try {
                    // s16le output is little-endian, and a ByteBuffer defaults to big-endian, so
                    // the order must be set before the shorts are read.
                    ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(raw.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                    // The short view holds half as many values as there are bytes; one second of
                    // stereo is 176400 bytes, so 88200 shorts.
                    listener.onDecoded(new PcmAudio(bytes.asShortBuffer()));
                } catch (IOException e) {
                    listener.onDecoded(null);
                }
                // The samples are now held in memory, so the file can go whether or not reading it
                // worked.
                raw.delete();
            }

            @Override
            public void onFailure(String output) {
                // No output is read on failure; the listener still hears once, with null.
                listener.onDecoded(null);
            }

            @Override
            public void onLog(String message) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public ShortBuffer getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getChannels() {
        return CHANNELS;
    }

    /**
     * The number of frames, one sample for each channel.
     */
    public int getNumSamples() {
        // Shorts per channel, e.g. 88200 / 2 = 44100 frames; integer division drops a trailing odd
        // sample.
        return samples.capacity() / CHANNELS;
    }
}
