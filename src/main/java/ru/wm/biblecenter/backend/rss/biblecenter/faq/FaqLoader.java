/*
 * Points the shared XML loading base class at the FAQ export address and gives it a FaqParser
 * built for the given Bible info.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.faq;

import ru.wm.biblecenter.backend.rss.AbstractXMLDataLoader;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public class FaqLoader extends AbstractXMLDataLoader<FaqLoaderData> {

    @SuppressWarnings("unused")
	private static final String LOG_TAG = FaqLoader.class.getCanonicalName();
	
	@Override
	public String getBaseURL() {
		return Util.serverUrl("https://www.verse-portal.example/xmlexport/");
	}

	/**
	 * A new parser is made on each call, so parse state never carries over between loads.
	 */
	@Override
	public FaqParser getParser(IBibleInfo bibleInfo) {
		return new FaqParser(bibleInfo);
	}
}
