package ru.wm.biblecenter.model.faq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Models an FAQ made of three fixed sections, built once in the constructor. Entries are indexed
 * by id and also kept in one list per section, chosen by the entry's folder. resetModel drops all
 * entries but keeps the sections.
 */
public class FaqModelImpl implements FaqModel {

    @SuppressWarnings("FieldCanBeLocal")
    private final static String LOG_TAG = FaqModelImpl.class.getCanonicalName();

    /**
     * Категории вопросов
     */
    private Map<String, FaqSection> mGroups;

    private Map<FaqSection, List<FaqEntry>> mEntriesByGroup;

    private Map<String, FaqEntry> mEntries;

    public FaqModelImpl() {
        // The insertion order of the LinkedHashMap (church, live, bibletext) is the order
        // getSections returns.
        mGroups = new LinkedHashMap<>();

        mGroups.put("church", new FaqSection("church", "Библия, Церковь, христианство"));
        mGroups.put("live", new FaqSection("live", "Библия и жизнь"));
        mGroups.put("bibletext", new FaqSection("bibletext", "Вопросы по тексту Библии"));

        // This call must come after the sections are added, because resetModel creates one empty
        // entry list per section.
        resetModel();
    }

    @Override
    public synchronized void addEntry(FaqEntry entry) {

        mEntries.put(entry.id, entry);

        FaqSection group = mGroups.get(entry.folder);
        // A folder with no matching section gives a null group and then no list. The entry can
        // then be reached only through getEntryById.
        List<FaqEntry> entries = mEntriesByGroup.get(group);
        if (entries != null) {
            // remove matches by folder and id, so adding a new version of an entry replaces the
            // old one and the list holds no duplicates.
            entries.remove(entry);// устарело
            entries.add(entry);
        }
    }

    @Override
    public synchronized List<FaqEntry> getEntries(FaqSection group) {
        // The stored list is sorted in place and returned itself, not a copy.
        List<FaqEntry> result = mEntriesByGroup.get(group);
        Collections.sort(result);
        return result;
    }

    @Override
    public synchronized FaqEntry getEntryById(String entryId) {
        return mEntries.get(entryId);
    }

    @Override
    public synchronized FaqSection getSectionByEntryId(String entryId) {
        // Ids are matched ignoring case, unlike getEntryById, which needs the exact key. Each pass
        // also re-sorts every section's list.
        for (FaqSection section : getSections()) {
            for (FaqEntry entry : getEntries(section)) {
                if (entry.id.equalsIgnoreCase(entryId)) {
                    return section;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized FaqSection getSectionById(String sectionId) {
        return mGroups.get(sectionId);
    }

    @Override
    public List<FaqSection> getSections() {
        return new ArrayList<>(mGroups.values());
    }

    @Override
    public synchronized void resetModel() {
        mEntries = new HashMap<>();
        mEntriesByGroup = new HashMap<>();

        for (FaqSection group : mGroups.values()) {
            List<FaqEntry> grpEntries = new ArrayList<>();
            mEntriesByGroup.put(group, grpEntries);
        }
    }


}
