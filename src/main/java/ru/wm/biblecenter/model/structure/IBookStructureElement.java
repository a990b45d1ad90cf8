/*
 * Describes one section of a book tree: id, title, parent link, a start and through chapter/verse
 * span, children and its root-first id path.
 */
package ru.wm.biblecenter.model.structure;

import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.bible.IBookInfo;

public interface IBookStructureElement {
	String getId();
	String getTitle();
	IBookStructureElement getParent();

	int getChapterNo();
	int getVerseNo();
	
	int getChapterThroughNo();
	int getVerseThroughNo();

	int getChildrenCount();
	List<IBookStructureElement> getChildren();

	List<String> getPath();

	String getFullName(IBookInfo bookInfo);
	String getShortName(IBookInfo bookInfo);
	
	/**
	 * In BookStructureElement, overlaps tests the span against a reference, and the navigation
	 * query collects overlapping leaf descendants into the caller's list.
	 */
	boolean overlaps(AbstractVerseRef other);
	int getNavStructureForFragment(AbstractVerseRef verseRef, List<IBookStructureElement> elements);
}
