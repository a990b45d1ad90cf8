/*
 * Read-only view of a Bible's books and book groups, with lookup by book id and a flag for
 * structure files, plus update to copy another instance's state.
 */
package ru.wm.biblecenter.model.bible;

import java.util.Iterator;

public interface IBibleInfo {

	int getBooksCount();
	int getBookGroupsCount();
	Iterator<IBookInfo> getBooksIterator(); 
	boolean hasStructure();
	void update(IBibleInfo bibleInfo);
	
	IBookInfo getBookById(String bookId);
	IBookGroupInfo getBookGroupAtIndex(int groupNo);
	
}
