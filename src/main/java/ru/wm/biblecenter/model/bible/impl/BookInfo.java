/*
 * Serializable book description with a code, a short name and a full name. The chapter count stays
 * -1 until setChaptersCount is called.
 */
package ru.wm.biblecenter.model.bible.impl;

import java.io.Serializable;

import ru.wm.biblecenter.model.bible.IBookInfo;

public class BookInfo implements IBookInfo, Serializable {
	private String mName;
	private int mChaptersCount = -1;
	private String mShort;
	private String bookCode;

	public BookInfo(String bookCode, String bookShort, String bookName) {
		this.bookCode = bookCode;
		mShort = bookShort;
		mName = bookName;
	}

	@Override
	public String getBookCode() {
		return bookCode;
	}

	@Override
	public String getBookName() {
		return mName;
	}

	@Override
	public int getChaptersCount() {
		return mChaptersCount;
	}

	@Override
	public String getShortName() {
		return mShort;
	}

	public void setChaptersCount(int chaptersCount) {
		mChaptersCount = chaptersCount;
	}
}
