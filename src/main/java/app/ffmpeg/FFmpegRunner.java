package app.ffmpeg;

import android.os.Handler;

import com.zenvafen.mp3cutterjoiner.ffmpeg.FFmpegTask;

public class FFmpegRunner {
    public static final int MSG_ERROR = 1112; // 0x458
    public static final int MSG_SUCCESS = 2012; // 0x7dc
    public static final int MSG_COMPLETE = 9012; // 0x2334
    public static final int MSG_CANCEL = 4562; // 0x11d2

    private static final String EMPTY_LOG;
    private Handler handler;
    private boolean succeeded = false;

    static {
        EMPTY_LOG = "";
    }
    public FFmpegRunner( Handler handler)
    {
        this.handler = handler;
    }

    public static String getLog()
    {
        return EMPTY_LOG;
    }

    public static Handler getHandler(FFmpegRunner runner)
    {
        return runner.handler;
    }

    public static boolean isSucceeded(FFmpegRunner runner)
    {
        return runner.succeeded;
    }

    public void execute(String[] strArr)
    {
        if (strArr == null)
        {
            return;
        }
        FFmpegTask.executeAsync(strArr, new FFmpegCallback()
        {
            @Override
            public void onResult(int i, String str)
            {
                // ffmpeg's own result: 0 is success, as with its exit code.
                setSucceeded(i == 0);
                getLog();
                if (isSucceeded(FFmpegRunner.this))
                {
                    getHandler(FFmpegRunner.this).obtainMessage(MSG_SUCCESS).sendToTarget();
                }
                else
                {
                    getHandler(FFmpegRunner.this).obtainMessage(MSG_ERROR).sendToTarget();
                }
            }

            @Override
            public void onFinished()
            {
                getLog();
                getHandler(FFmpegRunner.this).obtainMessage(MSG_COMPLETE).sendToTarget();
            }
        });
    }

    public void setSucceeded(boolean z)
    {
        this.succeeded = z;
    }
}
