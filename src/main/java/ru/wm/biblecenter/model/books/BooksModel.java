/*
 * Declares a store of book metadata and book content, each fetched by book code, that can be
 * cleared, can turn a verse reference into its verses, and can format that reference as either
 * full or short text.
 */
package ru.wm.biblecenter.model.books;

import java.util.List;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Verse;

public interface BooksModel {
    BookData getBookData(final String bookCode);

    void addBookData(BookData mBookData);

    void addBookInfo(final BookInfo bookInfo);

    BookInfo getBookInfo(final String bookCode);

    /**
     * Clear all book data
     */
    void resetModel();

    /**
     * Get verses by reference data
     */
    List<Verse> getVersesByRef(AbstractVerseRef mRef);

    String formatVerseRef(AbstractVerseRef data);
    String formatVersesRefShort(AbstractVerseRef data);
}
