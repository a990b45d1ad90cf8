/*
 * Store of daily reading items: fill with addItem, check completeness, call prepareForUse, then
 * read the first item or others by program or index.
 */
package ru.wm.biblecenter.model;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;

public interface ReadingsModel {
	
	public boolean checkModel();
	public ReadingItem getFirstItem();
	public ReadingItem getReadingItem(Program p);
	public ReadingItem getReadingItemByIndex(int index);
	public void resetModel();
	public void addItem(ReadingItem aItem);
	public void prepareForUse();
	
}
