package ffmpeg.runner;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Locates the ffmpeg and ffprobe binaries and writes binary streams to files
 */
public class BinaryInstaller {
    // Static Binary names
    private static final String FFMPEG_NAME = "ffmpeg";
    private static final String FFPROBE_NAME = "ffprobe";

    /**
     * Both binaries live directly in the app's private files directory under fixed names.
     * Existence is not checked.
     */
    public static File getFfmpegFile(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, FFMPEG_NAME);
    }

    public static File getFfprobeFile(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, FFPROBE_NAME);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and overwrites any existing file. Both
     * streams are closed either way. On IOException it logs and returns false.
     */
    public static boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        try (InputStream bufferedStream = new BufferedInputStream(inputStream);
             OutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bufferedStream.read(buffer, 0, 1024);
                if (read < 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            Logger.logErrorWithCause("error while writing ff binary file", e);
            return false;
        }
    }
}
