/*
 * Builds a BibleInfo from a SAX stream of a structure document, where each group element becomes a
 * BooksGroupInfo and each entry inside it becomes a BookInfo. startElement pushes a parser state
 * for each recognised element and checks the expected parent state first, so entries are accepted
 * only inside a group and groups only under the root. characters collects entry text into a shared
 * buffer. endElement pops the state, then stores the finished book in the current group or the
 * finished group in the result.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.text.Html;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;

public class BibleInfoParser extends AbstractStatefulParser<BibleInfo> {
	private enum BibleInfoXmlParserState implements IParserState {
		GROUP
	}

	private static final String LOG_TAG = BibleInfoParser.class.getName();

	private static final String E_ROOT = "structure";
	private static final String E_GROUP = "group";
	private static final String E_ENTRY = "entry";

	/**
	 * Collects the character data of the current entry. It is emptied only when an entry starts,
	 * so the buffer holds that entry's full name.
	 */
	protected final StringBuffer text = new StringBuffer();
	private String mBookId;
	private String mShortName;

	private BooksGroupInfo mBooksGroup;

	public BibleInfoParser() {
		super(null);
	}

	public final void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	protected BibleInfo createDataStructure() {
		return new BibleInfo();
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		if (localName.equals(E_ENTRY)) {
			assertState(ParserState.ITEM);

			// Pop it off.
			statesStack.pop();

			Log.d(LOG_TAG, "Adding book with id '" + mBookId
					+ "', name '"
					+ Html.fromHtml(text.toString()).toString() + "'");

			// Html.fromHtml turns markup and entities in the entry text into plain text before it
			// becomes the book name. The id and short attributes come from the matching
			// startElement.
			mBooksGroup.addBook(new BookInfo(mBookId, mShortName, Html.fromHtml(text.toString())
					.toString()));
		} else if (localName.equals(E_GROUP)) {
			assertState(BibleInfoXmlParserState.GROUP);

			// Pop it off.
			statesStack.pop();

			// The group is added only once it is closed, so it already holds all its books.
			data.addGroup(mBooksGroup);
		}

		// Here the base handler runs after the local handling. In startElement it runs first.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(E_ROOT)) {
			// Parsing the root element.
			assertState(ParserState.VOID);

			// Wait for a lower level element.
			statesStack.push(ParserState.CHANNEL);
		} else if (localName.equals(E_GROUP)) {
			// Allocate new group.
			assertState(ParserState.CHANNEL);

			statesStack.push(BibleInfoXmlParserState.GROUP);

			// The group takes its name from the name attribute. Its entries are added to this
			// object until the group closes.
			mBooksGroup = new BooksGroupInfo(attributes.getValue("name"));
		} else if (localName.equals(E_ENTRY)) {
			// A new item is on the way.
			assertState(BibleInfoXmlParserState.GROUP);

			// Next level down.
			statesStack.push(ParserState.ITEM);

			mBookId = attributes.getValue("id");
			mShortName = attributes.getValue("short");

			// Without this reset, the new book's name would begin with whatever text came before
			// the entry.
			text.setLength(0);
		}
	}
}
