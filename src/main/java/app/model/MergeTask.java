/*
 * Joins several audio files into one MP3 by building an FFmpeg concat command and running it
 * through FFmpegRunner. merge stores the output path, builds the arguments and passes them to
 * runFfmpeg. The run's callback turns log lines into progress in whole seconds for the
 * ProgressListener, and reports the outcome to the MergeListener and as a PathFlagHolder event.
 * The static cancelled flag is shared by all instances; if it is set when the run finishes, the
 * output file is deleted and onFinish reports nothing.
 */
package app.model;

import android.content.Context;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ui.callback.ProgressListener;
import app.audio.model.PathFlagHolder;
import app.util.EventBusHelper;
import app.util.FileUtils;
import app.util.NotificationHelper;

import ffmpeg.runner.ExecuteCallback;
import ffmpeg.runner.FFmpegRunner;

import java.util.ArrayList;

public class MergeTask {
    private Context context;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Set by merge before the run starts; every result and event reports this path.
     */
    private String outputPath = "";
    public MergeListener listener;
    private String format = "";
    /**
     * Static, so one flag covers every MergeTask. Within this class it is read only in onFinish,
     * after the command has already ended.
     */
    public static boolean cancelled;
    public MergeTask(Context context, MergeListener listener) {
        this.context = context;
        this.listener = listener;
        this.notificationManager = NotificationManagerCompat.from(context);
        this.notificationBuilder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID);
    }

    /**
     * Runs the command only when the runner reports support; otherwise it shows a toast and
     * reports no result at all. An exception while starting reports failure to the listener but
     * posts no event.
     */
    private void runFfmpeg(String[] cmd, long totalDuration, ProgressListener callback) {
        try {
            if (FFmpegRunner.getInstance(context).isSupported()) {
                FFmpegRunner.getInstance(context).execute(cmd, new ExecuteCallback() {
                    // Set by onFailure, so onFinish does not report success after a failed run.
                    boolean failed;

                    @Override
                    public void onFailure(String output) {
                        failed = true;
                        // A failure is reported here, once to the listener and once as an event
                        // carrying the same path.
                        listener.onMergeResult(false, outputPath);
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
                        // Checked before failed, so a cancelled run deletes its output even after
                        // onFailure has already reported.
                        if (cancelled) {
                            ArrayList<String> files = new ArrayList<>();
                            files.add(outputPath);
                            FileUtils.deleteFiles(null, files);
                            return;
                        }
                        if (failed) {
                            return;
                        }
                        listener.onMergeResult(true, outputPath);
                        EventBusHelper.postEvent(new PathFlagHolder(true, outputPath));
                    }

                    @Override
                    public void onLog(String message) {
                        // progress lines carry the elapsed time right after "time="; one with no
                        // time yet, as "time=N/A", is skipped
                        if (message.matches(".*time=\\d{2}:\\d{2}:\\d{2}\\.\\d{2}.*")) {
                            // Adding 5 steps over the five characters of "time=".
                            int ind = message.indexOf("time=") + 5;
                            // The 11 characters after the marker, as in "00:01:23.45".
                            String time = message.substring(ind, ind + 11);
                            // Both numbers are whole seconds: parseTime drops the hundredths, and
                            // merge has already divided the total by 1000.
                            if (callback != null)
                                callback.onProgress((int) parseTime(time), (int) totalDuration);
                        }
                    }
                });
            } else {
                Toast.makeText(context, "FFMPG not supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            listener.onMergeResult(false, outputPath);
        }
    }

    /**
     * Turns "hh:mm:ss.xx" into whole seconds and drops the hundredths: "01:02:03.99" gives 3600 +
     * 120 + 3 = 3723.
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

    public void merge(ArrayList<String> filePath,String outputFile, long totalDuration, ProgressListener callback,
                      String bitrate, String format) {
        String mStrOutputFile = outputPath = outputFile;
        this.format = format;
        ArrayList<String> cmd = new ArrayList<String>();
        // Each input gets its own -i, so input indexes in the filter follow the order of filePath.
        for (String s : filePath) {
            cmd.add("-i");
            cmd.add(s);
        }


        cmd.add("-filter_complex");
        String filters = "";

        for (int i = 0; i < filePath.size(); i++) {
            // For three inputs the filter becomes "[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]": stream
            // 0 of each input, joined into one audio-only output labelled out, which -map then
            // selects.
            filters = filters + "[" + i + ":0]";
        }
        filters = filters + "concat=n=" + filePath.size() + ":v=0:a=1[out]";
        cmd.add(filters);

        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-codec:a");
        cmd.add("libmp3lame");
        cmd.add("-b:a");
        // bitrate must contain an uppercase K, and the digits before it become the rate: "128K"
        // gives 128k. A 16 K choice is sent as 15k.
        String kbps = bitrate.substring(0,bitrate.indexOf('K'));
        if (kbps.equals("16")){
            cmd.add("15k");
        }else {
            cmd.add(kbps+"k");
        }        cmd.add(mStrOutputFile);
        String[] cmdArray = cmd.toArray(new String[cmd.size()]);
        // totalDuration arrives in milliseconds and is turned into seconds to match the units of
        // parseTime.
        runFfmpeg(cmdArray, (totalDuration / 1000), callback);
    }
}
