/*
 * A Runnable that callers can also ask to stop through cancel().
 */
package ffmpeg.runner;

public interface CancellableRunnable extends Runnable {
    void cancel();
}
