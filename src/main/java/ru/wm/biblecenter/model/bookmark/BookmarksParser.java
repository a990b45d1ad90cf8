/*
 * A SAX handler that rebuilds bookmarks from the XML written by Bookmark.toXml inside a bookmarks
 * root. An inherited state stack tracks nesting: the root pushes GROUP, each bookmark pushes ITEM
 * and each caption pushes CAPTION. Each end tag checks its state with assertState and pops it.
 * Text gathered in the inherited buffer becomes the caption, and each finished bookmark is
 * appended to data. Other elements are ignored.
 */
package ru.wm.biblecenter.model.bookmark;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public class BookmarksParser extends AbstractStatefulParser<BookmarkLoaderData> {

	public static enum BookmarksParserState implements IParserState {
		GROUP, ITEM, REFERENCE, CAPTION
	}
	public static final String ROOT = "bookmarks";
	public static final String ITEM = "bookmark";
	public static final String CAPTION = "caption";
	private static final String TEXT = "text";
	/**
	 * This is the bookmark being built between its start and end tags; it is null otherwise.
	 */
	Bookmark bookmark;
	
	public BookmarksParser(IBibleInfo db) {
		super(db);
	}
	
	@Override
	protected BookmarkLoaderData createDataStructure() {
		return new BookmarkLoaderData();
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(BookmarksParser.CAPTION)) {
			assertState(BookmarksParserState.CAPTION);
			statesStack.pop();
			bookmark.setCaption(text.toString());

		} else if (localName.equals(BookmarksParser.ROOT)) {
			assertState(BookmarksParserState.GROUP);
			statesStack.pop();
		}  else if (localName.equals(BookmarksParser.ITEM)) {
			assertState(BookmarksParserState.ITEM);
			statesStack.pop();
			data.bookmarks.add(bookmark);
			bookmark = null;
		}
	}
	
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(BookmarksParser.ROOT)) {
			assertState(ParserState.VOID);
			String time = attributes.getValue("time");
			// A missing or non-numeric time attribute makes Long.valueOf throw, which leaves
			// lastUpdate null; time='1500' gives a date 1500 ms after the epoch.
			try {
				Date date = new Date();
				date.setTime(Long.valueOf(time));
				data.lastUpdate = date;
				
			} catch (Exception e) {
				data.lastUpdate = null;
			}
			statesStack.push(BookmarksParserState.GROUP);
		} else if (localName.equals(BookmarksParser.ITEM)) {
			assertState(BookmarksParserState.GROUP);
			statesStack.push(BookmarksParserState.ITEM);

			bookmark = new Bookmark();
			// Missing attributes leave these fields null.
			bookmark.setContentPosition(attributes.getValue("position"));
			bookmark.setNavigationPosition(attributes.getValue("navigation"));
		}  else if (localName.equals(BookmarksParser.CAPTION)) {
			assertState(BookmarksParserState.ITEM);
			statesStack.push(BookmarksParserState.CAPTION);
			// Discards earlier text so that only text gathered inside this element becomes the
			// caption.
			text.setLength(0);
		}
	}







}
