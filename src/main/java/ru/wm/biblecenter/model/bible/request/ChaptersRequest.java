/*
 * Pairs the single-chapter requests that mark where a requested span of chapters starts and where
 * it ends, stored as given.
 */
package ru.wm.biblecenter.model.bible.request;

public class ChaptersRequest {
	
	private SingleChapterRequest mEndingRequest;
	private SingleChapterRequest mStartingRequest;
	
	

	public ChaptersRequest(SingleChapterRequest startingRequest, SingleChapterRequest endingRequest) {
		mStartingRequest = startingRequest;
		mEndingRequest = endingRequest;
	}

	public SingleChapterRequest getEndingRequest() {
		return mEndingRequest;
	}

	public SingleChapterRequest getStartingRequest() {
		return mStartingRequest;
	}
	
}
