/*
 * Holds the channel constants and icon choice for the app's progress notification, behind a
 * singleton that keeps the first Context it receives. createNotificationChannel must run before
 * notifications are posted on Android O and later, since those versions require a channel for each
 * notification.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenvafen.mp3cutterjoiner.R;

public class NotificationHelper {
    public static final String CHANNEL_ID = "mcut_service_id_notification";
    public static final String CHANNEL_NAME = "MCut - Audio Editor";
    public static final String CHANNEL_DESCRIPTION = "MCut - Audio Editor For Conversion";
    public static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
    /**
     * A fixed id, so each post with it replaces the previous notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 1;
    private static NotificationHelper instance;
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * API 21 and above gets ic_nofication_dark; older versions get ic_nofication_white.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= 21);
        return useWhiteIcon ? R.drawable.ic_nofication_dark : R.drawable.ic_nofication_white;
    }

    public void createNotificationChannel() {
        // Channels exist only from API 26; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = CHANNEL_IMPORTANCE;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // On a secure lock screen, notifications on this channel show without their content.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Recreating an existing channel id does not change its importance, so later edits to
            // CHANNEL_IMPORTANCE do not reach devices where the channel already exists.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public String getProgressTitle() {
        return "Convert Progress :";
    }
}
