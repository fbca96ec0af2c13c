package ffmpeg.runner;

/**
 * Instances of this interface are returned when a new task is started.
 */
public interface TaskHandle {
    /**
     * Kills this task
     */
    void kill();

    /**
     * Returns true if this task is killed and false otherwise
     */
    boolean isKilled();

    /**
     * Returns true if this task is finished and false otherwise
     */
    boolean isFinished();
}
