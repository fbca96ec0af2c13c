package app.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while ffmpeg works on its own thread, until the condition holds.
 */
public final class Looping {
    private Looping() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Fails after 30 s, long enough for ffmpeg to encode the test files.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs the callbacks the worker thread has posted, which the condition usually waits
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Gives the ffmpeg thread time between checks without spinning.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
