/*
 * Parses the topics export XML as SAX events into a TopicsLoaderData holding a list of TopicEntry
 * objects. startElement pushes a state for the root, each topic and each references block onto the
 * inherited state stack, and endElement pops it, so assertState checks the nesting. The text of
 * name, predl, text and annotation collects in the shared text buffer. It is cleared at each such
 * start tag and read at the matching end tag. The current topic and its reference list live in
 * fields between a topic's start and end tags.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.topics;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.topics.TopicEntry;

/**
 * Class for handling all topics XML.
 */
public class TopicsParser extends AbstractStatefulParser<TopicsLoaderData>
{
    private static final String LOG_TAG = TopicsParser.class.getName();

    private static final String E_ROOT = "topics_export";

    private static final String E_ENTRY = "topic";

    private static final String E_NAME = "name";

    private static final String E_PREDL = "predl";

    private static final String E_TEXT = "text";

    private static final String E_ANNOTATION = "annotation";

    private TopicEntry entry;

    private List<AbstractVerseRef> mVersesReferences;

    public TopicsParser(IBibleInfo bibleInfo)
    {
        super(bibleInfo);
    }

    /**
     * SAX may split one element's text over several calls, so the chunks are appended rather than
     * assigned.
     */
    @Override
    public final void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    private enum TopicParserState implements IParserState
    {
        ;
    }

    @Override
    protected TopicsLoaderData createDataStructure()
    {
        // The list starts empty and each closed topic element appends one entry.
        TopicsLoaderData data = new TopicsLoaderData();
        data.entries = new ArrayList<TopicEntry>();
        return data;
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        if (localName.equals(E_ENTRY))
        {
            // Closing a topic pops its ITEM state and stores the entry filled in since its start
            // tag.
            assertState(ParserState.ITEM);
            statesStack.pop();
            data.entries.add(entry);
        } else if (localName.equals(E_NAME))
        {
            assertState(ParserState.ITEM);
            entry.name = text.toString();
        } else if (localName.equals(E_PREDL))
        {
            assertState(ParserState.ITEM);
            entry.predl = text.toString();
        } else if (localName.equals(E_TEXT))
        {
            assertState(ParserState.ITEM);
            entry.text = text.toString();
        } else if (localName.equals(E_ANNOTATION))
        {
            assertState(ParserState.ITEM);
            // The annotation is stored as plain text. Html.fromHtml strips its markup and turns
            // the "<br/>" markers added for para and linebr into line breaks.
            entry.annotation = Html.fromHtml(text.toString()).toString();
        } else if (localName.equals(E_REFERENCES))
        {
            assertState(ParserState.REFERENCES);
            statesStack.pop();
            // The list started at the references tag becomes the topic's references, so a topic
            // without that block keeps whatever TopicEntry holds by default.
            entry.referenceSpans = mVersesReferences;
        } else if (localName.equals("para") || localName.equals("linebr"))
        {
            // The marker goes into the shared buffer. Only the annotation converts it, so in name,
            // predl and text it stays as literal "<br/>".
            text.append("<br/>");
        } else if (isTextLink(localName))
        {
            endTextLink();
        }

        super.endElement(uri, localName, name);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);

        if (localName.equals(E_ROOT))
        {
            assertState(ParserState.VOID);
            statesStack.push(ParserState.CHANNEL);

        } else if (localName.equals(E_ENTRY))
        {
            assertState(ParserState.CHANNEL);
            statesStack.push(ParserState.ITEM);
            entry = new TopicEntry();
            // active is true only when the attribute is exactly "true". Any other value gives
            // false.
            entry.active = attributes.getValue("active").equals("true");
            entry.alias = attributes.getValue("alias");
            entry.lang = attributes.getValue("lang");
        } else if (localName.equals(E_NAME) || localName.equals(E_PREDL) ||
                localName.equals(E_TEXT) || localName.equals(E_ANNOTATION))
        {
            assertState(ParserState.ITEM);
            // Clearing here drops text gathered before this tag, such as whitespace between
            // elements, so the field gets only its own content.
            text.setLength(0);

        } else if (localName.equals(E_REFERENCES))
        {
            assertState(ParserState.ITEM);
            statesStack.push(ParserState.REFERENCES);
            // Each references block gets a fresh list, which is attached to the entry when the
            // block closes.
            mVersesReferences = new ArrayList<AbstractVerseRef>();

        } else if (localName.equals(E_REFERENCE)
                && statesStack.peek() == ParserState.REFERENCES)
        {
            mVersesReferences.add(parseReference(attributes));

        } else if (isTextLink(localName))
        {
            startTextLink(attributes);
        }
    }
}
