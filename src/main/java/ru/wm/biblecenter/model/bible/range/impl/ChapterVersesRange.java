/*
 * Stores one chapter's verses keyed by verse number, in the order they were added, and answers
 * positional and summary queries over them. Start and end index are the verse numbers of the first
 * and last added verses. Index-based access counts positions in that same order. The group count
 * is cached until the next addVerse.
 */
package ru.wm.biblecenter.model.bible.range.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;

public class ChapterVersesRange implements IChapterVersesRange {
	
	private int mChapterNo;
	private int mCachedGroupsCount;
	/**
	 * A LinkedHashMap keeps insertion order; re-adding a verse number replaces the verse but keeps
	 * its original position.
	 */
	private LinkedHashMap<Integer, Verse> mVerses;
	
	public ChapterVersesRange(int chapterNo) {
		mChapterNo = chapterNo;
		mVerses = new LinkedHashMap<Integer, Verse>();
		// Zero means not yet computed, which is why addVerse resets the count to zero.
		mCachedGroupsCount = 0;
	}
	
	public void addVerse(Verse verse) {
		mVerses.put(verse.getVerseNo() , verse);
		mCachedGroupsCount = 0;
	}

	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getAllVerses()
	 */
	@Override
	public List<Verse> getAllVerses() {
		return new ArrayList<Verse>(mVerses.values());
	}

	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getChapterNo()
	 */
	@Override
	public int getChapterNo() {
		return mChapterNo;
	}
	
	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getEndIndex()
	 */
	@Override
	public int getEndIndex() {
		// This is the last key in insertion order, not the largest one: adding verses 5 then 3
		// gives 3. On an empty range keys.length - 1 is -1, so the access throws.
		Integer[] keys = mVerses.keySet().toArray(new Integer[mVerses.size()]);
		return keys[keys.length - 1];
	}
	
	/**
	 * Return list of verses that pass the filter.
	 *  
	 * @param filter - accepting filter
	 * @return list of verses that pass the filter
	 */
	@Override
	public List<Verse> getFilteredVerses(AbstractVerseRef filter) {
		List<Verse> result = new ArrayList<Verse>();
        for(Verse verse : getAllVerses()) {
			if(filter.isAcceptableFor(verse.bookId, verse.getChapterNo(), verse.getVerseNo()))
                result.add(verse);
        }
        return result;
	}
	
	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getGroupsCount()
	 */
	@Override
	public int getGroupsCount() {
		if (mCachedGroupsCount == 0) {
			Iterator<Verse> it = mVerses.values().iterator();
			int groupCount = 0;
			// Counts runs of neighbouring verses that share a group number, in insertion order:
			// groups 1, 1, 2, 1 give 3.
			int lastGroupId = -1000;
	
			while(it.hasNext()) {
				Verse verse = it.next();
				if (lastGroupId != verse.getGroupNo()) {
					groupCount++;
					lastGroupId = verse.getGroupNo();
				}
			}
			mCachedGroupsCount = groupCount;
		}
		return mCachedGroupsCount;
	}

	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getSize()
	 */
	@Override
	public int getSize() {
		return mVerses.size();
	}
	
	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getStartIndex()
	 */
	@Override
	public int getStartIndex() {
		return mVerses.keySet().toArray(new Integer[mVerses.size()])[0];
	}

	/**
	 * @see ru.wm.biblecenter.model.bible.range.IChapterVersesRange#getVerseAtIndex(int)
	 */
	@Override
	public Verse getVerseAtIndex(int index) {
		// The index is a position in insertion order, not a verse number; the values are copied
		// into an array on each call.
		return mVerses.values().toArray(new Verse[mVerses.size()])[index];
	}
}
