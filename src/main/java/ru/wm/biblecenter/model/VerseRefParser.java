/*
 * Turns reference text of the form "bookId chapter…" into a verse reference. If the part after the
 * book contains '.' or ',', the result is a VerseRefList of ranges. Otherwise it is a
 * VersesRefSpan, which can run across chapters. Malformed text is logged and yields null.
 */
package ru.wm.biblecenter.model;

import android.util.Log;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public class VerseRefParser {

	/**
	 * These separators are shared with VerseRefList.toString, so the text it writes follows the
	 * notation read here.
	 */
	static String BOOK_SEPARATOR = " ";
	static char[] LIST_SEPARATOR_CHARS = new char[] { '.', ',' };
	/**
	 * The character class matches either list separator, so "1-3.7" and "1-3,7" split the same
	 * way.
	 */
	static String LIST_SEPARATOR = "[" + LIST_SEPARATOR_CHARS[0] + LIST_SEPARATOR_CHARS[1] + "]";
	static String RANGE_SEPARATOR = "-";
	static String VERSE_SEPARATOR = ":";
	private static final String LOG_TAG = "ru.wm.biblecenter.model.VerseRefParser";

	public static AbstractVerseRef parse(String verseRef) {
		// Exactly one space must separate the book id from the rest. A book id that contains a
		// space gives three parts and is rejected.
		String[] refs = verseRef.split(BOOK_SEPARATOR);
		if (refs.length != 2) {
			Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't recognize book code!");
			return null;
		}

		String bookId = refs[0];
		String refSpecs = refs[1];

		// Any '.' or ',' selects the list form, even when only one range follows it.
		if (StringUtils.containsAny(refSpecs, LIST_SEPARATOR_CHARS)) {
			// VerseRefList
			VerseRefList versesRefList = new VerseRefList();
			versesRefList.setBookId(bookId);
			// The list form needs a chapter and a colon: "5:1-3,7" splits into "5" and "1-3,7".
			String[] chapterAndVerseRefs = refSpecs.split(VERSE_SEPARATOR);
			if (chapterAndVerseRefs.length != 2) {
				Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't recognize chapter number!");
				return null;
			}
			Integer chapterNo;
			try {
				chapterNo = Integer.valueOf(chapterAndVerseRefs[0]);
				versesRefList.setChapterNo(chapterNo);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. '" + chapterAndVerseRefs[0]
						+ "' is not valid integer!");
				return null;
			}

			String[] verseRanges = chapterAndVerseRefs[1].split(LIST_SEPARATOR);
			Integer minVerseNo = null, maxVerseNo = null;

			for (String verseRange : verseRanges) {
				// Each piece is either "a" or "a-b", and a single number becomes the range a-a.
				// Range.between accepts its bounds in either order, so "7-3" gives 3-7.
				String[] verseNumbers = verseRange.split(RANGE_SEPARATOR);
				try {
					minVerseNo = Integer.valueOf(verseNumbers[0]);

					if (verseNumbers.length == 2) {
						maxVerseNo = Integer.valueOf(verseNumbers[1]);
					} else
						maxVerseNo = minVerseNo;

					versesRefList.getRanges().add(Range.between(minVerseNo, maxVerseNo));
				} catch (Exception ex) {
					Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't convert '" + verseRange
							+ "' into verse range!");
					return null;
				}
			}

			return versesRefList;
		} else {
			// VerseRefSpan
			VersesRefSpan versesRefSpan = new VersesRefSpan();
			versesRefSpan.setBookId(bookId);
			// In the span form, "5:1-6:3" splits on '-' into the start "5:1" and the end "6:3".
			// The start may leave out the verse, as in "5-7".
			String[] verseRanges = refSpecs.split(RANGE_SEPARATOR);
			String[] fromRefs = verseRanges[0].split(VERSE_SEPARATOR);

			try {
				Integer chapterNo = Integer.valueOf(fromRefs[0]);
				versesRefSpan.setChapterNo(chapterNo);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't convert '" + fromRefs[0]
						+ "' into chapter number!");
				return null;
			}

			if (fromRefs.length == 2) {
				try {
					Integer fromVerseNo = Integer.valueOf(fromRefs[1]);
					versesRefSpan.setVerseNo(fromVerseNo);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't convert '" + fromRefs[1]
							+ "' into verse number!");
					return null;
				}
			}

			if (verseRanges.length == 2) {
				String[] thruRefs = verseRanges[1].split(VERSE_SEPARATOR);
				try {
					int thruVerseNo = Integer.valueOf(thruRefs[0]);
					// With a colon, the end names its own chapter and verse: "5:1-6:3" sets
					// chapter-through 6 and verse-through 3.
					if (thruRefs.length == 2) {
						versesRefSpan.setChapterThroughNo(thruVerseNo);
						thruVerseNo = Integer.valueOf(thruRefs[1]);
					} else {
						// Without a colon, the end is a chapter if the start has no verse above 0,
						// so "5-7" means chapters 5 to 7. Otherwise it is a verse, so "5:1-3"
						// means verses 1 to 3 of chapter 5.
						if (versesRefSpan.getVerseNo() <= 0) {
							versesRefSpan.setChapterThroughNo(thruVerseNo);
							return versesRefSpan;
						}
					}

					versesRefSpan.setVerseThroughNo(thruVerseNo);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Incorrect ref notation '" + verseRef + "'. Can't convert '" + verseRanges[1]
							+ "' into thru value!");
					return null;
				}
			}

			return versesRefSpan;
		}
	}
}
