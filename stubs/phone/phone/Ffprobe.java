// Part of the phone's stand-in (tests and the start command only): reads an audio file's length
// and tags with Debian's ffprobe, as a phone's media framework would.
package phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

final class Ffprobe {
    private Ffprobe() {
    }

    /**
     * duration (ms), artist, album and title of the file; null when it is not readable audio.
     */
    static Map<String, String> probe(String path) {
        Map<String, String> info = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                    "-show_entries", "format=duration:format_tags=artist,album,title:stream=codec_type",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        info.put(line.substring(0, eq).replace("TAG:", "").toLowerCase(), line.substring(eq + 1));
                    }
                }
            }
            if (process.waitFor() != 0 || !"audio".equals(info.get("codec_type"))) {
                return null;
            }
            info.put("duration", String.valueOf(Math.round(Double.parseDouble(info.get("duration")) * 1000)));
            return info;
        } catch (IOException | InterruptedException | RuntimeException e) {
            return null;
        }
    }
}
