/*
 * Parsed readings feed: the selections, one BookInfo per book added when it opens and one BookData
 * per book added when it closes, so both lists share book order.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings;

import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.books.BookData;
import ru.wm.biblecenter.model.books.BookInfo;

/**
 * Структура, содержащая полную информацию обо всех чтениях
 */
public class ReadingItemsLoaderData extends AbstractLoaderData {

	public List<ReadingItem> readings;
	public List<BookInfo> bookInfos;
	public List<BookData> bookData;
	
}
