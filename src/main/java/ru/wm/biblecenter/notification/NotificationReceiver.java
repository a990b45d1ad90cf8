/*
 * Posts the daily-readings notification when the alarm's broadcast arrives. It gets the
 * notification manager, makes sure the channel exists on newer platforms, and wraps a start of
 * Initialization_ in an immutable PendingIntent. It then posts under a fixed id. A missing manager
 * and a successful post are both written to the scheduler log through NotificationSender.log.
 */
package ru.wm.biblecenter.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.Initialization_;

/**
 * Woken by the daily alarm of NotificationSender: posts the "new readings" notification, which
 * opens the app from its start screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Both ids are constant, so each day's post replaces any earlier notification with the same id
     * that is still shown, instead of adding another.
     */
    private static final String CHANNEL_ID = "daily_readings";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; then the failure is only logged and nothing is posted.
        if (manager == null) {
            NotificationSender.log(context, "No NotificationManager, notification not posted");
            return;
        }
        String appName = context.getString(R.string.app_name);
        // From API 26 a notification shows only on a channel; creating an existing one is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP drops any
        // screens above an existing Initialization_.
        Intent open = new Intent(context, Initialization_.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel removes the notification once the user taps it.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bookmark)
                .setContentTitle(appName)
                .setContentText("Новые чтения дня")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
        NotificationSender.log(context, "Daily notification posted");
    }
}
