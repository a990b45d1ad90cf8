package ru.wm.biblecenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered verse with insets shown before and after it.
 */
public class Verse extends AbstractVerse {

	public final int verseNo;
	private List<VerseInset> preInsets = new ArrayList<>();
	private List<VerseInset> postInsets = new ArrayList<>();

	public Verse(final String verseId, final int chapterNo, final int verseNo, final String verse,
			final int verseStyleId, final String logicalVerseNo, GroupType paragraphGroupType, String headingId,
			boolean isGeneral) {

		super(verseId, chapterNo, verse, headingId, verseStyleId, logicalVerseNo, paragraphGroupType, isGeneral);

		this.verseNo = verseNo;
	}

	public Verse(final String verseId, final int chapterNo, final int verseNo, final String verse,
			final int verseStyleId, final String logicalVerseNo, final boolean isGeneral) {
		this(verseId, chapterNo, verseNo, verse, verseStyleId, logicalVerseNo, GroupType.SIMPLE, "", isGeneral);
	}

	public Verse(final String verseId, final int chapterNo, final int verseNo, final String verse,
			final int verseStyleId, final boolean isGeneral) {
		// Defaults to no logical verse number, SIMPLE paragraph grouping and an empty heading id.
		this(verseId, chapterNo, verseNo, verse, verseStyleId, null, isGeneral);
	}

	/**
	 * Insets are copied one by one, so changing the copy's insets never touches the source verse.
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
	 * Returns the live list; changes go into this verse.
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

	@Override
	public AbstractVerseRef getVerseRef() {
		VersesRefSpan versesRefSpan = new VersesRefSpan();
		versesRefSpan.setChapterNo(getChapterNo());
		versesRefSpan.setVerseNo(getVerseNo());
		return versesRefSpan;
	}
}
