package ru.wm.biblecenter.language;

import java.util.Calendar;
import java.util.Date;

/**
 * Russian dates ("17 декабря 2026") and durations ("1 час 5 минут") with the plural forms the
 * numbers take.
 */
public class RussianLanguage {

    private static final String[] MONTHS_GENITIVE = {
        "января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря"
    };

    /**
     * Forms for 1, for 2–4 and for 5 of each unit, from the largest unit down.
     */
    private static final String[][] UNITS = {
        {"день", "дня", "дней"},
        {"час", "часа", "часов"},
        {"минута", "минуты", "минут"},
        {"секунда", "секунды", "секунд"}
    };

    private static final int[] UNIT_SECONDS = {24 * 3600, 3600, 60, 1};

    private RussianLanguage() {
    }

    /**
     * The form a number takes: 1, 21, 101 → first; 2–4, 22–24 → second; 0, 5–20, 25… → third.
     */
    static String pluralForm(int n, String[] forms) {
        int mod100 = Math.abs(n) % 100;
        int mod10 = mod100 % 10;
        if (mod10 == 1 && mod100 != 11) {
            return forms[0];
        }
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            return forms[1];
        }
        return forms[2];
    }

    /**
     * At most maxUnitsCount non-zero units, largest first: 3725 s with 2 units gives
     * "1 час 2 минуты". Zero seconds give "0 секунд".
     */
    public static String getTimeString(int totalSeconds, int maxUnitsCount) {
        StringBuilder result = new StringBuilder();
        int rest = totalSeconds;
        int units = 0;
        for (int i = 0; i < UNITS.length && units < maxUnitsCount; i++) {
            int value = rest / UNIT_SECONDS[i];
            rest %= UNIT_SECONDS[i];
            if (value > 0) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(value).append(' ').append(pluralForm(value, UNITS[i]));
                units++;
            }
        }
        return units == 0 ? "0 " + UNITS[UNITS.length - 1][2] : result.toString();
    }

    public static String getTimeString(int totalSeconds) {
        return getTimeString(totalSeconds, UNITS.length);
    }

    public static String getDateString(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + MONTHS_GENITIVE[calendar.get(Calendar.MONTH)]
            + " " + calendar.get(Calendar.YEAR);
    }

    public static int getHours(int totalSeconds) {
        return totalSeconds / 3600;
    }

    public static int getMinutes(int totalSeconds) {
        return totalSeconds % 3600 / 60;
    }
}
