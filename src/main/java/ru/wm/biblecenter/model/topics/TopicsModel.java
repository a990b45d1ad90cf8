package ru.wm.biblecenter.model.topics;

import java.util.List;

/**
 * The active topics in feed order, looked up by alias.
 */
public interface TopicsModel {

    void addEntry(TopicEntry entry);

    /**
     * The model's own list, not a copy: it reflects later additions.
     */
    List<TopicEntry> getEntries();

    TopicEntry getEntryByAlias(String alias);

    void resetModel();
}
