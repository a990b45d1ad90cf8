/*
 * One day's reading: the inherited program and date, the referenced verses and an emptiness flag;
 * readings sort by the declared order of their Program.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings;

import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.AbstractDailyItem;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Program;

/**
 * Информация об отдельном элементе ежедневных чтений / примечаний к стиху
 */
public class ReadingItem extends AbstractDailyItem implements Comparable<ReadingItem> {

	public List<AbstractVerseRef> verses;
	public boolean isEmpty;

	@Override
	public int compareTo(ReadingItem another) {
		Program me = Program.get(programId);
		Program other = Program.get(another.programId);
		
		return me.ordinal() - other.ordinal();
	}
	
}
