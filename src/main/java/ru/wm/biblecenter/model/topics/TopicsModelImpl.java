package ru.wm.biblecenter.model.topics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsModelImpl implements TopicsModel {

    private final List<TopicEntry> mEntries = new ArrayList<>();

    private final Map<String, TopicEntry> mEntriesByAlias = new HashMap<>();

    /**
     * Inactive topics are left out. A topic with an alias already held replaces the old one in
     * place.
     */
    @Override
    public synchronized void addEntry(TopicEntry entry) {
        if (!entry.active) {
            return;
        }
        TopicEntry old = mEntriesByAlias.put(entry.alias, entry);
        int index = mEntries.indexOf(old);
        if (index >= 0) {
            mEntries.set(index, entry);
        } else {
            mEntries.add(entry);
        }
    }

    @Override
    public synchronized List<TopicEntry> getEntries() {
        return mEntries;
    }

    @Override
    public synchronized TopicEntry getEntryByAlias(String alias) {
        return mEntriesByAlias.get(alias);
    }

    /**
     * Empties the same list, so adapters holding it see the reset.
     */
    @Override
    public synchronized void resetModel() {
        mEntries.clear();
        mEntriesByAlias.clear();
    }
}
