/*
 * Re-encodes a single audio file to MP3 at a chosen bitrate with FFmpeg. merge stores the output
 * path and builds the command, and runFfmpeg executes it. The run's callback turns log lines into
 * elapsed and total seconds for the ProgressListener, and reports the outcome to the
 * ConvertListener and as a PathFlagHolder event. The static cancelled flag is shared by all
 * instances; if it is set at finish, the output is deleted and onFinish reports nothing.
 */
package app.model;

import android.content.Context;

import app.ui.callback.ProgressListener;
import app.ui.callback.ConvertListener;
import app.audio.model.PathFlagHolder;
import app.util.EventBusHelper;
import app.util.FileUtils;

import ffmpeg.runner.ExecuteCallback;
import ffmpeg.runner.FFmpegRunner;

import java.util.ArrayList;

public class SongConverter {

    public Context context;
    public ConvertListener listener;
    public String outputPath = "";
    /**
     * Static, so setting it affects every SongConverter; it is read only in onFinish, once the
     * command has ended.
     */
    public static boolean cancelled;
    public SongConverter(Context context, ConvertListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A single -i comes before all the paths in input, and -acodec copy writes the audio stream
     * without re-encoding it.
     */
    private String[] buildCopyCommand(ArrayList<String> input, String mStrOutputFile) {
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add("-i");
        for (int i = 0; i < input.size(); i++) {
            cmd.add(input.get(i));
        }
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(mStrOutputFile);
        return cmd.toArray(new String[cmd.size()]);
    }

    /**
     * Calls execute without first checking isSupported. An exception while starting reports
     * failure to the listener only, with no event posted.
     */
    private void runFfmpeg(String[] cmd, long totalDuration, ProgressListener callback) {
        try {
            FFmpegRunner.getInstance(context).execute(cmd, new ExecuteCallback() {
                // Set by onFailure, so onFinish does not report success after a failed run.
                boolean failed;

                @Override
                public void onFailure(String output) {
                    failed = true;
                    listener.onResult(false, outputPath);
                    EventBusHelper.postEvent(new PathFlagHolder(false, outputPath));
                }

                @Override
                public void onSuccess(String output) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // Checked before failed, so a cancelled run deletes its output whether or not
                    // it failed.
                    if (cancelled) {
                        ArrayList<String> files = new ArrayList<>();
                        files.add(outputPath);
                        FileUtils.deleteFiles(null, files);
                        return;
                    }
                    if (failed) {
                        return;
                    }
                    listener.onResult(true, outputPath);
                    EventBusHelper.postEvent(new PathFlagHolder(true, outputPath));
                }

                @Override
                public void onLog(String message) {
                    // progress lines carry the elapsed time right after "time="; one with no time
                    // yet, as "time=N/A", is skipped
                    if (message.matches(".*time=\\d{2}:\\d{2}:\\d{2}\\.\\d{2}.*")) {
                        // Adding 5 steps over the five characters of "time=".
                        int ind = message.indexOf("time=") + 5;
                        // The 11 characters after the marker: "00:01:23.45" parses to 83 seconds.
                        String time = message.substring(ind, ind + 11);
                        // The callback gets elapsed and total seconds rather than a percentage.
                        int elapsed = (int) parseTime(time);
                        if (callback != null)
                            callback.onProgress(elapsed, (int) totalDuration);
                    }
                }
            });

        } catch (Exception e) {
            listener.onResult(false, outputPath);
        }
    }

    /**
     * Keeps whole seconds only: "00:00:59.99" gives 59, not 60.
     */
    private long parseTime(String time) {
        long ret;
        String[] tokens = time.split(":");
        String[] secondTokens = tokens[2].split("\\.");

        int hours = Integer.parseInt(tokens[0]);
        int minutes = Integer.parseInt(tokens[1]);
        int seconds = Integer.parseInt(secondTokens[0]);

        ret = seconds;
        ret += 60L * minutes;
        ret += 60L * 60 * hours;
        return ret;
    }

    /**
     * Takes one input path. bitrate must hold an uppercase K, and the digits before it become the
     * rate: "320K" gives 320k, while "16K" is sent as 15k.
     */
    public void merge(String filePath,String outputFile, long totalDuration, ProgressListener callback, String bitrate) {
        String mStrOutputFile = outputPath = outputFile;
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add("-i");
        cmd.add(filePath);
        cmd.add("-codec:a");
        cmd.add("libmp3lame");
        cmd.add("-b:a");
        String kbps = bitrate.substring(0,bitrate.indexOf('K'));
        if (kbps.equals("16")){
            cmd.add("15k");
        }else {
            cmd.add(kbps+"k");
        }
        cmd.add(mStrOutputFile);
        String[] cmdArray = cmd.toArray(new String[cmd.size()]);
        // totalDuration comes in milliseconds and is passed on in seconds, the unit parseTime
        // yields.
        runFfmpeg(cmdArray, (totalDuration / 1000), callback);
    }
}
