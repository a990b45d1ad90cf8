/*
 * A named group of books, reachable by index or by iterator.
 */
package ru.wm.biblecenter.model.bible;

import java.util.Iterator;

public interface IBookGroupInfo {
	
	String getBookGroupName();
	int getBooksCount();
	IBookInfo getBookAtIndex(int bookNo);
	Iterator<IBookInfo> getBooksIterator(); 

}
