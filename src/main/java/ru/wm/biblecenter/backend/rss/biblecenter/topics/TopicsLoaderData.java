package ru.wm.biblecenter.backend.rss.biblecenter.topics;

import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.topics.TopicEntry;

/**
 * Data class, contains the result of parsing {@link TopicsLoader}.
 */
public class TopicsLoaderData extends AbstractLoaderData
{
        /**
         * Filled by TopicsParser in document order, one element per closed topic element.
         */
        public List<TopicEntry> entries;
}
