package app.ffmpeg;

/**
 * Callback interface for receiving FFmpeg processing results and completion events.
 */
public interface FFmpegCallback {
    void onResult(int resultCode, String message);

    void onFinished();
}
