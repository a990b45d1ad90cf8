/*
 * Identity, display names and chapter count of one book.
 */
package ru.wm.biblecenter.model.bible;

public interface IBookInfo {

	String getBookCode();
	String getBookName();
	String getShortName();
	int getChaptersCount();
	
}
