/*
 * Turns parsed chapter markup into Verse and VerseInset objects, and renders lists of verses back
 * into HTML with group divs. While a chapter is parsed, the start handlers copy element attributes
 * into the t-prefixed fields, and the matching end handlers read those fields to build a verse or
 * inset. Insets build up in a private list between verses: handleVerseEnd adds them as pre-insets
 * of the new verse and as post-insets of the previous one, and handleChapterEnd gives any left
 * over to the last verse. renderHtml later uses those two lists, the verse numbers and the group
 * numbers to decide where each inset appears and where group divs open and close.
 */
package ru.wm.biblecenter.backend.rss.biblecenter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.rss.VerseContainerData;
import ru.wm.biblecenter.model.AbstractVerse;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.VerseInset;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public abstract class BibleTextParser<T extends AbstractLoaderData> extends AbstractStatefulParser<T> {

    /**
     * Full page with an empty last_chapter div and a spinning loader; the loader markup is the
     * same block held alone in DATA_LOAD_TEMPLATE.
     */
    public static final String BIBLE_TEXT_PAGE_TEMPLATE_SIMPLE =
            "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/>" +
                    "<style type=\"text/css\">.md-preloader{font-size:0;display:inline-block;-webkit-animation:outer 6600ms linear infinite;animation:outer 6600ms linear infinite}.md-preloader svg{-webkit-animation:inner 1320ms linear infinite;animation:inner 1320ms linear infinite}.md-preloader svg circle{fill:none;stroke:#448aff;stroke-linecap:square;-webkit-animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}@-webkit-keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@-webkit-keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@-webkit-keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}@keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}</style>" +
                    "</head>" +
                    "<body>" +
                    "<div id=\"last_chapter\"></div>" +
                    "<div style=\"text-align:center\"><div id=\"loader\" class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"20\" width=\"20\" viewbox=\"0 0 75 75\"><circle cx=\"37.5\" cy=\"37.5\" r=\"33.5\" stroke-width=\"8\"/></svg></div></div>" +
                    "</body></html>";
    public static final String DATA_LOAD_TEMPLATE = "<div style=\"text-align:center\"><div id=\"loader\" class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"20\" width=\"20\" viewbox=\"0 0 75 75\"><circle cx=\"37.5\" cy=\"37.5\" r=\"33.5\" stroke-width=\"8\"/></svg></div></div>";
    /**
     * Format string taking the CSS text first and the body HTML second, for example
     * String.format(PAGE_TEMPLATE, STYLE_BIBLE, html).
     */
    public static final String PAGE_TEMPLATE = "<html><head> <meta name=\"viewport\" content=\"target-densityDpi=device-dpi width=device-width, initial-scale=1.0\">" +
            "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">" +
            "<style>%s</style>" +
            "</head><body>%s</body></html>";
    /**
     * Styles the classes that the render methods and markup handlers below emit, such as group,
     * structure, title, subtitle, center, tab, speech and the first-verse sup.
     */
    public static final String STYLE_BIBLE =
                    "body{box-sizing:border-box; " +
                        "font-family:Serif; " +
                        "padding:10px 8px 10px 8px; " +
                        "line-height:160%}\n" +
                    "div.center{text-align:center; width:100%;}\n" +
                    "div.tab,div.speech{padding-left:15px;}\n" +
                    "div.tab{ display:inline-block;}\n" +
                    "div.group{margin:1px 0 5px 1.0em; padding-left:0.5em; line-height:150%; color:#272B2F;}\n" +

                    "sup,sub{font-size:small;" +
                        "vertical-align:baseline;" +
                        "position:relative;" +
                        "top:0.4em;" +
                    "}\n" +
                    "sup{" +
                        "color:#9ca7af;" +
                        "top:-0.35em; " +
                        "margin-right: -0.1em;" +
                    "}\n" +

                    "div.group sup.first, div.structure sup{ " +
                        "margin-left:-1.25em; " +
                        "margin-right:0; width:1.1em;" +
                        "text-align:right;" +
                        "display:inline-block;" +
                    "}\n" +
                    "div.group sup.first{ " +
                        "margin-left:-1.8em; " +
                        "margin-right:0.42em;" +
                    "}\n" +

                    "div.title{font-size:170%;margin:0px 0 0.5em 0;line-height:120%}\n" +
                    "div.subtitle{font-size:114%;font-family:Sans;margin-bottom:1.5em;color:#6b6b6b;}\n" +
                    "div.structure{font-size:100%;font-family:Sans;margin:0 0 1.5em 1em;color:#000000;}\n" +
                    "div.structure sup{font-family:Serif;color:#000000;}\n" +
                    "div.structure a, div.structure a:visited{color:#4465a6;text-decoration:none;}\n" +
                    "div.thought-title{font-size:115%;font-weight:bold; margin-bottom:.8em; line-height:1.4em}\n" +

                    "span.nobr{white-space:pre;}\n" +

                    ".search_res{background:#FFE9CB; font-style:inherit;}\n" +
                    ".search_res.active{background:#FFE886}";
    /**
     * Element names for subclasses that drive the handlers below from parser events.
     */
    protected static final String E_CHAPTER = "chapter";
    protected static final String E_VERSE = "verse";
    protected static final String E_VERSECONTENT = "versetext";
    protected static final String E_VERSEINSET = "verseinset";
    private static final String LOG_TAG = BibleTextParser.class.getName();
    /**
     * Matches the whole string, case-insensitively, when it ends in a br or closing div tag
     * followed only by whitespace or the two characters handleInsetEnd puts around inset content;
     * because matches() needs the full string and the dot does not cross line breaks, a line
     * terminator before the tag gives false.
     */
    private static final Pattern ENDS_WITH_BR_PATTERN = Pattern.compile("(.*<br/>[\\s\u202a\u202c]*$)|(.*</div>[\\s\u202a\u202c]*$)",
            Pattern.CASE_INSENSITIVE);
    /**
     * For example "text<br/> " gives true, while "text<br/>more" gives false.
     */
    public static boolean endsWithBR(final String text) {
        return ENDS_WITH_BR_PATTERN.matcher(text).matches();
    }
    public static boolean endsWithBR(final StringBuilder text) {
        return endsWithBR(text.toString());
    }

    /**
     * handleInsetEnd has already put an inset's content in its format div.
     */
    private static String formatInset(final VerseInset vi, final RendererHelper rh) {
        return vi.content;
    }

    /**
     * Builds one verse span: an anchor named v_<chapter>_<verse>, an optional format div, the
     * number in a sup, then the content. rh tells whether the previous rendered item flowed into
     * this one, which suppresses the format div and the first-verse sup style.
     */
    private static String formatVerse(final Verse v, final boolean newGroup, final RendererHelper rh, final AbstractVerseRef focusedRef) {
        final StringBuilder b1 = new StringBuilder();

        b1.append("<span");
        // With no format type, a verse inside the focused reference gets the blinking class on its
        // span; with a format type, the class goes on the format div.
        if (focusedRef!=null && focusedRef.contains(v.getVerseRef(), true)) {
            if (v.formatType == null) {
                b1.append(" class=\"blinking\"");
            }
        }
        b1.append("><a name=\"v_");
        b1.append(v.getChapterNo());
        b1.append("_");
        b1.append(v.getVerseNo());
        b1.append("\"></a>");

        // A display number from the source replaces the plain verse number when present.
        final String displayVerseNumber = null == v.getDisplayNumber() ? String.valueOf(v.getVerseNo()) : v.getDisplayNumber();
        // A verse continuing the previous one stays inside the format div opened earlier, so no
        // new div is opened here.
        if (null != v.formatType && !rh.isTogetherWithPrev()) {
            b1.append("<div class=\"");
            b1.append(v.formatType);
            if (focusedRef != null && focusedRef.contains(v.getVerseRef(), true)) {
                b1.append(" blinking");
            }
            b1.append("\">");
        }
        // The first style, which hangs the number in the left margin, is used for the first verse
        // of a group or for a verse in a non-SIMPLE group, unless it continues the previous item.
        if ((!newGroup && v.getGroupType() == AbstractVerse.GroupType.SIMPLE) || rh.isTogetherWithPrev()) {
            b1.append("<sup>");
        } else {
            b1.append("<sup class=\"first\">");
        }
        b1.append(displayVerseNumber);
        b1.append("</sup>&nbsp;");
        b1.append(v.content);
        b1.append("</span>");

        // The format div stays open while the verse flows into the next one, and that later verse
        // closes it.
        if (!v.isTogetherWithNext() && null != v.formatType) {
            b1.append("</div>");
        }

        return b1.toString();
    }

    /**
     * @param showImportantEdges True - show inserts in the beginning of first and end of last groups
     *                           False - do not show them
     */
    public static String renderHtml(final List<Verse> verses, final int groupNumber,
                                    final boolean showImportantEdges) {
        return renderHtml(verses, null, groupNumber, showImportantEdges);
    }

    /**
     * @param groupNumber From 0. If negative, renders all groups
     * @param showImportantEdges True - show inserts in the beginning of first and end of last groups
     *                           False - do not show them
     */
    public static String renderHtml(final List<Verse> verses, final AbstractVerseRef focusedRef,
                                    final int groupNumber, final boolean showImportantEdges) {
        // Carries the together-with-next flag from each rendered verse or inset to the next one.
        final RendererHelper rh = new RendererHelper();

        // Negative sentinel: the first rendered item always opens a group, and no close tag goes
        // before it. Group numbers are taken to be zero or more, because the same value is used to
        // tell whether a group div is open.
        int lastDisplayedGroup = -1000;
        final List<Verse> groupVerses;
        // Groups are counted by changes in group number, not by the number itself. For group
        // numbers 1,1,2,2,1 the indexes are 0,0,1,1,2, so groupNumber 1 picks the third and fourth
        // verses, and the last verse is group 2 even though its number repeats.
        if (groupNumber >= 0) {
            groupVerses = new ArrayList<>();
            int atGroup = -1;
            int lastGroup = -1000;
            for (int i = 0; i < verses.size(); i++) {
                Verse v = verses.get(i);
                if (v.getGroupNo() != lastGroup) {
                    lastGroup = v.getGroupNo();
                    atGroup++;
                }
                if (atGroup == groupNumber) {
                    groupVerses.add(v);
                }
            }
        } else {
            groupVerses = verses;
        }

        final StringBuilder b = new StringBuilder("");
        int lastVerseNo = 0;
        for (int i = 0; i < groupVerses.size(); i++) {
            Verse v = groupVerses.get(i);

            // Render pre-inserts on top if verse number jumps or the start of the chapter
            if (lastVerseNo == 0 || v.getVerseNo() - lastVerseNo > 1) {
                for (VerseInset vi : v.getPreInsets()) {
                    // Without showImportantEdges, pre-insets of the first verse are dropped unless
                    // they belong to that verse's own group. A dropped one opens no group, so it
                    // leaves lastDisplayedGroup as it is.
                    if (showImportantEdges || i > 0 || v.getGroupNo() == vi.getGroupNo()) {
                        renderVerse(b, vi, focusedRef, lastDisplayedGroup != vi.getGroupNo(), lastDisplayedGroup >= 0, rh);
                        lastDisplayedGroup = vi.getGroupNo();
                    }
                }
            }

            // After a jump, say from verse 3 to verse 6, a gap marker is added after the
            // pre-insets and before the verse.
            if (lastVerseNo > 0 && v.getVerseNo() - lastVerseNo > 1) {
                b.append("<div class=\"verse-gap\">...</div>");
            }

            renderVerse(b, v, focusedRef, lastDisplayedGroup != v.getGroupNo(), lastDisplayedGroup >= 0, rh);
            lastDisplayedGroup = v.getGroupNo();
            lastVerseNo = v.getVerseNo();

            // Render the post-inserts after this verse or at the end of the whole verse set
            for (VerseInset vi : v.getPostInsets()) {
                // Without showImportantEdges, post-insets of the last verse are dropped unless
                // they belong to that verse's own group.
                if (showImportantEdges || i < groupVerses.size() - 1 || v.getGroupNo() == vi.getGroupNo()) {
                    renderVerse(b, vi, focusedRef, lastDisplayedGroup != vi.getGroupNo(), lastDisplayedGroup >= 0, rh);
                    lastDisplayedGroup = vi.getGroupNo();
                }
            }
        }
        // The last opened group is still open here; an empty list opens none and gives an empty
        // string.
        if(lastDisplayedGroup >= 0) {
            // Close last group div
            b.append("</div>");
        }

        return b.toString();
    }

    public static String renderStructure(final String structure) {
        return "<div class=\"structure\">" + structure + "</div>";
    }

    public static String renderSubTitle(final String title) {
        return "<div class=\"subtitle\">" + title + "</div>";
    }

    public static String renderTitle(final String title) {
        return "<div class=\"title\">" + title + "</div>";
    }

    /**
     * Writes one verse or inset. A change of group number closes the open group div, if one is
     * open, and opens a new one whose class is "group" plus the group type name.
     */
    private static void renderVerse(final StringBuilder b, final AbstractVerse v, final AbstractVerseRef focusedRef,
                                    final boolean newGroup, final boolean renderedPreviousGroups, final RendererHelper rh) {
        if (newGroup) {
            if (renderedPreviousGroups) {
                // Close group div
                b.append("</div>");
            }
            // Open group div
            b.append("<div class=\"group ");
            b.append(v.getGroupType().getTypeName());
            b.append("\">");
        }

        final String html;
        if (v instanceof VerseInset) {
            html = BibleTextParser.formatInset((VerseInset) v, rh);
        } else {
            html = BibleTextParser.formatVerse((Verse) v, newGroup, rh, focusedRef);
        }

        // In SPEECH groups each item is wrapped in a verse div. An item that continues the
        // previous one gets two spaces in place of the opening div, and an item that flows into
        // the next one leaves its div open, so a chain of items shares one div.
        b.append(v.getGroupType().equals(AbstractVerse.GroupType.SPEECH) ?
                (rh.isTogetherWithPrev() ? "&#32;&#32;" : "<div class=\"verse\">") + html + (v.isTogetherWithNext() ? "" : "</div>") : html);

        // Set flag
        rh.setTogetherWithPrev(v.isTogetherWithNext());
    }

    protected final StringBuilder verseInsets = new StringBuilder("");
    /**
     * The t-prefixed fields hold the attributes of the verse or inset being parsed. Group number
     * and type are set only when the element has a group attribute, so otherwise they keep the
     * values from the element before.
     */
    protected AbstractVerse.GroupType tGroupType = AbstractVerse.GroupType.SIMPLE;
    protected String tVerseText;
    protected int tGroupNumber;
    protected String tDisplayNumber;
    protected String tFormatType;
    protected boolean tNewGroupStart;
    /**
     * Insets parsed since the last verse ended; cleared at chapter start and after each verse.
     */
    private List<VerseInset> insets = new ArrayList<>();
    protected int tVerseNumber;
    protected boolean tTogetherWithNext;

    public BibleTextParser(final IBibleInfo bibleInfo) {
        super(bibleInfo);
    }

    /**
     * Hook for the verse content stored in a Verse; returns the text captured by
     * handleVerseContentEnd, and subclasses may override it.
     */
    protected String formatCurrentVerse() {
        return tVerseText;
    }

    /**
     * Insets after the chapter's last verse become that verse's post-insets; if the chapter has no
     * verse, they are not attached anywhere.
     */
    public void handleChapterEnd(final VerseContainerData data) {
        final Verse last = data.getLastVerse();
        if(null != last) {
            last.getPostInsets().addAll(insets);
        }
    }

    public void handleChapterStart() {
        insets.clear();
    }

    /**
     * Wraps the buffered content in the format div and display-number sup taken from
     * handleInsetStart, places it between the two wrapper characters, and queues the inset. An
     * empty buffer adds no inset.
     */
    protected void handleInsetEnd(final StringBuilder verseTextBuffer, final String vRef, final int vSeq) {
        final StringBuilder b = new StringBuilder();
        final String content = verseTextBuffer.toString();
        if (content.length() > 0) {
            if (null != tFormatType) {
                b.append("<div class=\"");
                b.append(tFormatType);
                b.append("\">");
            }
            if (null != tDisplayNumber) {
                b.append("<sup>");
                b.append(tDisplayNumber);
                b.append("</sup>&nbsp;");
            }
            b.append("\u202a");
            b.append(content);
            b.append("\u202c");
            if (null != tFormatType) {
                b.append("</div>");
            }

            final VerseInset vi = new VerseInset(vRef, vSeq, b.toString(), tGroupNumber, tFormatType,
                    tGroupType, tTogetherWithNext);
            insets.add(vi);
        }
    }

    /**
     * Clears the shared buffer, so that content gathered for an inset starts empty; for verses,
     * handleVerseContentStart does this.
     */
    protected void handleInsetStart(final StringBuilder verseTextBuffer, final Attributes attributes) {
        final String gn = attributes.getValue("group");
        tNewGroupStart = false;
        if (null != gn) {
            // A group value that is not an integer makes parseInt throw NumberFormatException.
            tGroupNumber = Integer.parseInt(gn);
            tNewGroupStart = true;
            tGroupType = AbstractVerse.GroupType.fromString(attributes.getValue("group_type"));
        }

        tDisplayNumber = attributes.getValue("display_number");
        verseTextBuffer.setLength(0);
        tFormatType = attributes.getValue("format_type");
        tTogetherWithNext = false;
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
        // gives false.
        if (null != attributes.getValue("together_with_next")) {
            tTogetherWithNext = Boolean.parseBoolean(attributes.getValue("together_with_next"));
        }
    }

    /**
     * Closes the HTML opened by handleMarkupElementsStart for the same element name. Unknown names
     * add nothing.
     */
    protected void handleMarkupElementsEnd(final StringBuilder verseTextBuffer, final String localName) {
        String markup = null;
        switch (localName) {
            case "para":
                markup = "</p>";
                break;
            // These open as self-contained markup, so their end adds nothing.
            case "linebr":
            case "tab":
                // Do nothing
                break;

            case "strong":
                markup = "</b>";
                break;
            case "emph":
                markup = "</i>";
                break;
            case "center":
            case "speech":
                markup = "</div>";
                break;
            case "sub":
                markup = "</sub>";
                break;
            // A footnote opens as a sup with a star marker, so it closes with the same tag as sup.
            case "sup":
            case "footnote":
                markup = "</sup>";
                break;
            case "style":
                markup = "</style>";
                break;
            case "list":
                markup = "</ul>";
                break;
            case "item":
                markup = "</li>";
                break;
            case "table":
                markup = "</table>";
                break;
            case "th":
                markup = "</th>";
                break;
            case "tr":
                markup = "</tr>";
                break;
            case "td":
                markup = "</td>";
                break;
        }
        if (null != markup) {
            verseTextBuffer.append(markup);
        }
    }

    protected void handleMarkupElementsStart(final StringBuilder verseTextBuffer, final String localName) {
        String markup = null;
        switch (localName) {
            case "para":
                markup = "<p>";
                break;

            case "linebr":
                markup = "<br/>";
                break;

            case "tab":
                markup = "<div class=\"tab\">&nbsp;</div>";
                break;

            case "strong":
                markup = "<b>";
                break;
            case "emph":
                markup = "<i>";
                break;
            case "center":
                markup = "<div class=\"center\">";
                break;
            case "sub":
                markup = "<sub>";
                break;
            case "sup":
                markup = "<sup>";
                break;
            case "speech":
                markup = "<div class=\"speech\">";
                break;
            case "style":
                markup = "<style>";
                break;
            case "list":
                markup = "<ul>";
                break;
            case "item":
                markup = "<li>";
                break;
            case "table":
                markup = "<table>";
                break;
            case "th":
                markup = "<th>";
                break;
            case "tr":
                markup = "<tr>";
                break;
            case "td":
                markup = "<td>";
                break;
            case "footnote":
                // Star marker in a sup, closed by the footnote case in handleMarkupElementsEnd.
                markup = "<sup>*&nbsp;";
                break;
        }
        if (null != markup) {
            verseTextBuffer.append(markup);
        }
    }

    /**
     * Keeps the buffer text in tVerseText, which handleVerseEnd reads through formatCurrentVerse.
     */
    public void handleVerseContentEnd(final StringBuilder verseTextBuffer) {
        tVerseText = verseTextBuffer.toString();
    }

    public void handleVerseContentStart(final StringBuilder verseTextBuffer) {
        verseTextBuffer.setLength(0);
    }

    /**
     * The queued insets go both to the new verse as pre-insets and to the previous verse as
     * post-insets, so one inset object sits in two lists; renderHtml picks which list draws it.
     * Clearing afterwards stops them from being attached to the next verse too.
     */
    protected void handleVerseEnd(final VerseContainerData dataObj, final String vRef, final int vSeq) {
        final Verse v = new Verse(vRef, vSeq, tVerseNumber,
                formatCurrentVerse(), tGroupNumber, tFormatType,
                tGroupType, tDisplayNumber, tTogetherWithNext);
        v.getPreInsets().addAll(insets);
        final Verse last = dataObj.getLastVerse();
        if(null != last) {
            last.getPostInsets().addAll(insets);
        }
        dataObj.addVerse(v);
        insets.clear();
    }

    protected void handleVerseStart(final Attributes attributes) {
        // A missing or non-numeric number attribute makes parseInt throw NumberFormatException.
        tVerseNumber = Integer.parseInt(attributes.getValue("number"));

        final String gn = attributes.getValue("group");
        tNewGroupStart = false;
        if (null != gn) {
            tGroupNumber = Integer.parseInt(gn);
            tNewGroupStart = true;
            tGroupType = AbstractVerse.GroupType.fromString(attributes.getValue("group_type"));
        }

        tDisplayNumber = attributes.getValue("display_number");
        tFormatType = attributes.getValue("format_type");
        tTogetherWithNext = false;
        if (null != attributes.getValue("together_with_next")) {
            tTogetherWithNext = Boolean.parseBoolean(attributes.getValue("together_with_next"));
        }
    }

    /**
     * Created fresh for each renderHtml call, so the continuation flag never leaks between
     * renders.
     */
    private static class RendererHelper {
        private boolean togetherWithPrev;

        public boolean isTogetherWithPrev() {
            return togetherWithPrev;
        }

        public void setTogetherWithPrev(final boolean togetherWithPrev) {
            this.togetherWithPrev = togetherWithPrev;
        }
    }
}
