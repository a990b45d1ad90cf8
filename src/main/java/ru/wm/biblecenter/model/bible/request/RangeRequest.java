/*
 * Defines only two negative constants, START and END.
 */
package ru.wm.biblecenter.model.bible.request;

public class RangeRequest {
	
	public static final int START = -1;
	public static final int END = -2;
}
