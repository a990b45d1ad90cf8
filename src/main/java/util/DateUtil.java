package util;

import java.util.Calendar;
import java.util.Date;

public abstract class DateUtil {
	/**
	 * The same day of the same year. Both calendars use the default time zone; a null date
	 * throws.
	 */
	public static boolean isSameDate(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(d1.getTime());
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(d2.getTime());
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
