/*
 * Start and finish hooks that ExecuteCallback builds on for tasks.
 */
package ffmpeg.runner;

public interface ExecuteListener {
	void onStart();

	void onFinish();
}
