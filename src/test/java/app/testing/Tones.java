package app.testing;

import java.io.File;

/**
 * Test audio made with Debian's ffmpeg.
 */
public final class Tones {
    private Tones() {
    }

    /**
     * A sine tone (frequency 0: silence) of the given length, in the format the name's extension
     * gives; one over a minute is sampled at 8 kHz to stay small.
     */
    public static File make(File file, int frequency, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        // Over a minute the tone drops to 8 kHz: 90 s gives 720000 samples instead of 3969000.
        String source = frequency == 0 ? "anullsrc=r=44100:cl=mono" : "sine=frequency=" + frequency + ":sample_rate=" + (seconds > 60 ? 8000 : 44100);
        // -nostdin keeps ffmpeg from waiting on the terminal, and -y overwrites a file from an
        // earlier test.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", source,
                "-t", String.valueOf(seconds), file.getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + file);
        }
        return file;
    }

    /** ffprobe's reading of one entry, e.g. "format=duration" or "stream=codec_name". */
    public static String probe(File file, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        // nokey prints only the value; the trim drops the newline.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** The loudest sample, in dB, of the first second of the file: about -91 for silence. */
    public static double firstSecondPeak(File file) throws Exception {
        // -t before -i limits reading the input to the first second.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-t", "1", "-i", file.getPath(), "-af", "volumedetect",
                "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("max_volume: (-?[0-9.]+|-inf) dB").matcher(out);
        if (!m.find()) {
            throw new IllegalStateException(out);
        }
        // Pure digital silence reports -inf, which maps to -200 so callers can compare numbers.
        return m.group(1).equals("-inf") ? -200 : Double.parseDouble(m.group(1));
    }
}
