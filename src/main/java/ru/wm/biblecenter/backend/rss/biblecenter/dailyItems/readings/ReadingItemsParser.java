/*
 * SAX handler that turns the readings XML into ReadingItemsLoaderData. A state stack enforces the
 * nesting readings, selection, then references or book, with a book holding chapters and a chapter
 * holding verses and insets. Each selection becomes a ReadingItem with its verse references; each
 * book adds a BookInfo on open and a BookData on close, while verse text and markup go to the
 * BibleTextParser handlers. Chapter lengths are recorded one chapter late, when the next chapter
 * starts or the book ends.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.books.BookData;
import ru.wm.biblecenter.model.books.BookInfo;

/**
 * Парсер для ежедневных чтений.
 */
public class ReadingItemsParser extends BibleTextParser<ReadingItemsLoaderData>{

	private static final String LOG_TAG = ReadingItemsParser.class.getName();

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat alternateDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private static final String E_CHANNEL = "readings";
	private static final String E_ITEM = "selection";
	private static final String E_REFERENCES = "references";
	private static final String E_REFERENCE = "xref";
	private static final String E_BOOK = "book";

	/**
	 * The selection being filled; added to data.readings and cleared when it closes.
	 */
	private ReadingItem item;
	private List<AbstractVerseRef> mVersesReferences;
	/**
	 * Book whose verses and chapter lengths are being collected; replaced at each book element.
	 */
	private BookData mBookData;
	/**
	 * True until a book's first chapter starts, so no length is stored for a chapter that does not
	 * exist yet.
	 */
	private boolean mNewBook = true;
	private int mChapterNo;
	/**
	 * Numbers of the last closed chapter and the last closed verse, used together to store that
	 * chapter's length.
	 */
	private int mLastChapterNo;
	private int mLastVerseNo;
	
	public ReadingItemsParser(IBibleInfo bibleInfo) {
		super(bibleInfo);
	}
	
	@Override
	protected ReadingItemsLoaderData createDataStructure() {
		ReadingItemsLoaderData data = new ReadingItemsLoaderData();
		data.readings = new ArrayList<ReadingItem>();
		data.bookInfos = new ArrayList<BookInfo>();
		data.bookData = new ArrayList<BookData>();
		return data;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Основная группа, не имеющая предков
		if (localName.equals(E_CHANNEL)) {
			assertState(ParserState.VOID);
			statesStack.push(ParserState.CHANNEL);
		}
		// Единица данных
		else if (localName.equals(E_ITEM)) {
			assertState(ParserState.CHANNEL);
			statesStack.push(ParserState.ITEM);
			
			// Созданное новое чтение
			item = new ReadingItem();
			// The timestamp form is tried first, as the date-only form would take just its date
			// part. An unparsable date falls back to the current time and logs a warning.
			String dateString = attributes.getValue("date");
			try {
                item.pubDate = alternateDateFormat.parse(dateString);
            } catch (ParseException ex) {
                try {
                    item.pubDate = dateFormat.parse(dateString);
                } catch (ParseException e) {
                    item.pubDate = new Date();
                    Log.w(LOG_TAG, String.format("Cannot parse date: '%s'", dateString));
                }
            }
			item.programId = attributes.getValue("prg");
		}
		// Ссылки
		else if (localName.equals(E_REFERENCES)) {
			assertState(ParserState.ITEM);
			statesStack.push(ReadingsParserState.REFERENCES);
			mVersesReferences = new ArrayList<AbstractVerseRef>();
		}
		else if (localName.equals(E_REFERENCE)) {
			assertState(ReadingsParserState.REFERENCES);
			AbstractVerseRef vr = parseReference(attributes);
			mVersesReferences.add(vr);
		}
		// Книга
		else if (localName.equals(E_BOOK)) {
			assertState(ParserState.ITEM);
			statesStack.push(ReadingsParserState.BOOK);
			
			String bookCode = attributes.getValue("code");
			mBookData = new BookData(bookCode);
			// Book info is added as soon as the book opens, keeping bookInfos in the same order as
			// bookData.
			data.bookInfos.add(new BookInfo(
				attributes.getValue("title"),
				null,
				bookCode));
		} 
		// Глава
		else if (localName.equals(E_CHAPTER)) {
			assertState(ReadingsParserState.BOOK);
			statesStack.push(ReadingsParserState.CHAPTER);
			// Example: a book with chapters 1 (verses 1 to 5) and 2 (verses 1 to 3) stores (1, 5)
			// when chapter 2 starts and (2, 3) when the book ends.
			if (!mNewBook) {
				mBookData.setChapterLength(mLastChapterNo, mLastVerseNo);
			}
			handleChapterStart();
			mNewBook = false;
			// A missing or non-numeric number attribute throws NumberFormatException here.
			mChapterNo = Integer.parseInt(attributes.getValue("number"));
		}
		// Стих
		else if (localName.equals(E_VERSE)) {
			assertState(ReadingsParserState.CHAPTER);
			statesStack.push(ReadingsParserState.VERSE);
			handleVerseStart(attributes);
		}
		// Стих из контента
		else if (localName.equals(E_VERSECONTENT)) {
			assertState(ReadingsParserState.VERSE);
			statesStack.push(ReadingsParserState.VERSE_CONTENT);
			handleVerseContentStart(text);
		}
		else if (localName.equals(E_VERSEINSET)) {
			// Insets sit directly in a chapter and reuse the VERSE state, so their end is checked
			// like a verse.
			assertState(ReadingsParserState.CHAPTER);
			statesStack.push(ReadingsParserState.VERSE);				
			handleInsetStart(text, attributes);
		}
		else {
			// Any other element goes to the shared markup handler together with the text buffer.
			handleMarkupElementsStart(text, localName);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Ссылки
		if (localName.equals(E_REFERENCES)) {
			assertState(ReadingsParserState.REFERENCES);
			statesStack.pop();
			item.verses = mVersesReferences;
		}
		// Книга
		else if (localName.equals(E_BOOK)) {
			// The book's last chapter has no next chapter start to store its length.
			if (!mNewBook) {
				mBookData.setChapterLength(mLastChapterNo, mLastVerseNo);
			}
			data.bookData.add(mBookData);
			mNewBook = true;
			assertState(ReadingsParserState.BOOK);
			statesStack.pop();
		}
		// Глава
		else if (localName.equals(E_CHAPTER)) {
			// Saved before the state check so the next chapter start or the book end can store
			// this chapter's length.
			mLastChapterNo = mChapterNo;
			assertState(ReadingsParserState.CHAPTER);
			statesStack.pop();
			handleChapterEnd(mBookData);
		}
		// Стих
		else if (localName.equals(E_VERSE)) {
			assertState(ReadingsParserState.VERSE);
			statesStack.pop();
			// Each closing verse overwrites mLastVerseNo, so when the chapter ends it holds the
			// final verse's number, stored as that chapter's length.
			mLastVerseNo = tVerseNumber;
			handleVerseEnd(mBookData, mBookData.bookCode, mChapterNo);
		}
		// Стих из контента
		else if (localName.equals(E_VERSECONTENT)) {
			assertState(ReadingsParserState.VERSE_CONTENT);
			statesStack.pop();
			handleVerseContentEnd(text);
		}
		else if (localName.equals(E_VERSEINSET)) {
			assertState(ReadingsParserState.VERSE);
			statesStack.pop();
			handleInsetEnd(text, mBookData.bookCode, mChapterNo);
		}
		else {
			handleMarkupElementsEnd(text, localName);
		}			

		// Channel and selection ends are handled only for elements with no namespace, after the
		// field handling above.
		if ("".equals(uri)) {
			if (localName.equals(E_CHANNEL)) {
				assertState(ParserState.CHANNEL);
				statesStack.pop();
				return;
			}
			// Одна единица данных
			if (localName.equals(E_ITEM)) {
				assertState(ParserState.ITEM);
				statesStack.pop();
				data.readings.add(item);
				item = null;
				return;
			}
		}
	}
	
	public enum ReadingsParserState implements IParserState {
		REFERENCES,
		BOOK,
		CHAPTER,
		VERSE,
		VERSE_CONTENT
	}
	
}
