/*
 * Russian time and date formatting behind the TimeParsingAndFormattingStrategy interface; every
 * method passes its arguments unchanged to the matching static method of RussianLanguage.
 */
package ru.wm.biblecenter.language;

import java.util.Date;

public class RussianTimeParsingAndFormattingStrategy implements TimeParsingAndFormattingStrategy{

	/**
	 * maxUnitsCount is forwarded as given; any limit on the number of time units is applied by
	 * RussianLanguage.
	 */
	@Override
	public String getTimeString(int totalSeconds, int maxUnitsCount) {
		return RussianLanguage.getTimeString(totalSeconds, maxUnitsCount);
	}

	@Override
	public String getTimeString(int totalSeconds) {
		return RussianLanguage.getTimeString(totalSeconds);
	}
	
	@Override
	public String getDateString(Date date) {
		return RussianLanguage.getDateString(date);
	}

	@Override
	public int getHours(int totalSeconds) {
		return RussianLanguage.getHours(totalSeconds);
	}

	@Override
	public int getMinutes(int totalSeconds) {
		return RussianLanguage.getMinutes(totalSeconds);
	}
	
	
}
