/*
 * Holds the current Bible reading position in one of three forms: a parsed verse reference, a book
 * plus chapter number, or a book plus a fragment path. It also keeps a scroll offset and a display
 * name. readFromAppSettings fills these fields from preferences when the object is injected. The
 * setReadingPosition overloads change them, and saveToAppSettings writes them back as
 * "position<;>fullName". The static converter turns the same stored string into a navigation state
 * for choosing a chapter or fragment.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.fragment.bible.BibleNavigationBookSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragment;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VerseRefParser;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BibleReadingPositionModel implements IBibleReadingPositionModel {
	private static final String LOG_TAG = BibleReadingPositionModel.class
			.getName();

	/**
	 * Splits the stored position from its display name, as in "gen 3 120<;>Genesis 3".
	 */
	public static final String POSITION_NAME_SEPARATOR = "<;>";

	@Pref
	BCPrefs_ prefs;

	private String mBookId = NO_BOOK_ID;
	private boolean mIsReading = false;
	private int mChapterNo = 0;
	private List<String> mFragmentPath = new ArrayList<String>();
	private int mScrollPosition = 0;
	private String positionFullName = "";

	/**
	 * When set, this takes priority over the chapter and fragment fields in createContentState,
	 * hasReadingPosition and saveToAppSettings.
	 */
	AbstractVerseRef ref;

	@Override
	public String createContentState() {
		String resp = null;
		if (ref != null) {
			resp = ref.toString();
		} else {
			resp = getBookId() == null ? NO_BOOK_ID : getBookId()
					+ " "
					+ (getChapterNo() > 0 ? getChapterNo() : "["
							+ StringUtils.join(mFragmentPath, ".") + "]") + " "
					+ getScrollPosition();
		}
		return resp;
	}

	@Override
	public String createNavigationState() {
		return String
				.format("%s %d %d {%s}", getBookId() == null ? NO_BOOK_ID
						: getBookId(), BibleNavigationFragment.SELECTING_BOOK,
						BibleNavigationBookSelectionView.BookSelectionMode.TILE.ordinal(),
						"");
	}

	/**
	 * Tries the chapter pattern first, then the fragment pattern, then VerseRefParser. The result
	 * is an empty string if the input is empty or nothing matches.
	 */
	public static String getNavigationPositionFromContentPosition(
			String readingPosition) {
		String[] arr = StringUtils.splitByWholeSeparator(
				readingPosition, BibleReadingPositionModel.POSITION_NAME_SEPARATOR);
		String res = "";

		if ((arr != null) && (arr.length != 0)) {
			String stringifiedPos = arr[0];
			String fullName = "";

			if (arr.length > 1) {
				fullName = arr[1];
			}

			Log.d(LOG_TAG, "Read stringified position: " + stringifiedPos);

			// match chapter
			String bookId = "";
			Matcher m = PATTERN_CHAPTER.matcher(stringifiedPos);
			if (m.find()) {
				bookId = m.group(1);
				// If the book id is NO_BOOK_ID, the result is just a leading space plus
				// SELECTING_CHAPTER.
				if (!bookId.equals(NO_BOOK_ID)) {
					res = bookId;
				}
				res += " " + BibleNavigationFragment.SELECTING_CHAPTER;
				return res;
			}

			// match fragment
			m = PATTERN_FRAGMENT.matcher(stringifiedPos);
			if (m.find()) {
				bookId = m.group(1);
				if (bookId.equals(NO_BOOK_ID)) {
					bookId = "";
				}
				List<String> fragmentPath = Arrays.asList(m.group(2)
						.split("[.]"));

				if (fragmentPath != null && !fragmentPath.isEmpty()) {
					res = bookId
							+ " "
							+ BibleNavigationFragment.SELECTING_FRAGMENT;
					// The last path element is dropped so that navigation opens its parent. For
					// example, path a.b.c gives "{a.b}", and a one-element path gives "{}".
					res += " "
							+ 2
							+ " {"
							+ StringUtils.join(
									fragmentPath.subList(0,
											fragmentPath.size() - 1), ".")
							+ "}";
					return res;
				}
			}

			// Select book
			AbstractVerseRef ref = VerseRefParser.parse(stringifiedPos);

			if (ref != null) {
				res = ref.getBookId()
						+ " "
						+ BibleNavigationFragment.SELECTING_CHAPTER;
			} else {
				Log.e(LOG_TAG, "Error parsing string: "
						+ stringifiedPos);
			}
		}

		return res;
	}

	@Override
	public String getBookId() {
		return mBookId;
	}

	@Override
	public int getChapterNo() {
		return mChapterNo;
	}

	public List<String> getFragmentPath() {
		return mFragmentPath;
	}

	@Override
	public String getPositionFullName() {
		return positionFullName;
	}

	@Override
	public int getScrollPosition() {
		return mScrollPosition;
	}

	@Override
	public boolean hasReadingPosition() {
		if (ref != null) {
			return true;
		}
		// A book with neither a positive chapter nor a non-empty fragment path does not count as a
		// position.
		if (StringUtils.isNotEmpty(getBookId())
				&& ((getChapterNo() > 0) || (mFragmentPath != null && !mFragmentPath
						.isEmpty()))) {
			return true;
		}
		return false;
	}

	/**
	 * Runs after prefs is injected, because readFromAppSettings reads through it.
	 */
	@AfterInject
	protected void init() {
		readFromAppSettings();

		Log.d(LOG_TAG, (mIsReading ? "Reading" : "Navigating")
				+ " position was read from settings: book id: '" + mBookId
				+ "', fragment path: " + mFragmentPath + ", scroll position: "
				+ mScrollPosition);
	}

	public boolean isReading() {
		return mIsReading;
	}

	@Override
	public void reinit() {
		// The scroll position and full name are left as they were.
		mBookId = null;
		mChapterNo = -1;
		ref = null;
		mFragmentPath = new ArrayList<String>();
	}

	private void readFromAppSettings() {
		String[] arr = StringUtils.splitByWholeSeparator(
				prefs.BIBLE_READING_POSITION().get(),
				BibleReadingPositionModel.POSITION_NAME_SEPARATOR);

		if ((arr != null) && (arr.length != 0)) {
			String stringifiedPos = arr[0];

			if (arr.length > 1) {
				positionFullName = arr[1];
			}

			Log.d(LOG_TAG, "Read stringified position: " + stringifiedPos);

			// Try to match content position
			Matcher m = PATTERN_CHAPTER.matcher(stringifiedPos);
			// Only one form is loaded per read: chapter first, then fragment, then verse
			// reference. Fields the chosen form does not set keep their earlier values.
			if (m.find()) {
				mBookId = m.group(1);
				if (mBookId.equals(NO_BOOK_ID)) {
					mBookId = "";
				}
				mChapterNo = Integer.parseInt(m.group(2));
				mScrollPosition = Integer.parseInt(m.group(3));
			} else {
				m = PATTERN_FRAGMENT.matcher(stringifiedPos);
				if (m.find()) {
					mBookId = m.group(1);
					if (mBookId.equals(NO_BOOK_ID)) {
						mBookId = "";
					}
					mFragmentPath = Arrays.asList(m.group(2).split("[.]"));
					mScrollPosition = Integer.parseInt(m.group(3));
				} else {
					ref = VerseRefParser.parse(stringifiedPos);

					if (ref == null) {
						Log.e(LOG_TAG, "Error parsing string: "
								+ stringifiedPos);
					}
				}
			}
		}
	}

	public void saveToAppSettings() {
		// A positive chapter wins over the fragment path. For example, book "gen", chapter -1,
		// path [a, b] and scroll 0 give "gen [a.b] 0<;>name". A null book id stores only
		// NO_BOOK_ID, with no separator or name.
		String readingPosition = getBookId() == null ? NO_BOOK_ID : (getBookId() + " " + (getChapterNo() > 0 ? getChapterNo()
				: "[" + StringUtils.join(mFragmentPath, ".") + "]") + " " + mScrollPosition + POSITION_NAME_SEPARATOR + positionFullName);
		// A verse reference replaces the form built above.
		if (ref != null) {
			readingPosition = ref.toString() + POSITION_NAME_SEPARATOR
					+ positionFullName;
		}

		Log.d(LOG_TAG, "Writing stringified position: '" + readingPosition
				+ "'");

		prefs.edit()
				.BIBLE_READING_POSITION()
				.put(readingPosition)
				.apply();
	}

	public void setIsReading(boolean isReading) {
		mIsReading = isReading;
	}

	@Override
	public void setReadingPosition(String bookId, int chapterNo,
			IBookInfo bookInfo) {
		// Choosing the same book and chapter again keeps the scroll position and name. The
		// fragment path is not cleared, but a positive chapter takes precedence over it when
		// saving.
		if (!(StringUtils.equals(mBookId, bookId) && mChapterNo == chapterNo)) {
			mBookId = bookId;
			mChapterNo = chapterNo;
			mScrollPosition = 0;
			// The ref is cleared so the chapter fields are what gets saved.
			ref = null;

			if (bookInfo == null) {
				positionFullName = "";
			} else {
				VersesRefSpan span = new VersesRefSpan();
				span.setBookId(bookId);
				span.setChapterNo(chapterNo);

				positionFullName = span.getFullName(bookInfo);
			}
		}
	}

	@Override
	public void setReadingPosition(String bookId, List<String> fragmentPath,
			IBookInfo bookInfo, IBookStructure bookStructure) {
		mBookId = bookId;
		// A chapter of -1 makes saving and content state use the fragment path instead.
		mChapterNo = -1;
		mFragmentPath = fragmentPath;
		mScrollPosition = 0;
		positionFullName = "";
		ref = null;

		if ((bookStructure != null) && (mFragmentPath != null)
				&& (!mFragmentPath.isEmpty()) && (bookInfo != null)) {
			IBookStructureElement elem = bookStructure
					.getElementById(fragmentPath.get(fragmentPath.size() - 1));
			if (elem != null) {
				positionFullName = elem.getTitle() + "\n"
						+ elem.getFullName(bookInfo);
			}
		}
	}

	@Override
	public void setReadingPosition(AbstractVerseRef ref, IBookInfo bookInfo) {
		if (ref == null) {
			return;
		}

		mBookId = ref.getBookId();
		mChapterNo = ref.getChapterNo();
		mScrollPosition = 0;

		// Without book info the reference is not kept, so the position falls back to book plus
		// chapter.
		if (bookInfo == null) {
			positionFullName = "";
			this.ref = null;
		} else {
			this.ref = ref;
			positionFullName = ref.getFullName(bookInfo);
		}
	}

	@Override
	public void setScrollPosition(int scrollPosition) {
		mScrollPosition = scrollPosition;
	}

}
