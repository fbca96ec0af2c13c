package ffmpeg.runner;

/**
 * Adds result and per-line log callbacks to the start and finish events of ExecuteListener.
 */
public interface ExecuteCallback extends ExecuteListener {
	/**
	 * Callback with the output of a successful command
	 *
	 * @param output output of command
	 */
	void onSuccess(String output);

	/**
	 * Callback with the output of a failed command
	 *
	 * @param output error output of command
	 */
	void onFailure(String output);

	/**
	 * Callback with a single log line of the running process
	 *
	 * @param message latest log of current process
	 */
	void onLog(String message);
}
