package ru.wm.biblecenter.backend.rss.biblecenter;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.rss.LimitException;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VerseRefList;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Abstract parser that can provide a special behaviour for different states of the stack.
 * Collects inner content and processes several types of nested tags.
 *
 * @param <T>
 */
public abstract class AbstractStatefulParser<T extends AbstractLoaderData> extends DefaultHandler2 {

    /**
     * Element names. An xref inside a references element is a list entry; anywhere else it is an
     * inline text link.
     */
    protected static final String E_REFERENCE = "xref";
    protected static final String E_REFERENCES = "references";

    /**
     * Attribute names that parseReference reads from an xref element.
     */
    public static final String BOOK = "book";
    public static final String CHAPTER = "chapter";
    public static final String VERSE = "verse";
    public static final String THRU_CHAPTER = "thru_chapter";
    public static final String THRU_VERSE = "thru_verse";
    public static final String VERSE_LIST = "verse_list";
    /**
     * Prefix of generated link targets; the reference's toString() follows it.
     */
    public static final String LOCALHOST_BIBLETEXT = "localhost://bibletext/";

    public static enum ParserState implements IParserState {
        // initial state
        VOID,
        // root channel state
        CHANNEL,
        // item state
        ITEM,
        // references list state
        REFERENCES
    }

    private static final String LOG_TAG = AbstractStatefulParser.class.getName();
    IBibleInfo bibleInfo;

    public interface IParserState {}

    /**
     * parse() always pushes VOID first. Peeking an empty stack throws EmptyStackException.
     */
    protected final Stack<IParserState> statesStack = new Stack<>();
    protected final StringBuilder text = new StringBuilder(100);

    protected T data;

    /**
     * Non-null only between startTextLink and endTextLink.
     */
    protected AbstractVerseRef inlineRef;
    /**
     * Text collected before the current inline link, ending with the link's opening tag.
     */
    protected String tempContent = "";

    public AbstractStatefulParser(IBibleInfo bibleInfo) {
        this.bibleInfo = bibleInfo;
    }

    /**
     * Checks if the current state matches the given state or the other one.
     *
     * @param expected
     * @throws SAXException
     */
    protected final void assertOrState(IParserState expected, IParserState other) throws SAXException {
        // States are compared by identity, which holds for enum constants.
        if (statesStack.peek() != expected && statesStack.peek() != other)
            throw new SAXException("Illegal state: " + statesStack.peek() + " expected: " + expected + " or " + other);
    }

    /**
     * Checks if the state matches the given one.
     *
     * @param expected
     * @throws SAXException
     */
    protected final void assertState(IParserState expected) throws SAXException {
        if (statesStack.peek() != expected)
            throw new SAXException("Illegal state: " + statesStack.peek() + " expected: " + expected);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one text node in several calls, so chunks are appended rather than
        // replaced.
        text.append(ch, start, length);
    }

    /**
     * Creates resulting data structure. Supposed to be overriden.
     *
     * @return {@link AbstractLoaderData}
     */
    protected abstract T createDataStructure();

    /**
     * Must follow startTextLink, because inlineRef supplies the title when the link body is blank.
     * Example: body " Jn 3 " becomes "Jn3", then a word joiner goes after J and after n, but not
     * after the final 3.
     */
    protected void endTextLink() {
        String title = text.toString()
            .replaceAll("\\s+","")
            // insert 'word joiner' characters to prevent ugly line broking - splitting by latters
            .replaceAll(".(?!$)", "$0\u2060");

        // The fallback short name is used without word joiners.
        if (StringUtils.isEmpty(title)) title = inlineRef.getShortName(bibleInfo);

        // restore html-link content
        text.setLength(0);
        text.append(tempContent).append(title).append("</a>");
        tempContent = "";
        inlineRef = null;
    }

    /**
     * @return {@link IParserState} current state.
     */
    protected final IParserState getCurrentState() {
        return statesStack.peek();
    }

    /**
     * Checks if the tag is textlink.
     *
     * @param localName - tag name
     */
    protected boolean isTextLink(String localName) {
        return localName.equals(E_REFERENCE) && (statesStack.peek() != ParserState.REFERENCES);
    }

    /**
     * Basic method that parses the rss document.
     *
     * @param is - input stream to parse
     * @return parsed data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public T parse(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        // Resets the stack and the result, so each run starts at VOID with a new data structure.
        statesStack.clear();
        statesStack.push(ParserState.VOID);
        data = createDataStructure();

        final SAXParserFactory spf = SAXParserFactory.newInstance();
        final SAXParser sp = spf.newSAXParser();

        try {
            // external entities are never needed in the loaded documents
            sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the parser does not support switching these features
        }

        try {
            sp.parse(is, this);

        } catch (LimitException e) {
            // limit exception fired to stop parsing, no other function
        }

        // After a LimitException this holds only what was gathered up to that point.
        return data;
    }

    /**
     * Parses cross link attributes into a verse reference
     *
     * @param attributes
     * @return parsed reference
     */
    protected AbstractVerseRef parseReference(final Attributes attributes) {
        AbstractVerseRef ref;

        // A verse_list attribute, even a blank one, yields a list. A blank value gives an empty
        // list.
        if (attributes.getValue(VERSE_LIST) != null) {
            final VerseRefList list = new VerseRefList();

            final String versesList = attributes.getValue(VERSE_LIST);
            if (StringUtils.isNotBlank(versesList)) {
                final String[] ranges = versesList.split(",");
                for (final String refRange : ranges) {
                    // Each comma item is "a" or "a-b". For example, "1-3,5" gives the ranges 1..3
                    // and 5..5.
                    final String[] split = refRange.split("-");

                    try {
                        final Integer intFrom = Integer.valueOf(split[0]);
                        final Integer intTo = split.length > 1 ? Integer.valueOf(split[1]) : intFrom;

                        // Range.between orders its ends, so "5-3" gives 3..5.
                        final Range<Integer> range = Range.between(intFrom, intTo);
                        list.getRanges().add(range);

                    } catch (Exception e) {
                        // A malformed item is skipped, and the other items are kept.
                        Log.w(LOG_TAG, "Range converting problem '" + versesList + "'");
                    }
                }
            }

            ref = list;

        } else {
            final VersesRefSpan span = new VersesRefSpan();

            span.setChapterThroughNo(attributes.getValue(THRU_CHAPTER) == null
                ? span.getChapterNo()
                : Integer.parseInt(attributes.getValue(THRU_CHAPTER)));

            // Without a verse attribute neither verse number is set.
            if (attributes.getValue(VERSE) != null) {
                span.setVerseNo(Integer.parseInt(attributes.getValue(VERSE)));
                span.setVerseThroughNo(attributes.getValue(THRU_VERSE) == null
                    ? span.getVerseNo()
                    : Integer.parseInt(attributes.getValue(THRU_VERSE)));
            }

            ref = span;
        }

        ref.setBookId(attributes.getValue(BOOK));
        // chapter is required. A missing or non-numeric value throws NumberFormatException out of
        // the handler.
        ref.setChapterNo(Integer.parseInt(attributes.getValue(CHAPTER)));

        return ref;
    }

    protected void startTextLink(Attributes atts) {
        // The opening tag is appended after any text already collected. The whole is saved so
        // endTextLink can put it back in front of the link title.
        this.inlineRef = parseReference(atts);

        // parse reference and create link to localhost
        text.append("<a class=\"text\" href=\"" + LOCALHOST_BIBLETEXT)
            .append(this.inlineRef.toString())
            .append("\">");

        tempContent = text.toString();

        // clear content and fill it with reference name
        text.setLength(0);
    }

}
