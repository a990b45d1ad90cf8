/*
 * Pairs a chapter number, which as an Integer may be null, with a verse reference; both are fixed
 * at construction.
 */
package ru.wm.biblecenter.fragment.bible;

import ru.wm.biblecenter.model.AbstractVerseRef;

class PageInfo {
    private Integer chapter;
    private AbstractVerseRef ref;

    PageInfo(Integer chapter, AbstractVerseRef ref) {
        this.chapter = chapter;
        this.ref = ref;
    }

    public Integer getChapter() {
        return chapter;
    }

    public AbstractVerseRef getRef() {
        return ref;
    }
}
