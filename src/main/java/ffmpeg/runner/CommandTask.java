/*
 * Each run starts the process unless kill came first. It drains the error stream on a second
 * thread while the task thread waits with the timeout, then appends standard output and posts the
 * result. kill, cancel and the timeout all destroy the process and force failure, whatever the
 * exit code. finished turns true just before the final callbacks are posted, so a runner can drop
 * the task while onSuccess or onFailure is still queued.
 */
package ffmpeg.runner;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs one command as a process on its own thread. Each line the process writes to its error
 * stream (ffmpeg ends progress lines with \r) goes to onLog; every callback reaches the listener on
 * the main thread: onStart, onLog..., onSuccess or onFailure with the collected output, then onFinish.
 */
public class CommandTask implements CancellableRunnable, TaskHandle {
    private final String[] cmd;
    private final Map<String, String> environment;
    private final ExecuteCallback listener;
    private final long timeoutMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because kill is called from other threads while run reads these on the task thread.
     */
    private volatile Process process;
    private volatile boolean killed;
    private volatile boolean finished;

    public CommandTask(String[] cmd, Map<String, String> environment, long timeoutMillis, ExecuteCallback listener) {
        this.cmd = cmd;
        this.environment = environment;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    @Override
    public void run() {
        post(listener::onStart);
        // A kill before run skips the start: process stays null and the task reports failure with
        // empty output.
        process = killed ? null : new ProcessStarter().startProcess(cmd, environment);
        StringBuilder output = new StringBuilder();
        boolean success = false;
        if (process != null) {
            // Reading the error stream while waiting keeps ffmpeg from stalling once the pipe
            // buffer fills.
            Thread reader = new Thread(() -> readLines(process.getErrorStream(), output));
            reader.start();
            try {
                if (process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    // Joining first puts all error-stream lines before the standard output in the
                    // result.
                    reader.join();
                    output.append(StreamUtils.readString(process.getInputStream()));
                    success = !killed && ExecResult.isExitSuccess(process.exitValue());
                } else {
                    Logger.logError("timed out: " + cmd[0]);
                    kill();
                }
            } catch (InterruptedException e) {
                kill();
            }
        }
        ExecResult result = new ExecResult(success, output.toString());
        finished = true;
        post(() -> {
            if (result.success) {
                listener.onSuccess(result.output);
            } else {
                listener.onFailure(result.output);
            }
            listener.onFinish();
        });
    }

    private void readLines(InputStream in, StringBuilder output) {
        StringBuilder line = new StringBuilder();
        try {
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\r' || c == '\n') {
                    // A separator only ends a line after some text, so "\r\n" and runs of progress
                    // updates give no empty entries.
                    if (line.length() > 0) {
                        String text = line.toString();
                        // Appended under the output's lock, since this runs on the reader thread.
                        synchronized (output) {
                            output.append(text).append('\n');
                        }
                        post(() -> listener.onLog(text));
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            Logger.logErrorWithCause("error while reading process output", e);
        }
        // A last line without a separator is kept in the output but not sent to onLog.
        if (line.length() > 0) {
            output.append(line).append('\n');
        }
    }

    private void post(Runnable callback) {
        if (listener != null) {
            mainHandler.post(callback);
        }
    }

    @Override
    public void cancel() {
        kill();
    }

    @Override
    public void kill() {
        killed = true;
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public boolean isKilled() {
        return killed;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
