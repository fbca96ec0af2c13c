/*
 * Starts an external process from a tokenized command, adding the given variables on top of the
 * inherited environment. Any failure to start is logged, and the method returns null instead of
 * throwing.
 */
package ffmpeg.runner;

import java.util.Arrays;
import java.util.Map;

/**
 * Util to start a new process with given program and arguments
 */
public class ProcessStarter {
    public Process startProcess(String[] cmd, Map<String, String> environment) {
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            if (environment != null) builder.environment().putAll(environment);
            process = builder.start();
        } catch (Throwable e) {
            Logger.logErrorWithCause("Exception while trying to run: " + Arrays.toString(cmd), e);
        }
        return process;
    }
}
