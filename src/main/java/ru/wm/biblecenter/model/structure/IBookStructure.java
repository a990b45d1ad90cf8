/*
 * Describes a book's tree of titled verse-range sections, with lookups by id or verse, id paths,
 * sibling lists and navigation queries.
 */
package ru.wm.biblecenter.model.structure;

import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;

public interface IBookStructure {
	int getChildrenCount();

	List<IBookStructureElement> getChildren();

	List<IBookStructureElement> getElementsForChapter(int chapterNo);

	IBookStructureElement getClosestElement(AbstractVerseRef verseRef);

	IBookStructureElement getElementById(String fragmentId);

	List<String> getElementFullPath(String id);

	List<IBookStructureElement> getSiblings(IBookStructureElement element);
	
	/**
	 * In BookStructure both methods append to the caller's list rather than returning a new one.
	 */
	int getNavStructureForFragment(AbstractVerseRef verseRef, List<IBookStructureElement> elements);
	int getNavStructureForFragmentPath(List<String> fragmentPath, List<IBookStructureElement> elements);
}
