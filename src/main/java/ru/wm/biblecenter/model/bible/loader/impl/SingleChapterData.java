/*
 * Collects the verses of one chapter in the order they are added; getLastVerse gives the most
 * recent one, or null while the list is empty. The loader uses the count as the last verse number
 * and walks the iterator to pick its range.
 */
package ru.wm.biblecenter.model.bible.loader.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.rss.VerseContainerData;
import ru.wm.biblecenter.model.Verse;

public class SingleChapterData
		extends AbstractLoaderData
		implements VerseContainerData {

	List<Verse> mVerses;

	public SingleChapterData()
	{
		mVerses = new ArrayList<>(30);
	}

	@Override
	public void addVerse(final Verse verse) {

		mVerses.add(verse);
	}

	@Override
	public Verse getLastVerse() {

		if (mVerses.isEmpty()) {
			return null;
		} else {
			return mVerses.get(mVerses.size() - 1);
		}
	}

	public int getVersesCount() {

		return mVerses.size();
	}

	public Iterator<Verse> getVersesIterator() {

		return mVerses.iterator();
	}

}
