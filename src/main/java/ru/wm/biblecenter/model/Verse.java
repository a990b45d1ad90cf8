/*
 * Models a numbered verse of a chapter, together with the insets shown before and after it. Its
 * reference carries only the chapter and the verse number.
 */
package ru.wm.biblecenter.model;

import java.util.ArrayList;
import java.util.List;

public class Verse extends AbstractVerse {

	public final int verseNo;
	private List<VerseInset> preInsets = new ArrayList<>();
	private List<VerseInset> postInsets = new ArrayList<>();

	public Verse(final String bookId, final int chapterNo, final int verseNo, final String content,
			final int groupNo, final String formatType, GroupType groupType, String displayNumber,
			boolean togetherWithNext) {

		super(bookId, chapterNo, content, displayNumber, groupNo, formatType, groupType, togetherWithNext);

		this.verseNo = verseNo;
	}

	public Verse(final String bookId, final int chapterNo, final int verseNo, final String content,
			final int groupNo, final String formatType, final boolean togetherWithNext) {
		this(bookId, chapterNo, verseNo, content, groupNo, formatType, GroupType.SIMPLE, "", togetherWithNext);
	}

	public Verse(final String bookId, final int chapterNo, final int verseNo, final String content,
			final int groupNo, final boolean togetherWithNext) {
		// Defaults to no format type, SIMPLE grouping and an empty display number.
		this(bookId, chapterNo, verseNo, content, groupNo, null, togetherWithNext);
	}

	/**
	 * Each copy gets its own inset lists, with a new VerseInset for every entry. Adding or
	 * removing insets on the copy therefore leaves the source's lists unchanged.
	 */
	public Verse(Verse verse) {
        super(verse);
        this.verseNo = verse.verseNo;
		for (VerseInset verseInset : verse.preInsets) {
			this.preInsets.add(new VerseInset(verseInset));
		}
		for (VerseInset verseInset : verse.postInsets) {
			this.postInsets.add(new VerseInset(verseInset));
		}
	}

	/**
	 * Returns the field itself, so callers add or remove insets by changing the returned list
	 * directly. The same holds for getPreInsets.
	 */
	public List<VerseInset> getPostInsets() {
		return postInsets;
	}

	public List<VerseInset> getPreInsets() {
		return preInsets;
	}

	public int getVerseNo() {
		return verseNo;
	}

	/**
	 * Only the chapter and verse numbers are set here, and no book id is given to the reference.
	 */
	@Override
	public AbstractVerseRef getVerseRef() {
		VersesRefSpan versesRefSpan = new VersesRefSpan();
		versesRefSpan.setChapterNo(getChapterNo());
		versesRefSpan.setVerseNo(getVerseNo());
		return versesRefSpan;
	}
}
