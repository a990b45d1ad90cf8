/*
 * Stores the verses of one book as a two-level sorted map from chapter number to verse number to
 * verse. Verses enter through addVerse or through merge, which feeds another book's verses into
 * addVerse one at a time. Reads return one chapter, an inclusive range of chapters, or the verse
 * with the highest numbers. Both levels are TreeMaps, so chapters and verses always iterate in
 * ascending number order.
 */
package ru.wm.biblecenter.model.books;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ru.wm.biblecenter.backend.rss.VerseContainerData;
import ru.wm.biblecenter.model.Verse;

public class BookData implements Serializable, VerseContainerData
{
	public String bookCode;
	protected TreeMap<Integer, TreeMap<Integer , Verse>> chapters;
	
	public BookData(String bookCode)
	{
		this.bookCode = bookCode;
		this.chapters = new TreeMap<Integer, TreeMap<Integer,Verse>>();
	}
	
	@Override
	public void addVerse(Verse xmlVerse)
	{
		TreeMap<Integer, Verse> verses;
		// The chapter map is created on that chapter's first verse. A second verse with the same
		// numbers replaces the earlier one.
		if(chapters.containsKey(xmlVerse.chapterNo))
			verses = chapters.get(xmlVerse.chapterNo);
		else
		{
			verses = new TreeMap<Integer, Verse>();
			chapters.put(xmlVerse.chapterNo, verses);                 
		}
		verses.put(xmlVerse.verseNo, xmlVerse);
	}
	
	public boolean containsChapter(int chapter)
	{
		return chapters.containsKey(chapter);
	}
	
	public Map<Integer, Verse> getChapter(int chapter)
	{
		return chapters.get(chapter);
	}
	
	public Map<Integer, TreeMap<Integer, Verse>> getChapters(int fromChapter, int toChapter)
	{
		// The lastKey call needs a non-empty map. A reversed range would make subMap throw, so it
		// returns an empty map instead. The upper bound is exclusive, so chapters 3 to 5 become
		// subMap(3, 6).
		if(chapters.isEmpty() || fromChapter > chapters.lastKey() || fromChapter > toChapter)
			return new TreeMap<Integer, TreeMap<Integer,Verse>>(); 
		return chapters.subMap(fromChapter, toChapter+1);
	}
	
	@Override
	public Verse getLastVerse()
	{
		if(chapters.isEmpty())
			return null;
		Map<Integer, Verse> chapter = chapters.get(chapters.lastKey());
		if(chapter.isEmpty())
			return null;
		// The cast holds because addVerse only stores TreeMap values.
		TreeMap<Integer, Verse> sortedChapter = (TreeMap<Integer, Verse>) chapter;
		return sortedChapter.get(sortedChapter.lastKey());
	}
	
	public void merge(BookData d)
	{
		Iterator<Map.Entry<Integer, TreeMap<Integer, Verse>>> it = d.chapters.entrySet().iterator();
		while(it.hasNext())
		{
			Map<Integer, Verse> chapter = it.next().getValue();
			
			Iterator<Map.Entry<Integer, Verse>> cit = chapter.entrySet().iterator();
			while(cit.hasNext())
			{
				addVerse(cit.next().getValue());
			}
		}
	}

	/**
	 * Does nothing if the chapter or the verse is absent.
	 */
	public void setChapterLength(int chapter, int lastVerseNo)
	{
		Map<Integer, Verse> chapterData = chapters.get(chapter);
		if(chapterData == null)
			return;
		Verse lastVerse = chapterData.get(lastVerseNo);
		if(lastVerse != null)
			lastVerse.lastInChapter = true;
	}
}
