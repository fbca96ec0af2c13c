/*
 * One instance per process holds the application context, the run timeout and the tasks it has
 * started. executeWithEnv prepends the installed binary's path, wraps the command in a CommandTask
 * and starts it on a new thread. isRunning prunes finished tasks before answering. execute neither
 * installs nor checks the binary; only isSupported copies it from the assets.
 */
package ffmpeg.runner;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Installs the ffmpeg binary from the app's assets (one folder per CpuFamily) and runs commands
 * with it, each as a CommandTask on its own thread.
 */
public class FFmpegRunner implements CommandRunner {
    /**
     * Static, so it outlives activities; the tests clear it between runs by reflection.
     */
    private static FFmpegRunner instance;
    private final Context context;
    private final List<TaskHandle> tasks = new ArrayList<>();
    /**
     * Read when a task is created, so a new timeout only affects later commands; the default
     * leaves runs unbounded.
     */
    private long timeoutMillis = Long.MAX_VALUE;

    private FFmpegRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FFmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegRunner(context);
        }
        return instance;
    }

    /**
     * Installs the binary for this CPU when it is not in place yet; true when it can be run.
     */
    public boolean isSupported() {
        CpuFamily family = CpuArch.getArch();
        if (family == CpuFamily.NONE) {
            return false;
        }
        File ffmpeg = BinaryInstaller.getFfmpegFile(context);
        // An executable file is kept as it is; only a missing or non-executable one is copied
        // over.
        if (!ffmpeg.canExecute()) {
            try {
                BinaryInstaller.copyStreamToFile(context.getAssets().open(family.name() + "/ffmpeg"), ffmpeg);
            } catch (IOException e) {
                Logger.logErrorWithCause("no ffmpeg binary for " + family, e);
                return false;
            }
            ffmpeg.setExecutable(true);
        }
        return ffmpeg.canExecute();
    }

    /**
     * Runs ffmpeg with the given arguments.
     */
    public TaskHandle execute(String[] cmd, ExecuteCallback listener) {
        return executeAsync(cmd, listener);
    }

    @Override
    public synchronized boolean isRunning() {
        tasks.removeIf(TaskHandle::isFinished);
        return !tasks.isEmpty();
    }

    @Override
    public void setTimeoutMillis(long millis) {
        this.timeoutMillis = millis;
    }

    @Override
    public synchronized TaskHandle executeWithEnv(Map<String, String> environment, String[] cmd, ExecuteCallback listener) {
        // {"-i", "a.wav", "out.mp3"} becomes the binary's absolute path followed by those three
        // arguments.
        String[] command = new String[cmd.length + 1];
        command[0] = BinaryInstaller.getFfmpegFile(context).getAbsolutePath();
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        CommandTask task = new CommandTask(command, environment, timeoutMillis, listener);
        tasks.add(task);
        new Thread(task).start();
        return task;
    }

    @Override
    public TaskHandle executeAsync(String[] cmd, ExecuteCallback listener) {
        return executeWithEnv(null, cmd, listener);
    }

    @Override
    public boolean cancelTask(TaskHandle task) {
        // Kills first, then reports whether the task was still tracked; a finished task that
        // isRunning already pruned gives false.
        task.kill();
        return removeTask(task);
    }

    @Override
    public synchronized boolean removeTask(TaskHandle task) {
        return tasks.remove(task);
    }
}
