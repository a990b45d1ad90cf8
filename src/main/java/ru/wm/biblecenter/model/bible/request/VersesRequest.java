/*
 * Stores a starting and an ending verse number as given and returns them unchanged.
 */
package ru.wm.biblecenter.model.bible.request;

public class VersesRequest {
	
	private int mEnd;
	private int mStart;
	
	public VersesRequest(int startingVerse, int endingVerse) {
		mStart = startingVerse;
		mEnd = endingVerse;
	}
	
	public int getEndingVerse() {
		return mEnd;
	}
	
	public int getStartingVerse() {
		return mStart;
	}
	
	

}
