/*
 * Serializable named group of books, keyed by book code. The LinkedHashMap keeps books in
 * insertion order for both index access and iteration.
 */
package ru.wm.biblecenter.model.bible.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ru.wm.biblecenter.model.bible.IBookGroupInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class BooksGroupInfo implements IBookGroupInfo,  Serializable {
	private String mName;
	private HashMap<String, IBookInfo> mBooks = new LinkedHashMap<String, IBookInfo>();

	public BooksGroupInfo(String name) {
		mName = name;
	}
	
	public void addBook(IBookInfo book) {
		// A second book with the same code replaces the first but keeps the first one's position.
		mBooks.put(book.getBookCode(), book);
	}

	@Override
	public IBookInfo getBookAtIndex(int i) {
		// Copies all values to an array on each call, so the cost grows with the group size. An
		// index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
		return (IBookInfo) mBooks.values().toArray()[i];
	}

	@Override
	public String getBookGroupName() {
		return mName;
	}

	@Override
	public int getBooksCount() {
		return mBooks.size();
	}

	@Override
	public Iterator<IBookInfo> getBooksIterator() {
		return mBooks.values().iterator();
	}
}
