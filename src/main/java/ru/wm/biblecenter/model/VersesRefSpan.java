/*
 * Represents a Bible reference that starts at a chapter and an optional verse and may run on to a
 * later verse or chapter. It renders that reference as short and long display text, as a
 * separator-based string and as an xref XML element. A missing end falls back to the start through
 * getChapterThroughNo and getVerseThroughNo, and every formatter and comparison reads those
 * getters rather than the raw fields. Positions are flattened to chapter times CHAPTER_MULTIPLIER
 * plus verse, so containment and membership become integer range checks.
 */
package ru.wm.biblecenter.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Range;

import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class VersesRefSpan extends AbstractVerseRef {

    /**
     * Zero means no verse, so the span covers whole chapters.
     */
    private int verseNo = 0;
    /**
     * -1 means the span ends in its starting chapter; getChapterThroughNo treats any value up to 0
     * the same way.
     */
    private int chapterThroughNo = -1;
    /**
     * -1 means the end verse equals verseNo; unlike the chapter field, 0 is kept as it is.
     */
    private int verseThroughNo = -1;

    public boolean contains(AbstractVerseRef ref) {
        return contains(ref, false);
    }

    /**
     * True when the books match (or are ignored) and every range of this span holds every range of
     * ref. Spans yield one range each, so with M as CHAPTER_MULTIPLIER, 3:1-10 gives 3M+1..3M+10,
     * which holds 3:4-6 as 3M+4..3M+6. A ref with no ranges counts as contained.
     */
    public boolean contains(AbstractVerseRef ref, boolean ignoreBookName) {
        if (ignoreBookName || Util.equals(getBookId(), ref.getBookId())) {
            List<Range> ranges = ref.getRangesForCompare();
            for (Range range : getRangesForCompare()) {
                for (Range range2 : ranges) {
                    if (!range.containsRange(range2)) return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VersesRefSpan that = (VersesRefSpan) o;
        // Compares through the getters, so a span whose end fields are -1 equals one whose ends
        // were set to the start values; hashCode uses the same getters to stay consistent.
        if (getChapterNo() != that.getChapterNo()) return false;
        if (getChapterThroughNo() != that.getChapterThroughNo()) return false;
        if (getVerseNo() != that.getVerseNo()) return false;
        if (getVerseThroughNo() != that.getVerseThroughNo()) return false;
        if (getBookId() != null ? !getBookId().equals(that.getBookId()) : that.getBookId() != null)
            return false;
        return true;
    }

    public int getChapterThroughNo() {
        return chapterThroughNo > 0 ? chapterThroughNo : getChapterNo();
    }

    @Override
    public String getFullName(IBookInfo info) {
        return info.getBookName() + ", " + getFullNumbersPart();
    }

    @Override
    public String getFullNumbersPart() {
        StringBuilder b = new StringBuilder();
        // Chapter 3 verses 5 to 7 gives " Глава 3 стихи 5-7", chapter 3 alone gives " Глава 3",
        // and 3:5 to 4:2 gives " Глава 3 стих 5 - Глава 4 стих 2".
        b.append(" Глава ").append(getChapterNo());
        if (getChapterNo() != getChapterThroughNo() && getChapterThroughNo() > 0) {
            // A cross-chapter span prints verses only when a start verse exists, so whole chapters
            // 3-5 print " Глава 3 - Глава 5".
            if (getVerseNo() > 0) {
                b.append(" стих ").append(getVerseNo())
                        .append(" - Глава ")
                        .append(getChapterThroughNo()).append(" стих ")
                        .append(getVerseThroughNo());
            } else {
                b.append(" - Глава ")
                        .append(getChapterThroughNo());
            }
        } else if (getVerseNo() > 0) {
            b.append(getVerseNo() == getVerseThroughNo() ? " стих "
                    : " стихи ");
            if (getVerseNo() != getVerseThroughNo()) {
                b.append(getVerseNo()).append("-");
            }
            b.append(getVerseThroughNo());
        }
        return b.toString();
    }

    @Override
    public List<Range> getRangesForCompare() {
        List<Range> list = new ArrayList<Range>();
        // With M as CHAPTER_MULTIPLIER, 3:5-7 maps to 3M+5..3M+7.
        int startValue = getChapterNo() * CHAPTER_MULTIPLIER + getVerseNo();
        int endValue = getChapterThroughNo() * CHAPTER_MULTIPLIER + getVerseThroughNo();
        // a single verse or a whole chapter compares as one point; whole chapters 3-5 run from
        // 3000 to 5000
        if (getChapterNo() == getChapterThroughNo()
                && (getVerseThroughNo() <= 0 || getVerseThroughNo() == getVerseNo())) {
            endValue = startValue;
        }
        Range r = Range.between(startValue, endValue);
        list.add(r);
        return list;
    }

    @Override
    public String getShortName(IBibleInfo info) {
        if (info == null) {
            return getShortNumbersPart();
        }
        // Looks the book up by id and defers to the IBookInfo overload, which handles a failed
        // lookup.
        return getShortName(info.getBookById(getBookId()));
    }

    public String getShortName(IBookInfo book) {
        // An unknown book is logged, and the reference still renders as numbers alone, e.g.
        // "3:5-7".
        if (book == null) {
            Log.e("ATTENTION", "not found book " + getBookId());
            return getShortNumbersPart();
        }
        return book.getShortName() + " " + getShortNumbersPart();
    }

    public String getShortNumbersPart() {
        StringBuilder b = new StringBuilder();
        // Yields "3:5-4:2" across chapters, "3:5-7" within one chapter and "3" for a whole
        // chapter.
        b.append(getChapterNo());
        if (getVerseNo() > 0) {
            b.append(":").append(getVerseNo());
        }
        if (getChapterNo() != getChapterThroughNo() && getChapterThroughNo() > 0) {
            b.append("-").append(getChapterThroughNo());
            if (getVerseThroughNo() > 0) {
                b.append(":").append(getVerseThroughNo());
            }
        } else if (getVerseNo() != getVerseThroughNo() && getVerseThroughNo() > 0) {
            b.append("-").append(getVerseThroughNo());
        }
        return b.toString();
    }

    @Override
    public AbstractVerseRef getStart() {
        // A single-point span at the start; its end fields stay -1, so they resolve to the start.
        VersesRefSpan ref = new VersesRefSpan();
        ref.setBookId(getBookId());
        ref.setChapterNo(getChapterNo());
        ref.setVerseNo(getVerseNo());
        return ref;
    }

    public int getVerseNo() {
        return verseNo;
    }

    public int getVerseThroughNo() {
        return verseThroughNo == -1 ? verseNo : verseThroughNo;
    }

    @Override
    public int hashCode() {
        int result = getBookId() != null ? getBookId().hashCode() : 0;
        result = 31 * result + getChapterNo();
        result = 31 * result + getChapterThroughNo();
        result = 31 * result + getVerseNo();
        result = 31 * result + getVerseThroughNo();
        return result;
    }

    @Override
    public boolean isAcceptableFor(String book, int chapterNo, int verseNo) {
        int startValue = getChapterNo() * CHAPTER_MULTIPLIER + getVerseNo();
        int endValue = getChapterThroughNo() * CHAPTER_MULTIPLIER + getVerseThroughNo();
        // A whole-chapter span (no start verse, end verse equal to it) would otherwise end at
        // verse 0 and match nothing past the chapter start. Extending the end to MAX_VERSE_NUMBER
        // in the last chapter lets every verse of chapters 3-5 match.
        if (getVerseNo() <= 0 && getVerseThroughNo() == getVerseNo()) {
            endValue = getChapterThroughNo() * CHAPTER_MULTIPLIER + MAX_VERSE_NUMBER;
        }
        int cmpValue = chapterNo * CHAPTER_MULTIPLIER + verseNo;
        return Util.equals(getBookId(), book) && startValue <= cmpValue && endValue >= cmpValue;
    }

    public void setChapterThroughNo(int chapterThroughNo) {
        this.chapterThroughNo = chapterThroughNo;
    }

    public void setVerseNo(int verseNo) {
        this.verseNo = verseNo;
    }

    public void setVerseThroughNo(int verseThroughNo) {
        this.verseThroughNo = verseThroughNo;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The end verse is written after the end chapter only when it is positive and differs from
        // the start verse.
        b.append(getBookId()).append(VerseRefParser.BOOK_SEPARATOR);
        b.append(getChapterNo());
        if (getVerseNo() > 0) {
            b.append(VerseRefParser.VERSE_SEPARATOR).append(getVerseNo());
        }
        if (getChapterThroughNo() > 0 && getChapterThroughNo() != getChapterNo()) {
            b.append(VerseRefParser.RANGE_SEPARATOR).append(getChapterThroughNo());
            if (getVerseThroughNo() > 0 && getVerseThroughNo() != getVerseNo()) {
                b.append(VerseRefParser.VERSE_SEPARATOR).append(getVerseThroughNo());
            }
        } else if (getVerseThroughNo() > 0 && getVerseThroughNo() != getVerseNo()) {
            b.append(VerseRefParser.RANGE_SEPARATOR).append(getVerseThroughNo());
        }
        return b.toString();
    }

    @Override
    public String toXML() {
        StringBuilder b = new StringBuilder();
        // Book and chapter are always written; verse, thru_verse and thru_chapter appear only when
        // positive and different from the start values.
        b.append("<").append("xref").append(" ");
        b.append("book").append("=\"").append(getBookId()).append("\" ");
        b.append("chapter").append("=\"").append(getChapterNo()).append("\" ");
        if (getVerseNo() > 0) {
            b.append("verse").append("=\"").append(getVerseNo()).append("\" ");
        }
        if (getVerseThroughNo() > 0 && getVerseThroughNo() != getVerseNo()) {
            b.append("thru_verse").append("=\"").append(getVerseThroughNo()).append("\" ");
        }
        if (getChapterThroughNo() > 0 && getChapterThroughNo() != getChapterNo()) {
            b.append("thru_chapter").append("=\"").append(getChapterThroughNo()).append("\" ");
        }
        b.append("/>");
        return b.toString();
    }

}
