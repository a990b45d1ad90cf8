/*
 * Contract for the current reading position: a book id with either a chapter number or a fragment
 * path, plus scroll offset and reading flag. It also saves to app settings, reinitialises, and
 * builds content and navigation state strings.
 */
package ru.wm.biblecenter.model.bible;

import java.util.List;
import java.util.regex.Pattern;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.structure.IBookStructure;

public interface IBibleReadingPositionModel {

	public static final String NO_BOOK_ID = "none";
	
	/**
	 * Matches a word, a space, digits, a space and digits; for "abc 3 12" the groups are "abc",
	 * "3" and "12".
	 */
	public static final Pattern PATTERN_CHAPTER = Pattern.compile("(\\w+) (\\d+) (\\d+)");
	/**
	 * Matches a word, a bracketed and possibly empty run of word characters and dots, then digits;
	 * "abc [x.y] 7" gives groups "abc", "x.y" and "7".
	 */
	public static final Pattern PATTERN_FRAGMENT = Pattern.compile("(\\w+) \\[([\\w.]*)\\] (\\d+)");
	
	boolean hasReadingPosition();

	String getBookId();

	int getChapterNo();

	void setReadingPosition(String bookId, int chapterNo, IBookInfo bookInfo);

	/**
	 * @param verseRef Position
	 */
	void setReadingPosition(AbstractVerseRef verseRef, IBookInfo bookInfo);
	
	void setReadingPosition(String bookId, List<String> fragmentPath, IBookInfo bookInfo, IBookStructure bookStructure);

	void reinit();

	void saveToAppSettings();

	String getPositionFullName();

	void setScrollPosition(int scrollPosition);

	int getScrollPosition();

	void setIsReading(boolean isReading);

	boolean isReading();

	List<String> getFragmentPath();

	String createContentState();

	String createNavigationState();

	public String toString();
}
