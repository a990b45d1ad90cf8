package ru.wm.biblecenter.fragment;

/**
 * Content that the activity's search bar searches in place. The query and the match counters are
 * in the activity's SearchOptions.
 */
public interface SearchableContent {
    /**
     * Called before a search, e.g. to load all of the content that is to be searched.
     */
    void prepareToSearch();

    void search();

    void clearSearch();

    void showNextSearch();

    void showPrevSearch();
}
