/*
 * Foreground service that keeps the process in foreground while a conversion runs, then posts a
 * completion notification when a PathFlagHolder event arrives over EventBus. onCreate first goes
 * foreground, through a channel on Oreo and above or through the plain builder before it, and only
 * then registers for events; onDestroy unregisters. The static running flag is set true when
 * foreground starts and false on each result event. On a result the service leaves foreground,
 * publishes the file's metadata as a sticky SongHolder, calls FileUtils.scanFile on the path,
 * posts a notification that opens CutActivity on success, and removes the sticky result event.
 */
package com.zenvafen.mp3cutterjoiner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.audio.AudioFormatter;
import app.model.AudioItem;
import app.audio.model.PathFlagHolder;
import app.audio.model.SongHolder;
import app.util.Constants;
import app.util.EventBusHelper;
import app.util.FileUtils;
import app.util.NotificationHelper;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.CutActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MCutService extends Service {

    /**
     * Used only by the pre-Oreo foreground notification; the Oreo path uses 2 and the completion
     * notification uses 10, so all three IDs differ.
     */
    public static int notificationId = 111;
    public static String notificationChannelId = "id_notifi";
    public static boolean running = false;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;

    /**
     * Before Oreo no channel exists, and NotificationCompat ignores the channel id passed to the
     * builder on those versions.
     */
    private void showLegacyNotification() {
        running = true;

        notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(NotificationHelper.getNotificationIcon())
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_conversion_progress));
        Notification notification = notificationBuilder.build();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        startForeground(notificationId, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundOreo() {
        running = true;

        String channelId = getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(channelId, "My Background Service",
                NotificationManager.IMPORTANCE_NONE);
        int channelColor = Color.BLUE;
        channel.setLightColor(channelColor);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(NotificationHelper.getNotificationIcon())
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_conversion_progress))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * Runs on the main thread, as the subscribe mode requires. A null holder only clears running
     * and leaves the foreground notification in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversionDone(PathFlagHolder pathFlagHolder) {
        running = false;
        if (pathFlagHolder != null) {
            // Passing true removes the ongoing notification, so only the completion notification
            // stays visible.
            stopForeground(true);

            PendingIntent pendingIntent;
            Intent intent = null;

            try {
                // The tap target comes first, so a file whose metadata cannot be read still gets it.
                intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra(Constants.EXTRA_URI_SONG, pathFlagHolder.getPath());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                File file = new File(pathFlagHolder.getPath());
                // File.length() is 0 for a missing file, so the size passed as a string is then
                // "0".
                AudioItem audioItem = AudioFormatter.readAudioMetadata(pathFlagHolder.getPath(), file.getName(), String.valueOf(file.length()));
                // Sticky, so a subscriber that registers after this point still receives the
                // latest SongHolder.
                EventBusHelper.postStickyEvent(new SongHolder(audioItem));

                FileUtils.scanFile(getApplicationContext(), pathFlagHolder.getPath());
            } catch (Exception e) {
            }

            // The fixed request code 1022 with FLAG_CANCEL_CURRENT replaces any earlier pending
            // intent, so the extra always holds this run's path.
            pendingIntent = PendingIntent.getActivity(this, 1022, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
            builder.setSmallIcon(NotificationHelper.getNotificationIcon())
                    .setColor(getResources().getColor(R.color.notificationIconColor))
                    .setContentTitle(getString(R.string.app_name))

                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            // Only a success gets a tap target. A failure shows the error text with no tap
            // action.
            if (pathFlagHolder.isSuccess()) {
                builder.setContentText(getString(R.string.notification_conversion_progress));
                builder.setContentIntent(pendingIntent);
            } else {
                builder.setContentText(getString(R.string.notification_conversion_error));
            }

            // The manager is only set on the pre-Oreo start path
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // On Oreo and above the channel must exist before notify, and its importance, not the
            // builder priority, governs how the notification is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = getString(R.string.app_name);
                NotificationChannel channel = new NotificationChannel(channelId, "My Background Service",
                        NotificationManager.IMPORTANCE_NONE);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channel);
                builder.setPriority(4);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            // ID 10 differs from both foreground IDs, so this notification survives
            // stopForeground, and a later result replaces it.
            notificationManager.notify(10, builder.build());
            // Clears the sticky holder so sticky subscribers that register later do not receive
            // this result again.
            EventBus.getDefault().removeStickyEvent(pathFlagHolder);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundOreo();
        } else {
            showLegacyNotification();
        }
        // Registration follows going foreground; from here each posted PathFlagHolder reaches
        // onConversionDone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
