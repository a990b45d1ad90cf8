/*
 * Serializable base for a single verse: book id, chapter, display number, text, group number and
 * format type, plus grouping flags. Content is normalized once in the main constructor, and the
 * copy constructor copies every field, including lastInChapter, which that constructor leaves at
 * false. Subclasses supply the reference that points back to the verse through getVerseRef.
 */
package ru.wm.biblecenter.model;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class AbstractVerse implements Serializable {

	public final String bookId;
	public final int chapterNo;
	public String content;
	public final int groupNo;
	public final String formatType;
	public boolean lastInChapter = false;
	private GroupType groupType;
	private final String displayNumber;
	private boolean togetherWithNext;
	
	public enum GroupType {
		
		SIMPLE("simple"),
		SPEECH("speech");
		
		private String typeName;
		
		GroupType(String typeName) {
			this.typeName = typeName;
		}
		
		/**
		 * Null or empty maps to SIMPLE, and the input is lowercased before matching, so "SPEECH"
		 * resolves to SPEECH while an unknown value such as "poem" falls back to SIMPLE.
		 */
		public static GroupType fromString(String aTypeName) {
			
			if(TextUtils.isEmpty(aTypeName))
				return SIMPLE;
			
			aTypeName = aTypeName.toLowerCase();
			
			for(GroupType aItem : GroupType.values())
				if(aItem.getTypeName().equals(aTypeName))
					return aItem;
			
			return SIMPLE;
		}
		
		public String getTypeName() {
			return typeName;
		}
	}
	
	public int getChapterNo() {
		return this.chapterNo;
	}
	
	public String getDisplayNumber() {
		return this.displayNumber;
	}
	
	public boolean isTogetherWithNext() {
		return this.togetherWithNext;
	}
	
	public AbstractVerse(String bookId, int chapterNo, String content, String displayNumber, int groupNo, String formatType, GroupType groupType, boolean togetherWithNext) {
		this.bookId = bookId;
		this.chapterNo = chapterNo;
		// Line feeds and carriage returns are removed, so "a\r\nb" is stored as "ab"; content must
		// not be null here, because replace is called on it directly.
		this.content = content.replace("\n", "").replace("\r", "");
		this.groupNo = groupNo;
		this.formatType = formatType;
		this.groupType = groupType;
		this.displayNumber = displayNumber;
		this.togetherWithNext = togetherWithNext;
	}

	public AbstractVerse(AbstractVerse vs) {
		bookId = vs.bookId;
		chapterNo = vs.chapterNo;
		// Content is taken as it is, since the source verse already holds stripped text.
		content = vs.content;
		groupNo = vs.groupNo;
		formatType = vs.formatType;
		lastInChapter = vs.lastInChapter;
		groupType = vs.groupType;
		displayNumber = vs.displayNumber;
		togetherWithNext = vs.togetherWithNext;
	}
	
	public GroupType getGroupType() {
		return this.groupType;
	}

	public int getGroupNo() {
		return this.groupNo;
	}
	
	public abstract AbstractVerseRef getVerseRef();
	
}
