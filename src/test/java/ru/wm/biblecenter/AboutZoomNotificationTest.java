/*
 * Robolectric tests that start the app through AppRun and reach screens through the drawer helpers
 * in Screens. They check About's version line, the changelog that appears once after an update,
 * pinch zoom with its stored scale, and the daily alarm with its notification and log file.
 * openAbout reaches About from any screen, and pinch builds two-finger touch events by hand. Saved
 * state is read straight from the default SharedPreferences and from the dialog and alarm shadows.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ru.wm.biblecenter.activities.About_;
import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.activities.Initialization_;
import ru.wm.biblecenter.activities.NotificationInfoActivity_;

/**
 * About with its changelog, the pinch zoom of the text, and the daily-reading notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutZoomNotificationTest {

    @Test
    public void aboutShowsTheVersionOfThePackage() throws Exception {
        // The version line is built from the package's version name.
        assertEquals("Версия 1.59", ((TextView) openAbout(AppRun.startUp()).findViewById(R.id.version)).getText().toString());
    }

    /**
     * A fresh install only records its version; a lower recorded version shows the changelog
     * once, newest version first.
     */
    @Test
    public void changelogShowsOnceAfterAnUpdate() throws Exception {
        Activity first = AppRun.startUp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
        // A first start shows no dialog and only stores 159 under changelog_version, so no
        // changelog is pending.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(159, prefs.getInt("changelog_version", 0));

        // Writing the lower number 158 makes the next opening of About act as if the app had been
        // updated, so it shows the changelog.
        prefs.edit().putInt("changelog_version", 158).commit();
        Activity about = openAbout(first);
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals("Версия 1.59", ((TextView) changelog.findViewById(R.id.changeset_title)).getText().toString());
        assertEquals("улучшена безопасность приложения",
                ((TextView) changelog.findViewById(R.id.changeset_entry_text)).getText().toString());
        // The stored version has caught up by now, so opening About again adds no dialog and the
        // shown count stays at one.
        AppRun.open(new Intent(about, About_.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A pinch scales the text to the nearest step and keeps it for the screens opened next;
     * the account screens keep their size.
     */
    @Test
    public void pinchScalesTheTextAndKeepsTheScale() throws Exception {
        Activity about = openAbout(AppRun.startUp());
        TextView version = about.findViewById(R.id.version);
        float size = version.getTextSize();
        // 120 px wider: 2^(120/200) = 1.52, the step 1.5.
        pinch(about, 200, 320);
        // The 0.5 px tolerance absorbs the rounding of the scaled pixel size.
        assertEquals(size * 1.5f, version.getTextSize(), 0.5f);
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(about).getFloat("scale_factor", 0), 0);

        Activity again = AppRun.open(new Intent(about, About_.class));
        // The pause gives the new screen time to apply the stored scale before its size is read.
        Screens.pause(300);
        assertEquals(size * 1.5f, ((TextView) again.findViewById(R.id.version)).getTextSize(), 0.5f);
        Activity login = AppRun.open(new Intent(about, AccountLogin_.class));
        Screens.pause(300);
        // A freshly inflated copy of the same layout gives the unscaled size, so equality proves
        // the login screen ignores the stored factor.
        TextView plain = LayoutInflater.from(login).inflate(R.layout.account_login_view, null).findViewById(R.id.edt_email);
        assertEquals(plain.getTextSize(), ((TextView) login.findViewById(R.id.edt_email)).getTextSize(), 0);
    }

    /**
     * Each start asks for the daily alarm and sets it only once; when it fires, a notification
     * that opens the app is posted, and NotificationInfoActivity_ saves the scheduler log.
     */
    @Test
    public void dailyNotificationIsScheduledOnceAndPostedWhenFired() throws Exception {
        Activity first = AppRun.startUp();
        // The second start must not add another alarm, so exactly one stays scheduled.
        AppRun.startUp();
        ShadowAlarmManager alarms = shadowOf(first.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        // Sending the alarm's PendingIntent directly runs NotificationReceiver without waiting a
        // day.
        alarms.peekNextScheduledAlarm().operation.send();
        NotificationManager notifications = first.getSystemService(NotificationManager.class);
        // The broadcast is delivered through the looper, so the test idles for up to 5000 ms until
        // the notification shows up.
        AppRun.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1, 5000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Initialization_.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        AppRun.open(new Intent(first, NotificationInfoActivity_.class));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("Log file 'scheduler.log' was created inside '" + folder.getPath() + "' folder!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        String log = Files.readString(new File(folder, "scheduler.log").toPath());
        // Splitting on the phrase and subtracting one counts its occurrences: both starts together
        // must have logged exactly one scheduling.
        assertEquals(1, log.split("Daily notification scheduled from").length - 1);
        assertTrue(log.contains("Daily notification posted"));
    }

    private static Activity openAbout(Activity screen) throws Exception {
        return AppRun.open(Screens.drawer(screen, item -> screen.getString(R.string.menu_about).equals(item.getCaption())));
    }

    /**
     * Two fingers put down the given distance apart, spread to the other distance and lifted.
     */
    private static void pinch(Activity activity, float from, float to) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        // Pointer index 1 is shifted into the action bits, so the down and up events refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
        for (int action : actions) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Pointer 0 stays at x=0 and pointer 1 goes from 'from' to 'to'. For example, 200 to
            // 320 widens the span by 120 px.
            coords[1].x = action == actions[0] ? from : to;
            long now = SystemClock.uptimeMillis();
            // The trailing arguments are meta state 0, button state 0, x and y precision 1, device
            // id 0, edge flags 0, source 0 and flags 0.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
