/*
 * Runs an FFmpeg command asynchronously through FFmpegTask and reports the outcome to the caller's
 * Handler as message codes. onResult sends success or error, and onFinished then sends complete.
 */
package app.ffmpeg;

import android.os.Handler;

import com.zenvafen.mp3cutterjoiner.ffmpeg.FFmpegTask;

public class FFmpegRunner {
    /**
     * Values sent as Message.what to the handler given to the constructor.
     */
    public static final int MSG_ERROR = 1112; // 0x458
    public static final int MSG_SUCCESS = 2012; // 0x7dc
    public static final int MSG_COMPLETE = 9012; // 0x2334
    public static final int MSG_CANCEL = 4562; // 0x11d2

    private static final String EMPTY_LOG = "";
    private Handler handler;
    private boolean succeeded = false;

    public FFmpegRunner( Handler handler)
    {
        this.handler = handler;
    }

    public static String getLog()
    {
        return EMPTY_LOG;
    }

    public void execute(String[] args)
    {
        // A null argument array starts nothing and sends no message, so the handler never sees
        // complete.
        if (args == null)
        {
            return;
        }
        FFmpegTask.executeAsync(args, new FFmpegCallback()
        {
            @Override
            public void onResult(int resultCode, String message)
            {
                // ffmpeg's own result: 0 is success, as with its exit code.
                setSucceeded(resultCode == 0);
                if (succeeded)
                {
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                }
                else
                {
                    handler.obtainMessage(MSG_ERROR).sendToTarget();
                }
            }

            @Override
            public void onFinished()
            {
                // Sent separately from the success or error message, so the handler can receive
                // two messages for one run.
                handler.obtainMessage(MSG_COMPLETE).sendToTarget();
            }
        });
    }

    public void setSucceeded(boolean succeeded)
    {
        this.succeeded = succeeded;
    }
}
