package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes;

import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;

/**
 * Структура, содержаще полную информацию обо всех примечаниях
 */
public class NoteItemsLoaderData extends AbstractLoaderData {

	/**
	 * Created empty by NoteItemsParser.createDataStructure; notes are appended in the order they
	 * appear in the document.
	 */
	public List<NoteItem> notes;
	
}
