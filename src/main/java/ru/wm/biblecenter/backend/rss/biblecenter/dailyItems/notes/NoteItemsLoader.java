/*
 * Supplies the notes feed to the shared XML loading base: a server base URL built through
 * Util.serverUrl, and a new NoteItemsParser bound to the given Bible info on each call.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes;

import ru.wm.biblecenter.backend.rss.AbstractXMLDataLoader;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Класс, отвечающий за загрузку всех примечаний
 */
public class NoteItemsLoader extends AbstractXMLDataLoader<NoteItemsLoaderData> {

	private static final String LOG_TAG = NoteItemsLoader.class.getName();

	@Override
	public String getBaseURL() {
		return Util.serverUrl("https://www.daily-readings.example/xmlexport/");
	}

	@Override
	public NoteItemsParser getParser(IBibleInfo book) {
		return new NoteItemsParser(book);
	}

}
