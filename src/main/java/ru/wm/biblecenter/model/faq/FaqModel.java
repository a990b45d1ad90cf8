/*
 * Contract for an FAQ store: add entries, find them by id, list them per section, find sections,
 * and clear the data.
 */
package ru.wm.biblecenter.model.faq;

import java.util.List;

public interface FaqModel 
{

    void addEntry(FaqEntry entry);


    List<FaqEntry> getEntries(FaqSection section);

    FaqEntry getEntryById(String entryId);

    FaqSection getSectionByEntryId(String entryId);

    FaqSection getSectionById(String sectionId);

    List<FaqSection> getSections();

    void resetModel();

}
