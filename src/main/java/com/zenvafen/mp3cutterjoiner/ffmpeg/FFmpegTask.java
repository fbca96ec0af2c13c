/*
 * Bridges to native ffmpeg routines through three static native methods, with blocking wrappers
 * and thread-based async variants. executeAsync and probeAsync each start a new thread, run the
 * blocking call there, then call onResult followed by onFinished on that background thread, never
 * on the caller's. For probes, a null or empty output string becomes result 0 and any other output
 * becomes 1, passed along with the text.
 */
package com.zenvafen.mp3cutterjoiner.ffmpeg;

import android.text.TextUtils;

import app.ffmpeg.FFmpegCallback;

public class FFmpegTask {
    private static final int RESULT_FAILURE = 0;
    private static final int RESULT_SUCCESS = 1;

    private native static int fastStart(String input, String output);

    private native static int handle(String[] args);

    private native static String handleProbe(String[] args);

    public static int execute(String[] args) {
        return handle(args);
    }

    public static String executeProbe(String[] args) {
        return handleProbe(args);
    }

    public static void executeAsync(final String[] args, final FFmpegCallback callback) {
        new Thread(new Runnable() {

            public void run() {
                int result = FFmpegTask.execute(args);
                if (callback != null) {
                    callback.onResult(result, null);
                    callback.onFinished();
                }
            }
        }).start();
    }

    public static void probeAsync(final String[] args, final FFmpegCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String output = FFmpegTask.executeProbe(args);
                if (callback != null) {
                    callback.onResult(TextUtils.isEmpty(output) ? RESULT_FAILURE : RESULT_SUCCESS, output);
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Returns -1 without reaching native code when either path is null or empty; otherwise it
     * returns whatever the native fastStart returns.
     */
    public int runFastStart(String input, String output) {
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(output)) {
            return fastStart(input, output);
        }
        return -1;
    }
}
