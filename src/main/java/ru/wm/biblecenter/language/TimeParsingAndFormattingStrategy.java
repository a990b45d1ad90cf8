/*
 * Contract for turning second counts and dates into display strings and for splitting seconds into
 * hours and minutes.
 */
package ru.wm.biblecenter.language;

import java.util.Date;

public interface TimeParsingAndFormattingStrategy {

	public String getTimeString(int totalSeconds, int maxUnitsCount);
	public String getTimeString(int totalSeconds);
	public String getDateString(Date date);
	public int getHours(int totalSeconds);
	public int getMinutes(int totalSeconds);
	
}
