/*
 * In-memory Bible description: an ordered list of book groups plus an index of every book by its
 * code. addGroup and update both fill the index from the groups' books, so lookups by id and the
 * flat book iterator cover every book added through them.
 */
package ru.wm.biblecenter.model.bible.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBookGroupInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class BibleInfo extends AbstractLoaderData implements IBibleInfo{

	private static final String LOG_TAG = BibleInfo.class.getName();
	
	/**
	 * Groups are kept in the order they were added.
	 */
	private List<IBookGroupInfo> mBookGroups = new ArrayList<IBookGroupInfo>();
	/**
	 * A LinkedHashMap keeps books in first-insertion order; a second book with the same code
	 * replaces the first but keeps its position.
	 */
	private HashMap<String, IBookInfo> mBooks = new LinkedHashMap<String, IBookInfo>();
	private boolean mHasStructure;

	BibleInfo() {
	}
	
	/**
	 * Adds the group and indexes each of its books by code.
	 */
	public void addGroup(IBookGroupInfo group) {
		mBookGroups.add(group);
		Iterator<IBookInfo> iter = group.getBooksIterator();
		while (iter.hasNext()) {
			IBookInfo book = iter.next();
			mBooks.put(book.getBookCode(), book);
		}
		
	}

	@Override
	public int getBooksCount() {
		return mBooks.size();
	}

	@Override
	public IBookGroupInfo getBookGroupAtIndex(int groupNo) {
		// Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
		return mBookGroups.get(groupNo);
	}

	@Override
	public int getBookGroupsCount() {
		return mBookGroups.size();
	}

	@Override
	public Iterator<IBookInfo> getBooksIterator() {
		return mBooks.values().iterator();
	}
	
	void setHasStructure(boolean hasStructure) {
		this.mHasStructure = hasStructure;
	}

	@Override
	public boolean hasStructure() {
		return mHasStructure;
	}

	@Override
	public IBookInfo getBookById(String bookId) {
		// Returns null for an unknown book id.
		return mBooks.get(bookId);
	}

	/**
	 * Swaps in new collections instead of clearing the old ones, so iterators already handed out
	 * keep walking the old data. Groups and books are copied by reference from the source, and the
	 * structure flag is copied too.
	 */
	@Override
	public void update(IBibleInfo bibleInfo) {
		mBookGroups = new ArrayList<IBookGroupInfo>();
		mBooks = new LinkedHashMap<String, IBookInfo>();
		for (int i=0; i<bibleInfo.getBookGroupsCount(); i++) {
			mBookGroups.add(bibleInfo.getBookGroupAtIndex(i));
		}
		Iterator<IBookInfo> iter = bibleInfo.getBooksIterator();
		while (iter.hasNext()) {
			IBookInfo book = iter.next();
			mBooks.put(book.getBookCode(), book);
		}

		setHasStructure(bibleInfo.hasStructure());

	}
	
}
