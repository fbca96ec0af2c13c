package app.notification;

import a.k.c.o;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zenvafen.mp3cutterjoiner.R;

/**
 * Builds a progress notification on the channel id below; results are handed to the base class and
 * nothing else.
 */
public class DownloadNotificationReceiver extends ResultReceiver {
    private NotificationManager notificationManager;
    private o.g notificationBuilder;

    public DownloadNotificationReceiver(Handler handler, Context context) {
        super(handler);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id must match a channel the app creates, or on API 26 and later the
        // notification is not shown.
        this.notificationBuilder = new o.g(context, "mcut_service_id_notification");

        this.notificationBuilder
                .G("Picture Download")
                .F("Download in progress")
                .f0(R.drawable.app_icon);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
    }
}
