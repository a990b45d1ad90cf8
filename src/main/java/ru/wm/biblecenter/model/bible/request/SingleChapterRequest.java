/*
 * Pairs a chapter number with a verses request and forwards the starting and ending verse queries
 * to it, so a null request makes them throw.
 */
package ru.wm.biblecenter.model.bible.request;

public class SingleChapterRequest {
	
	private int mChapterNo;
	private VersesRequest mVerses;
	
	public SingleChapterRequest(int chapterNo, VersesRequest verses) {
		mChapterNo = chapterNo;
		mVerses = verses;
	}
	
	public int getChapterNo() {
		return mChapterNo;
	}
	
	public int getEndingVerse() {
		return mVerses.getEndingVerse();
	}
	
	public int getStartingVerse() {
		return mVerses.getStartingVerse();
	}
	
	

}
