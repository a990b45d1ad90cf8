/*
 * Represents a reference to one chapter of a book with a list of verse ranges, such as 5:1-3,7. It
 * can render that reference as a long label, a short label, parser notation or an xref element.
 * getRangesForCompare places every range on one number line across chapters, and isAcceptableFor
 * checks book, chapter and range membership in that order. With an empty range list, the text
 * forms end after the chapter, the xref has no verse_list and getStart leaves the verse unset.
 */
package ru.wm.biblecenter.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Range;

import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class VerseRefList extends AbstractVerseRef {

	/**
	 * The bounds of these raw ranges are cast to Integer in getRangesForCompare and getStart, so
	 * only Integer ranges may be stored.
	 */
	private List<Range> ranges = new ArrayList<>();

	@Override
	public String getFullName(IBookInfo bookInfo) {
		return bookInfo.getBookName() + ", " + getFullNumbersPart();
	}

	@Override
	public String getFullNumbersPart() {
		StringBuilder result = new StringBuilder();
		result.append("Глава ").append(getChapterNo());
		// The word is chosen by the number of ranges, not the number of verses, so a single range
		// 1-3 still gives "стих".
		result.append(getRanges().size() > 1 ? " стихи " : " стих ");
		boolean first = true;
		for (Range range : getRanges()) {
			if (first)
				first = false;
			else
				result.append(", ");

			result.append(range.getMinimum());

			// A single-verse range prints as one number. For example, chapter 5 with ranges 1-3
			// and 7 gives "Глава 5 стихи 1-3, 7".
			if (!range.getMinimum().equals(range.getMaximum())) {
				result.append("-").append(range.getMaximum());
			}
		}
		return result.toString();
	}

	public List<Range> getRanges() {
		return ranges;
	}

	@Override
	public List<Range> getRangesForCompare() {
		// For example, chapter 5 with range 1-3 becomes 5*CHAPTER_MULTIPLIER+1 to
		// 5*CHAPTER_MULTIPLIER+3. Ranges of different chapters stay apart as long as verse numbers
		// remain below the multiplier.
		int startVerseOffset = getChapterNo() * CHAPTER_MULTIPLIER;
		List<Range> result = new ArrayList<>();
		for (Range range : getRanges()) {
			result.add(Range.between((Integer) range.getMinimum() + startVerseOffset,
					(Integer) range.getMaximum() + startVerseOffset));
		}
		return result;
	}

	@Override
	public String getShortName(IBibleInfo bible) {
		// Without bible info, only the numbers part, such as "5:1-3,7", is returned.
		if (bible == null)
			return getShortNumbersPart();

		IBookInfo bookMeta = bible.getBookById(getBookId());
		return getShortName(bookMeta);
	}

	@Override
	public String getShortName(IBookInfo bookInfo) {
		return bookInfo.getShortName() + " " + getShortNumbersPart();
	}

	@Override
	public String getShortNumbersPart() {
		StringBuilder result = new StringBuilder();
		result.append(getChapterNo()).append(":");
		boolean first = true;
		for (Range range : getRanges()) {
			if (first)
				first = false;
			else
				result.append(",");

			result.append(range.getMinimum());

			if (!range.getMinimum().equals(range.getMaximum())) {
				result.append("-").append(range.getMaximum());
			}
		}
		return result.toString();
	}

	@Override
	public AbstractVerseRef getStart() {
		VersesRefSpan versesRefSpan = new VersesRefSpan();
		versesRefSpan.setBookId(getBookId());
		versesRefSpan.setChapterNo(getChapterNo());

		// The smallest minimum is searched for instead of reading the first range, because ranges
		// keep the order in which they were added.
		int minVerse = Integer.MAX_VALUE;
		for (int i = 0; i < getRanges().size(); i++) {
			Range range = getRanges().get(i);
			if ((Integer) range.getMinimum() < minVerse)
				minVerse = (Integer) range.getMinimum();
		}
		if (minVerse != Integer.MAX_VALUE)
			versesRefSpan.setVerseNo(minVerse);

		return versesRefSpan;
	}

	@Override
	public boolean isAcceptableFor(String bookId, int verseChapterNo, int verseNo) {
		if (!Util.equals(getBookId(), bookId))
			return false;

		if (verseChapterNo != getChapterNo())
			return false;

		// Range.contains includes both bounds, so a range of 1-3 accepts verses 1, 2 and 3.
		for (Range range : getRanges()) {
			if (range.contains(verseNo))
				return true;
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Builds the notation that VerseRefParser reads: book id, space, chapter, colon, then
		// ranges joined by '.', as in "bookId 5:1-3.7". A list with one range, such as "bookId
		// 5:1-3", has no list separator, so it parses back as a span.
		result.append(getBookId()).append(VerseRefParser.BOOK_SEPARATOR);
		result.append(getChapterNo());

		boolean first = true;
		for (Range range : getRanges()) {
			if (first) {
				first = false;
				result.append(VerseRefParser.VERSE_SEPARATOR);
			} else
				result.append(VerseRefParser.LIST_SEPARATOR_CHARS[0]);

			result.append(range.getMinimum());

			if (!range.getMinimum().equals(range.getMaximum())) {
				result.append("-").append(range.getMaximum());
			}
		}
		return result.toString();
	}

	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();
		result.append("<xref ");
		result.append("book");
		result.append("=\"");
		result.append(getBookId());
		result.append("\" ");
		result.append("chapter");
		result.append("=\"");
		result.append(getChapterNo());
		result.append("\" ");
		// Ranges are joined by commas here, unlike the '.' used in toString.
		if (!getRanges().isEmpty()) {
			result.append("verse_list");
			result.append("=\"");
			for (int i = 0; i < getRanges().size(); i++) {
				Range range = getRanges().get(i);
				result.append(range.getMinimum());
				if (!range.getMinimum().equals(range.getMaximum())) {
					result.append("-").append(range.getMaximum());
				}
				if (i < getRanges().size() - 1)
					result.append(",");
			}
			result.append("\" ");
		}

		result.append("/>");
		return result.toString();
	}
}
