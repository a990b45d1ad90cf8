/*
 * Names the two content page kinds, each tied to its page view class.
 */
package ru.wm.biblecenter.fragment.bible;

public enum ContentViewType {
    CHAPTER(BibleContentChapterPageView.class),
    FRAGMENT(BibleContentFragmentPageView.class);

    private Class clazz;

    ContentViewType(Class clazz) {
        this.clazz = clazz;
    }
}
