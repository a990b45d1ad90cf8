/*
 * Reads one chapter's XML through SAX callbacks into a SingleChapterData and keeps a stack of
 * parser states so that each element is accepted only where it may appear. A chapter opens at the
 * top level, verse and verseinset sit directly inside chapter, and versetext sits inside a verse.
 * Character data gathers in the inherited text buffer, and the inherited handle methods turn it
 * into verse content, insets and markup as the elements close. setBookAndChapter must run before
 * parsing, because the book id and chapter number it stores are passed on when each verse or inset
 * ends.
 */
package ru.wm.biblecenter.model.bible.loader.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public class ChapterXmlParser
		extends BibleTextParser<SingleChapterData> {

	private static final String LOG_TAG = ChapterXmlParser.class.getCanonicalName();

	/**
	 * An extra state shared by verseinset and versetext, so both end tags check for the same state
	 * before they pop it.
	 */
	private enum ChapterXmlParserState implements AbstractStatefulParser.IParserState {
		ITEM_CONTENT
	}

	private String mBookId;
	private int mChapterNo;

	public ChapterXmlParser(final IBibleInfo info) {
		super(info);
	}

	@Override
	public final void characters(final char[] ch,
	                             final int start,
	                             final int length) {

		// Appends rather than replaces, because SAX may split one run of text over several calls.
		text.append(ch, start, length);
	}

	@Override
	protected SingleChapterData createDataStructure() {

		return new SingleChapterData();
	}

	@Override
	public void endElement(
			final String uri,
			final String localName,
			final String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
		switch (localName) {

			case "chapter":
				handleChapterEnd(data);
				break;
			case "verse":
				assertState(AbstractStatefulParser.ParserState.ITEM);
				statesStack.pop();
				handleVerseEnd(data, mBookId, mChapterNo);
				break;
			case "verseinset":
				assertState(ChapterXmlParserState.ITEM_CONTENT);
				statesStack.pop();
				handleInsetEnd(text, mBookId, mChapterNo);
				break;
			case "versetext":
				assertState(ChapterXmlParserState.ITEM_CONTENT);
				statesStack.pop();
				handleVerseContentEnd(text);
				break;
			default:
				// Any tag not listed above is handed on as markup within the text being collected,
				// with no state check or push.
				handleMarkupElementsEnd(text, localName);
				break;

		}

	}

	protected void setBookAndChapter(final String bookId, final int chapterNo) {

		mBookId = bookId;
		mChapterNo = chapterNo;
	}

	@Override
	public void startElement(
			final String uri,
			final String localName,
			final String qName,
			final Attributes attributes)
			throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		switch (localName) {

			case "chapter":
				assertState(AbstractStatefulParser.ParserState.VOID);
				statesStack.push(AbstractStatefulParser.ParserState.CHANNEL);
				break;
			case "verseinset":
				assertState(AbstractStatefulParser.ParserState.CHANNEL);
				statesStack.push(ChapterXmlParserState.ITEM_CONTENT);
				handleInsetStart(text, attributes);
				break;
			case "versetext":
				assertState(AbstractStatefulParser.ParserState.ITEM);
				statesStack.push(ChapterXmlParserState.ITEM_CONTENT);
				handleVerseContentStart(text);
				break;
			case "verse":
				assertState(AbstractStatefulParser.ParserState.CHANNEL);
				statesStack.push(AbstractStatefulParser.ParserState.ITEM);
				handleVerseStart(attributes);
				break;
			default:
				handleMarkupElementsStart(text, localName);

		}

	}

}
