/*
 * A parsed note: inherited program id and date, a plain-text excerpt, HTML content and related
 * verse references, plus an expanded flag that the parser never sets.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes;

import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.AbstractDailyItem;
import ru.wm.biblecenter.model.AbstractVerseRef;

/**
 * Информация об отдельном элементе ежедневных чтений / примечаний к стиху
 */
public class NoteItem extends AbstractDailyItem {
	
	private boolean expanded;
	
	public String excerpt;
	
	public String content;
	public List<AbstractVerseRef> relatedVerses;
	

	/**
	 * Joins programId and the pubDate millis, e.g. "p1" at 86400000 ms gives "p1/86400000";
	 * pubDate must be non-null.
	 */
	public String getKey() {
		return programId + "/" + pubDate.getTime();
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
