/*
 * Keeps two in-memory maps keyed by book code: the book contents (BookData) and the book names
 * (BookInfo). Adding data or info for a code that is already stored updates the stored object
 * instead of replacing it. Verse lookup gets the chapter range from the reference, has BookData
 * return those chapters, and keeps each verse that the reference accepts. The constructor calls
 * resetModel to create both maps.
 */
package ru.wm.biblecenter.model.books;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Verse;

public class BooksModelImpl implements BooksModel
{

    private final static String LOG_TAG = BooksModelImpl.class.getCanonicalName();

    /**
     * Данные по книгам
     */
    public Map<String, BookData> mBooksData;
    /**
     * Информация о книгах (полное/краткое название)
     */
    private Map<String, BookInfo> mBooksInfo;

    public BooksModelImpl() {
        resetModel();
    }

    @Override
    public synchronized void addBookData(BookData bookData) {

        String bookCode = bookData.bookCode;

        if (mBooksData.containsKey(bookCode)) {
            // обновляем данные, а не перезаписываем книгу
            BookData oldData = mBooksData.get(bookCode);
            oldData.merge(bookData);
        }
        else {
            mBooksData.put(bookCode, bookData);
        }
    }

    @Override
    public synchronized void addBookInfo(BookInfo bookInfo) {

        String bookCode = bookInfo.bookCode;

        if (mBooksInfo.containsKey(bookCode)) {
            BookInfo oldInfo = mBooksInfo.get(bookCode);
            // Only non-null names overwrite the stored ones, so info that carries just a short
            // name keeps the full name saved earlier.
            if (bookInfo.nameShort != null) {
                oldInfo.nameShort = bookInfo.nameShort;
            }
            if (bookInfo.name != null) {
                oldInfo.name = bookInfo.name;
            }
        }
        else {
            mBooksInfo.put(bookInfo.bookCode, bookInfo);
        }
    }

    @Override
    public synchronized String formatVerseRef(AbstractVerseRef verseRef) {
        // The info is null when no BookInfo was added for this book, and it is passed on as is.
        BookInfo bookInfo = mBooksInfo.get(verseRef.getBookId());
        return verseRef.getFullName(bookInfo);
    }

    @Override
    public synchronized String formatVersesRefShort(AbstractVerseRef verseRef) {
        BookInfo bookInfo = mBooksInfo.get(verseRef.getBookId());
        return verseRef.getShortName(bookInfo);
    }

    @Override
    public synchronized BookData getBookData(String bookId) {
        return mBooksData.get(bookId);
    }

    @Override
    public synchronized BookInfo getBookInfo(String bookId) {
        return mBooksInfo.get(bookId);
    }

    @Override
    public synchronized List<Verse> getVersesByRef(AbstractVerseRef verseRef) {

        List<Verse> result = new ArrayList<>();
        BookData bookData = mBooksData.get(verseRef.getBookId());

        // An unknown book gives an empty list, never null.
        if (bookData == null) {
            return result;
        }

        int firstChapter = verseRef.getChapterNo();
        // A through-chapter equal to the start chapter, or zero or less, means a single chapter:
        // chapter 3 through 0 gives 3..3, while chapter 3 through 5 gives 3..5.
        int lastChapter = verseRef.getChapterNo() == verseRef.getChapterThroughNo()
                || verseRef.getChapterThroughNo() <= 0
                ? verseRef.getChapterNo() : verseRef.getChapterThroughNo();

        Map<Integer, TreeMap<Integer, Verse>> chaptersVerses = bookData.getChapters(firstChapter, lastChapter);

        // Проходим по главам
        for (Map.Entry<Integer, TreeMap<Integer, Verse>> chapterVerses : chaptersVerses.entrySet()) {

            // Проверяем стихи, удовлетворяющие запросу
            for (Map.Entry<Integer, Verse> verse : chapterVerses.getValue().entrySet()) {
                // The chapter range only narrows the search, and isAcceptableFor decides which
                // verses inside those chapters match. Each chapter's TreeMap yields its verses in
                // ascending order.
                if ( verseRef.isAcceptableFor(bookData.bookCode, chapterVerses.getKey(), verse.getKey()) ){
                    result.add(verse.getValue());
                }
            }
        }

        return result;
    }

    @Override
    public synchronized void resetModel() {
        // New maps are created rather than cleared, so the constructor can rely on this call to
        // set up both fields.
        mBooksInfo = new HashMap<>();
        mBooksData = new HashMap<>();
    }

}
