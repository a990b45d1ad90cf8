/*
 * Gives the XML loader base the topics export address and a TopicsParser bound to the supplied
 * Bible info, so it can fetch and parse the list of topics.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.topics;

import ru.wm.biblecenter.backend.rss.AbstractXMLDataLoader;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public class TopicsLoader extends AbstractXMLDataLoader<TopicsLoaderData>
{
        private static final String LOG_TAG = TopicsLoader.class.getName();

        @Override
        public String getBaseURL()
        {
                return Util.serverUrl("https://www.bible-center.ru/xmlexport/");
        }

        @Override
        public TopicsParser getParser(IBibleInfo bibleInfo)
        {
                return new TopicsParser(bibleInfo);
        }
}
