/*
 * Parses outline XML through SAX callbacks into a BookStructure: structure is the root, topic
 * elements nest to form sections, and topic_data holds a section's title. statesStack from the
 * base parser and mElementsStack move in step, so on each topic end the state below the popped
 * ITEM shows whether the section is top-level or a child. Each start tag is handled after the base
 * class and each end tag before it.
 */
package ru.wm.biblecenter.model.structure.impl;

import android.text.Html;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BookStructureXMLParser extends AbstractStatefulParser<BookStructure> {
	private final static String LOG_TAG = BookStructureXMLParser.class.getName();

	/**
	 * Applied with replaceAll after the title is trimmed, removing whatever text it matches.
	 */
	public static final String REGEX_REPLACE = "(\\([(; )|(см\\.; )]+.*\\))|(\\()\\)$";

	private enum BookStructureXMLParserState implements IParserState {
		ITEM_TITLE
	}

	private static final String E_ROOT = "structure",

	E_ENTRY = "topic",

	E_TITLE = "topic_data";

	/**
	 * Accumulates every character callback; it is cleared when topic_data starts, so a title holds
	 * only text received since then.
	 */
	protected final StringBuffer text = new StringBuffer();

	/**
	 * Holds the open topic sections, innermost on top.
	 */
	protected final Stack<BookStructureElement> mElementsStack = new Stack<>();

	public BookStructureXMLParser(IBibleInfo bibleInfo) {
		super(bibleInfo);
	}
	
	@Override
	public final void characters(char[] buf, int offset, int len) {
		text.append(buf, offset, len);
	}

	@Override
	protected BookStructure createDataStructure() {
		return new BookStructure();
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		// topic
		if (name.equals(E_ENTRY)) {
			assertState(ParserState.ITEM);
			statesStack.pop();

			// A state of CHANNEL below the popped ITEM means a top-level section; ITEM means it
			// belongs to the enclosing topic.
			IBookStructureElement item = mElementsStack.pop();

			assertOrState(ParserState.CHANNEL, ParserState.ITEM);
			if (getCurrentState() == ParserState.CHANNEL) {
				data.addChild(item);
			} else {
				mElementsStack.peek().addChild(item);
			}

			// The depth is the state-stack size after the pop, so a nested topic gets one more
			// than its parent. Children register before their parents because inner end tags come
			// first.
			data.registerElement(item, statesStack.size());
		}

		// topic_data
		else if (name.equals(E_TITLE)) {
			assertState(BookStructureXMLParserState.ITEM_TITLE);

			statesStack.pop();

			// Requires an open topic; the text is decoded from HTML, trimmed and stripped by
			// REGEX_REPLACE.
			mElementsStack.peek().setTitle(Html.fromHtml(text.toString()).toString().trim().replaceAll(REGEX_REPLACE, ""));
		}

		super.endElement(uri, name, qName);
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) throws SAXException {
		super.startElement(uri, name, qName, attrs);

		// structure
		if (name.equals(E_ROOT)) {
			assertState(ParserState.VOID);
			
			statesStack.push(ParserState.CHANNEL);
		}

		// topic
		else if (name.equals(E_ENTRY)) {
			assertOrState(ParserState.CHANNEL, ParserState.ITEM);
			statesStack.push(ParserState.ITEM);

			// The chapter and verse attributes are required, and a missing one makes parseInt
			// throw NumberFormatException.
			int chapterNo = Integer.parseInt(attrs.getValue("chapter"));
			String chapterThroughNoStr = attrs.getValue("thru_chapter");
			// A missing through attribute defaults to the start value, so the span covers a single
			// chapter or verse.
			int chapterThroughNo = chapterThroughNoStr == null ? chapterNo : Integer.parseInt(chapterThroughNoStr);

			int verseNo = Integer.parseInt(attrs.getValue("verse"));
			String verseThroughNoStr = attrs.getValue("thru_verse");
			int verseThroughNo = verseThroughNoStr == null ? verseNo : Integer.parseInt(verseThroughNoStr);

			BookStructureElement item = new BookStructureElement(attrs.getValue("id"), chapterNo, chapterThroughNo, verseNo, verseThroughNo,
					mElementsStack.size() > 0 ? mElementsStack.peek() : null);

			mElementsStack.add(item);
		}

		// topic_data
		else if (name.equals(E_TITLE)) {
			assertState(ParserState.ITEM);
			
			statesStack.push(BookStructureXMLParserState.ITEM_TITLE);
			// Clears text left over from earlier elements before the title text arrives.
			text.setLength(0);
		}
	}
}
