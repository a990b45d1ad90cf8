/*
 * Holds verse-like content that has no verse number of its own. It carries no display number, and
 * its reference points at chapter and the virtual verse number -1 instead of a real verse.
 */
package ru.wm.biblecenter.model;

public class VerseInset extends AbstractVerse {

	/**
	 * sequenceNo is not used, and the format type is null.
	 */
	public VerseInset(String bookId, int chapterNo, int sequenceNo, String html, int groupNo, boolean togetherWithNext) {
		this(bookId, chapterNo, html, groupNo, null, togetherWithNext);
	}

	public VerseInset(String bookId, int chapterNo, String html, int groupNo, String formatType,
			GroupType groupType, boolean togetherWithNext) {
		// Insets never carry a display number.
		super(bookId, chapterNo, html, null, groupNo, formatType, groupType, togetherWithNext);
	}

	public VerseInset(String bookId, int chapterNo, String html, int groupNo, String formatType, boolean togetherWithNext) {
		this(bookId, chapterNo, html, groupNo, formatType, GroupType.SIMPLE, togetherWithNext);
	}

	/**
	 * The copy is made entirely by the parent copy constructor, because the class adds no fields
	 * of its own.
	 */
	public VerseInset(VerseInset verseInset) {
		super(verseInset);
	}

	@Override
	public AbstractVerseRef getVerseRef() {
		VersesRefSpan versesRefSpan = new VersesRefSpan();
		versesRefSpan.setChapterNo(getChapterNo());
		versesRefSpan.setVerseNo(-1 /* VIRTUAL_VERSE */);
		return versesRefSpan;
	}
}
