/*
 * Contract for one chapter's verses: add them, read all, filtered or by position, and query
 * chapter number, size, bounds and group count.
 */
package ru.wm.biblecenter.model.bible.range;

import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Verse;

public interface IChapterVersesRange {
	
	public List<Verse> getAllVerses();

	public int getChapterNo();

	public int getEndIndex();

	public List<Verse> getFilteredVerses(AbstractVerseRef filter);

	public int getGroupsCount();

	public int getSize();

	public int getStartIndex();

	public Verse getVerseAtIndex(int index);

	public void addVerse(Verse verse);
	
}
