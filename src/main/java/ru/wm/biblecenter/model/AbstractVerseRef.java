/*
 * Serializable base for a reference to verses inside one book, holding the book id and chapter
 * number. Subclasses supply names, number parts, XML, a start reference and the ranges used for
 * comparison. overlaps is built on those ranges, while contains stays false unless a subclass
 * overrides it.
 */
package ru.wm.biblecenter.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Range;

import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public abstract class AbstractVerseRef implements Serializable {

	public static final int CHAPTER_MULTIPLIER = 1000;

	public static final int MAX_VERSE_NUMBER = 300;
	
	private String bookId;
	private int chapterNo;
	
	
	public abstract String getFullName(IBookInfo b);
	public abstract String getShortName(IBookInfo b);
	public abstract String getShortName(IBibleInfo bibleInfo);
	public abstract String getFullNumbersPart();
	public abstract String getShortNumbersPart();

	public abstract String toXML();

	public abstract AbstractVerseRef getStart();

	public abstract List<Range> getRangesForCompare();
	
	/**
	 * Default answers false; only subclasses that override it can report containment.
	 */
	public boolean contains(AbstractVerseRef vsr, boolean strict) {
		return false;
	}
	
	public boolean contains(AbstractVerseRef vsr) {
		return false;
	}
	
	/**
	 * False at once when the book ids differ; otherwise every range of this reference is checked
	 * against every range of the argument, and the first shared value gives true, so ranges [5,10]
	 * and [10,12] overlap.
	 */
	public boolean overlaps(AbstractVerseRef vsr) {
		if(!Util.equals(getBookId(), vsr.getBookId()))
			return false;
		
		List<Range> rangesForParamter = vsr.getRangesForCompare();
		
		Range rThis, rParam;
		for (Iterator myRanges = getRangesForCompare().iterator(); myRanges.hasNext();) {
			rThis = (Range) myRanges.next();
			for (Iterator prmtrRanges = rangesForParamter.iterator(); prmtrRanges.hasNext();) {
				rParam = (Range) prmtrRanges.next();
				if(rThis.isOverlappedBy(rParam))
					return true;
			}
		}
		
		return false;
	}
	
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getChapterNo() {
		return chapterNo;
	}
	
	/**
	 * By default the reference ends in the chapter it starts in; subclasses that span chapters can
	 * return a later one.
	 */
	public int getChapterThroughNo() {
		return getChapterNo();
	}
	
	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}
	

	public abstract boolean isAcceptableFor(String bookCode, int chapterNo, int verseNo);
	
}
