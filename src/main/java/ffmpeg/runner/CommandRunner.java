package ffmpeg.runner;

import java.util.Map;

/**
 * Runs commands as tasks and manages them.
 */
public interface CommandRunner {
    /**
     * Returns true if this CommandRunner is running and false otherwise.
     */
    boolean isRunning();

    /**
     * Sets the timeout for each task.
     * @param millis milliseconds.
     */
    void setTimeoutMillis(long millis);

    /**
     * Run a new task with the given environment variables.
     * @param environment the environment variables
     * @param cmd the tokenized command
     * @param listener listeners of the new task.
     * @return a TaskHandle for the new task
     */
    TaskHandle executeWithEnv(Map<String, String> environment, String[] cmd, ExecuteCallback listener);

    /**
     * Run a new task.
     * @param cmd the tokenized command
     * @param listener listeners of the new task.
     * @return a TaskHandle for the new task
     */
    TaskHandle executeAsync(String[] cmd, ExecuteCallback listener);

    /**
     * Cancel the given task.
     */
    boolean cancelTask(TaskHandle task);

    /**
     * Remove this task from the list of current tasks.
     */
    boolean removeTask(TaskHandle task);
}
