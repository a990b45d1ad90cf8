package ru.wm.biblecenter.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import ru.wm.biblecenter.AppContext_;
import ru.wm.biblecenter.common.LogUtil;

/**
 * Schedules the daily "new readings" notification: an inexact repeating alarm, once a day from
 * the next 07:00, that wakes NotificationReceiver. Each step goes to the scheduler log.
 */
public class NotificationSender {

    private static final int HOUR_OF_DAY = 7;
    private static final int REQUEST_CODE = 0;

    /**
     * The alarm exists as long as its PendingIntent does, so asking for the same PendingIntent
     * without creating it tells whether the alarm is set. After a reboot both are gone.
     */
    public boolean isNotificationScheduled(Context context) {
        boolean scheduled = getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
        log(context, "Daily notification scheduled: " + scheduled);
        return scheduled;
    }

    public void scheduleNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            log(context, "No AlarmManager, daily notification not scheduled");
            return;
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        log(context, "Daily notification scheduled from " + start.getTime());
    }

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Adds the message to the scheduler log and writes it out at once, so it survives the
     * process.
     */
    static void log(Context context, String message) {
        LogUtil logUtil = AppContext_.getInstance_(context).getLogUtil();
        logUtil.add(message);
        logUtil.flush();
    }
}
