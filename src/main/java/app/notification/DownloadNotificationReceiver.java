/*
 * ResultReceiver subclass that, when constructed, fetches the system notification manager and
 * prepares a notification builder with a fixed title, text and small icon on the helper's channel;
 * each result it receives goes straight to the base class handling.
 */
package app.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import app.util.NotificationHelper;

import com.zenvafen.mp3cutterjoiner.R;

public class DownloadNotificationReceiver extends ResultReceiver {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Results arrive on the given handler's thread; with a null handler they run on the thread
     * that sends them.
     */
    public DownloadNotificationReceiver(Handler handler, Context context) {
        super(handler);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification shows only if the channel with this id exists.
        this.notificationBuilder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID);

        this.notificationBuilder
                .setContentTitle("Picture Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.app_icon);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
    }
}
