/*
 * Runs a real ffmpeg command on a missing input through FFmpegRunner and checks the order of its
 * callbacks. onStart must come first, onFailure with ffmpeg's error text second to last, and
 * onFinish last, with at least one onLog anywhere.
 */
package ffmpeg.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.testing.Looping;
import app.testing.Statics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFmpegRunnerTest {
    @Test
    public void failingCommandReportsItsErrorOutputThenFinishes() throws Exception {
        Statics.reset();
        FFmpegRunner runner = FFmpegRunner.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(runner.isSupported());
        // Records each callback as a string in arrival order; the list is checked only once finish
        // is in it.
        List<String> events = new ArrayList<>();
        runner.execute(new String[]{"-i", "/no/such/input.wav", "/tmp/never.mp3"}, new ExecuteCallback() {
            @Override
            public void onSuccess(String output) {
                events.add("success");
            }

            @Override
            public void onFailure(String output) {
                events.add("failure: " + output);
            }

            @Override
            public void onLog(String message) {
                events.add("log");
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        Looping.until(() -> events.contains("finish"));
        assertEquals("start", events.get(0));
        // With finish last, size minus 2 is the entry just before it, which must be the failure
        // carrying ffmpeg's "No such file or directory" text.
        String failure = events.get(events.size() - 2);
        assertTrue(failure, failure.startsWith("failure: ") && failure.contains("No such file or directory"));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(events.stream().filter(e -> e.equals("log")).count() >= 1);
    }
}
