package ru.wm.biblecenter.model;

/**
 * Text attached to a chapter position that has no verse number of its own.
 */
public class VerseInset extends AbstractVerse {

	/**
	 * sequenceNo is not used, and the logical verse number is null.
	 */
	public VerseInset(String id, int chapterNo, int sequenceNo, String html, int verseStyle, boolean isGeneral) {
		this(id, chapterNo, html, verseStyle, null, isGeneral);
	}

	public VerseInset(String id, int chapterNo, String html, int verseStyle, String logicalVerseNo,
			GroupType paragraphGroupType, boolean isGeneral) {
		// Insets never carry a heading id.
		super(id, chapterNo, html, null, verseStyle, logicalVerseNo, paragraphGroupType, isGeneral);
	}

	public VerseInset(String id, int chapterNo, String html, int verseStyle, String logicalVerseNo, boolean isGeneral) {
		this(id, chapterNo, html, verseStyle, logicalVerseNo, GroupType.SIMPLE, isGeneral);
	}

	public VerseInset(VerseInset verseInset) {
		super(verseInset);
	}

	@Override
	public AbstractVerseRef getVerseRef() {
		VersesRefSpan versesRefSpan = new VersesRefSpan();
		versesRefSpan.setChapterNo(getChapterNo());
		// -1 marks that this reference has no real verse.
		versesRefSpan.setVerseNo(-1 /* VIRTUAL_VERSE */);
		return versesRefSpan;
	}
}
