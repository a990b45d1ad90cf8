/*
 * Turns the FAQ XML export into FaqEntry objects, checking nesting with a state stack. The root
 * pushes CHANNEL, each faq_entry pushes ITEM and a references block pushes REFERENCES, and the
 * matching end tags pop them. startElement opens an entry and reads its attributes, clears the
 * text buffer for question, answer and excerpt, and collects verse references. endElement copies
 * the buffered text into the current entry and adds the finished entry to the result.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.faq;

import android.text.Html;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.faq.FaqEntry;

public class FaqParser extends AbstractStatefulParser<FaqLoaderData> {

    @SuppressWarnings("unused")
	private static final String LOG_TAG = FaqParser.class.getCanonicalName();
    
    private static final String E_ROOT = "faq_export";
	private static final String E_ENTRY = "faq_entry";
	private static final String E_QUESTION = "question";
	private static final String E_ANSWER = "answer";
	private static final String E_EXCERPT = "excerpt";

	/**
	 * Entry being built: replaced at each faq_entry start and added to the result at its end.
	 */
	private FaqEntry entry;
	/**
	 * References of the current references block, handed to the entry when that block ends.
	 */
	private List<AbstractVerseRef> mVersesReferences;

	public FaqParser(IBibleInfo bibleInfo) {
		super(bibleInfo);
	}
	
	@Override
	protected FaqLoaderData createDataStructure() {
		FaqLoaderData data = new FaqLoaderData();
		data.entries = new ArrayList<FaqEntry>();
		return data;
	}
	
	@Override
	public void endElement(String uri, String eName, String qName) throws SAXException {
		if (eName.equals(E_ENTRY)) {
			assertState(ParserState.ITEM);
			statesStack.pop();
			data.entries.add(entry);
		} else if (eName.equals(E_QUESTION)) {
			assertState(ParserState.ITEM);
			entry.question = text.toString();
		} else if (eName.equals(E_ANSWER)) {
			assertState(ParserState.ITEM);
			entry.answer = text.toString();
		} else if (eName.equals(E_EXCERPT)) {
			assertState(ParserState.ITEM);
			// Html.fromHtml(...).toString() drops markup, so the excerpt is plain text, while
			// question and answer keep their raw markup.
			entry.excerpt = Html.fromHtml(text.toString()).toString();
		} else if (eName.equals(E_REFERENCES)) {
			assertState(ParserState.REFERENCES);
			statesStack.pop();
			entry.referenceSpans = mVersesReferences;
		} else if (isTextLink(eName)) {
			endTextLink();
		}
		
		super.endElement(uri, eName, qName);
	}

	@Override
	protected void endTextLink() {
		// Replaces the buffer with tempContent, the link's inner text and a closing </a>, then
		// resets tempContent and inlineRef for the next link.
		String innerText = text.toString();
		text.setLength(0);
		text
			.append(tempContent)
			.append(innerText)
			.append("</a>");
		tempContent = "";
		inlineRef = null;
	}

	@Override
	public void startElement(String uri, String eName, String qName, Attributes attrs) throws SAXException {
		super.startElement(uri, eName, qName, attrs);

		if (eName.equals(E_ROOT)) {
			assertState(ParserState.VOID);
			statesStack.push(ParserState.CHANNEL);
			
		} else if (eName.equals(E_ENTRY)) {
			assertState(ParserState.CHANNEL);
			statesStack.push(ParserState.ITEM);
			entry = new FaqEntry();
			// created is read as epoch milliseconds; a missing or non-numeric created or order
			// attribute makes parseLong or parseInt throw NumberFormatException.
			entry.createdDate = new Date(Long.parseLong(attrs.getValue("created")));
			entry.folder = attrs.getValue("folder");
			entry.id = attrs.getValue("id");
			entry.lang = attrs.getValue("lang");
			entry.order = Integer.parseInt(attrs.getValue("order"));
			
		} else if (eName.equals(E_QUESTION) ||  eName.equals(E_ANSWER) || eName.equals(E_EXCERPT)) {
			assertState(ParserState.ITEM);		
			text.setLength(0);
			
		} else if (eName.equals(E_REFERENCES)) {
			assertState(ParserState.ITEM);
			statesStack.push(ParserState.REFERENCES);
			mVersesReferences = new ArrayList<AbstractVerseRef>();
			
		} else if (eName.equals(E_REFERENCE) && statesStack.peek() == ParserState.REFERENCES) {
			AbstractVerseRef reference = parseReference(attrs);
			mVersesReferences.add(reference);
			
		} else if (isTextLink(eName)) {
			startTextLink(attrs);
		}
	}
}
