/*
 * Holds a process outcome: success is true only for exit code 0, and output is stdout on success
 * or stderr otherwise.
 */
package ffmpeg.runner;

public class ExecResult {
    public final boolean success;
    public final String output;

    public ExecResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    public static ExecResult empty() {
        return new ExecResult(false, "");
    }

    /**
     * exitValue() throws IllegalThreadStateException while the process is still running, so call
     * this only after it has exited.
     */
    public static ExecResult fromProcess(Process process) {
        return new ExecResult(
                isExitSuccess(process.exitValue()),
                isExitSuccess(process.exitValue()) ? StreamUtils.readString(process.getInputStream()) : StreamUtils.readString(process.getErrorStream()
                ));
    }

    public static boolean isExitSuccess(Integer num) {
        return num != null && num == 0;
    }
}
