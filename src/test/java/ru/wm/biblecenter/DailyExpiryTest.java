package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.activities.Initialization_;
import ru.wm.biblecenter.activities.ReadingsActivity_;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItemsLoadingJob;
import util.DateUtil;

/**
 * Readings expire daily: yesterday's copy is not today's reading, whether the server is down or
 * up.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyExpiryTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void yesterdaysReadingsAreNotTakenForTodays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loadedYesterday(context);

        // Today, the server down: no readings for today, so start-up opens the Bible, and the
        // readings screen, reached from the launcher, has no reading of yesterday in it.
        Activity first = ReadingsTest.startUpAgainst(closedPort());
        assertEquals(BibleActivity_.class, first.getClass());
        // The launcher again, in the same process: Initialization finishes in onCreate, so the
        // platform runs nothing after it.
        Activity readings = AppRun.open(AppRun.nextStarted(
                Robolectric.buildActivity(Initialization_.class).create().get(), 5000));
        assertEquals(ReadingsActivity_.class, readings.getClass());
        assertEquals("", ((TextView) readings.findViewById(R.id.item_title)).getText().toString());

        // The server back up: today's readings.
        first = ReadingsTest.startUpAgainst(AppRun.server().getBaseUrl());
        assertEquals(ReadingsActivity_.class, first.getClass());
        assertTrue(((TextView) first.findViewById(R.id.item_title)).getText().toString().startsWith("Сегодня"));
    }

    @Test
    public void sameDateIsTheSameDayOfTheSameMonthAndYear() {
        assertTrue(DateUtil.isSameDate(date(2024, Calendar.JANUARY, 5, 0), date(2024, Calendar.JANUARY, 5, 23)));
        assertFalse(DateUtil.isSameDate(date(2024, Calendar.JANUARY, 5, 12), date(2024, Calendar.FEBRUARY, 5, 12)));
        assertFalse(DateUtil.isSameDate(date(2024, Calendar.JANUARY, 5, 12), date(2025, Calendar.JANUARY, 5, 12)));
    }

    /**
     * Yesterday's run of the readings job against the stand-in: yesterday's feed in the cache,
     * with yesterday's file time.
     */
    private static void loadedYesterday(Context context) throws Exception {
        AppRun.server();
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - DAY));
        new ReadingItemsLoadingJob(context, null) {
            @Override
            public DataInfo getDataInfo() {
                return new DataInfo("Чтения дня", DataInfo.PROTOCOL_VERSION + "/readings/" + yesterday, DataType.READINGS);
            }
        }.checkForUpdate(null, false);
        for (File cached : context.getCacheDir().listFiles()) {
            cached.setLastModified(System.currentTimeMillis() - DAY);
        }
    }

    private static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static Date date(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, 0, 0);
        return calendar.getTime();
    }
}
