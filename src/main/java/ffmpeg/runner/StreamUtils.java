package ffmpeg.runner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * Reads the stream to its end as UTF-8 text; a read error gives what was read until then.
     */
    public static String readString(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int read;
            // A 0-byte read keeps looping; only -1 ends it.
            while ((read = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logErrorWithCause("error while reading a process stream", e);
        }
        // A partial multi-byte sequence at the end decodes to a replacement character.
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
