package ru.wm.biblecenter.fragment.bible;

/**
 * This callback notifies that user has switched from one mode to another
 */
public interface BookContentSelectionModeSwitchListener {
    /**
     * Content is picked either by chapter or through the fragment structure.
     */
    enum BookContentSelectionMode {
        CHAPTER_SELECT, FRAGMENT_SELECT
    }

    void onModeSwitch(BookContentSelectionMode mode);
}
