/*
 * SAX handler that turns the notes XML into a list of NoteItem objects. A state stack enforces the
 * nesting full_notes, then notes, then note, with text and references blocks inside a note.
 * startElement checks the top state, pushes and initialises; endElement pops, stores the finished
 * field and appends each completed note to data.notes. The inherited text buffer collects excerpt
 * and body markup, and inline links are rebuilt through startTextLink and endTextLink.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes;

import android.text.Html;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Парсер для примечаний к дневным чтениям.
 */
public class NoteItemsParser extends AbstractStatefulParser<NoteItemsLoaderData>{

	private static final String LOG_TAG = NoteItemsParser.class.getName();

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat alternateDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private static final String E_CHANNEL = "full_notes";
	private static final String E_GROUP = "notes";
	private static final String E_ITEM = "note";
	private static final String E_PARAGRAPH = "para";
	private static final String E_TEXT = "text";
	private static final String E_EXCERPT = "excerpt";

	/**
	 * The note being filled; created when a note element opens and cleared after it is added to
	 * the list.
	 */
	private NoteItem item;
	/**
	 * Collects the references of the current references block; attached to the note when that
	 * block closes.
	 */
	private List<AbstractVerseRef> mVersesReferences;
	
	public NoteItemsParser(IBibleInfo bibleInfo) {
		super(bibleInfo);
	}
	
	@Override
	protected NoteItemsLoaderData createDataStructure() {
		NoteItemsLoaderData data = new NoteItemsLoaderData();
		data.notes = new ArrayList<NoteItem>();
		return data;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals(E_CHANNEL)) {
			assertState(ParserState.VOID);
			statesStack.push(ParserState.CHANNEL);
		}
		// Группа
		else if (localName.equals(E_GROUP)) {
			assertState(ParserState.CHANNEL);
			statesStack.push(NotesParserState.GROUP);
		}
		// Единица данных
		else if (localName.equals(E_ITEM)) {
			assertState(NotesParserState.GROUP);
			statesStack.push(ParserState.ITEM);
			
			// Инициализируем новый Note
			item = new NoteItem();
			// The timestamp form is tried first, as the date-only form would take just its date
			// part, then a date without a time. If both fail to parse, pubDate falls back to the
			// current time.
			String dateString = attributes.getValue("date");
			try {
                item.pubDate = alternateDateFormat.parse(dateString);
            } catch (ParseException ex) {
                try {
                    item.pubDate = dateFormat.parse(dateString);
                } catch (ParseException e) {
                    item.pubDate = new Date();
                }
            }
			item.programId = attributes.getValue("prg");
		}
		
		// Работа с параграфами
		if (localName.equals("linebr")) {
			text.append("<br/>");
		}
		
		// Вырезка
		if (localName.equals(E_EXCERPT)) {
			assertState(ParserState.ITEM);
			text.setLength(0);
		}
		// Подробный анализ для текста
		else if (localName.equals(E_TEXT)) {
			assertState(ParserState.ITEM);
			statesStack.push(NotesParserState.TEXT);
			text.setLength(0);
		}
		// Ссылки
		else if (localName.equals(E_REFERENCES)) {
			assertState(ParserState.ITEM);
			statesStack.push(NotesParserState.REFERENCES);
			mVersesReferences = new ArrayList<AbstractVerseRef>();
		}
		else if (localName.equals(E_REFERENCE) && statesStack.peek() == NotesParserState.REFERENCES) {
			AbstractVerseRef vr = parseReference(attributes);
			mVersesReferences.add(vr);
		}
		else if (isTextLink(localName)) {
			startTextLink(attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Ссылки
		if (localName.equals(E_REFERENCES)) {
			assertState(NotesParserState.REFERENCES);
			statesStack.pop();
			item.relatedVerses = mVersesReferences;
		}
		// Вырезка
		else if (localName.equals(E_EXCERPT)) {
			assertState(ParserState.ITEM);
			// The excerpt is reduced to plain text, while the body below keeps its HTML markup.
			item.excerpt = Html.fromHtml(text.toString()).toString();
		}
		// Подробный анализ для текста
		else if (localName.equals(E_TEXT)) {
			assertState(NotesParserState.TEXT);
			statesStack.pop();
			item.content = text.toString();
		} else if (localName.equals(E_PARAGRAPH)) {
			assertState(NotesParserState.TEXT);
			// Each closed paragraph ends with a break so paragraphs stay apart in the HTML
			// content.
			text.append("<br/>");
		}
		else if (isTextLink(localName)) {
			endTextLink();
		}

		// Containers are closed here only for elements with no namespace, after the field handling
		// above has run.
		if ("".equals(uri)) {
			IParserState endingState = null;
			switch (localName) {
			// Примечание
			case E_ITEM:
				// A finished note is appended in document order and the reference is dropped so
				// the next note starts fresh.
				assertState(ParserState.ITEM);
				statesStack.pop();
				data.notes.add(item);
				item = null;
				return;

			case E_CHANNEL:
				endingState = ParserState.CHANNEL;
				break;
			
			case E_GROUP:
				endingState = NotesParserState.GROUP;
				break;
			default:
				return;
			}
			assertState(endingState);
			statesStack.pop();
			return;
		}
	}
	
	public enum NotesParserState implements IParserState{
		GROUP,
		REFERENCES,
		TEXT
	}
	
	@Override
	protected void endTextLink() {
		// Rebuilds the buffer as tempContent, the link text and a closing anchor: tempContent "see
		// <a href='x'>" with text "John 3" gives "see <a href='x'>John 3</a>". The saved link
		// state is then reset.
		String linkText = text.toString();
		text.setLength(0);
		text.append(tempContent);
		text.append(linkText);
		text.append("</a>");
		tempContent = "";
		inlineRef = null;
	}

}
