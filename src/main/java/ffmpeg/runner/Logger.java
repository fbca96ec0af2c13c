/*
 * Static logger over Android Log that can be switched on and off; nothing is written until
 * setEnabled(true) is called. Error, warning, info and throwable entries share one tag, which
 * defaults to FFmpegRunner's simple name and can be changed with setTag. A null message is written
 * as an empty string.
 */
package ffmpeg.runner;

import android.util.Log;

public class Logger {
	/**
	 * False by default, so a caller must enable logging explicitly.
	 */
	private static boolean enabled = false;
	private static String TAG = FFmpegRunner.class.getSimpleName();

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static void setTag(String TAG) {
		Logger.TAG = TAG;
	}

	public static void logError(Object msg) {
		if (enabled) {
			if (msg != null)
				Log.e(TAG, msg.toString());
			else
				Log.e(TAG, "");
		}
	}

	public static void logErrorWithCause(Object msg, Throwable cause) {
		if (enabled) {
			if (msg != null)
				Log.e(TAG, msg.toString(), cause);
			else
				Log.e(TAG, "", cause);
		}
	}

	public static void logWarning(Object msg) {
		if (enabled) {
			if (msg != null)
				Log.w(TAG, msg.toString());
			else
				Log.w(TAG, "");
		}
	}

	public static void logInfo(Object msg) {
		if (enabled) {
			if (msg != null)
				Log.i(TAG, msg.toString());
			else
				Log.i(TAG, "");
		}
	}

	public static void logDebug(Object msg) {
		if (enabled) {
			if (msg != null)
				msg.toString();
		}
	}

	public static void logVerbose(Object msg) {
		if (enabled) {
			if (msg != null)
				msg.toString();
		}
	}

	public static void logThrowable(Throwable e) {
		if (enabled) {
			Log.e(TAG, "", e);
		}
	}
}
