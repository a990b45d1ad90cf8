/*
 * Stands in for the app's web services (feeds, library, account, search); it is not the real
 * service. This part answers /searchservice/ over the stand-in's own FAQ, topics and notes and the
 * app's sample Bible (src/main/assets/encrypted).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds the query in each category (all words, or the exact phrase), pages the hits of the asked
 * category and reports every category's total. A query that is itself a reference of a known book
 * ("Ин 3:16", "Быт 1") is answered with exactReference in the app's "book spec" form.
 */
final class StandInSearch {

    private static final List<String> CATEGORIES = List.of("bibletext", "topic", "note", "faq");
    private static final List<String> FAQ_FOLDERS = List.of("church", "live", "bibletext");
    private static final int PAGE_SIZE = 10;
    /** The key the app's loaders use for the Bible assets (BibleEncrypter). */
    private static final String BIBLE_KEY = "YOUR_AES_KEY_16B";
    /** The BookGroups codes that hold each sample book; subset "" means every book. */
    private static final Map<String, List<String>> BOOK_GROUPS = Map.of(
            "ge", List.of("ot", "fivebooks", "kanon_ot"),
            "ps", List.of("ot", "wisdom", "kanon_ot"),
            "joh", List.of("nt", "gospels", "john"));
    /** Reference specs that VerseRefParser reads: 3, 3-4, 3:16, 3:16-17, 3:16-4:2, 3:16-17,19. */
    private static final Pattern REFERENCE = Pattern.compile(
            "(\\d?\\s*\\p{L}[\\p{L}.\\s]*?)\\s*(\\d+(?:-\\d+|:\\d+(?:-\\d+:\\d+|(?:-\\d+)?(?:,\\d+(?:-\\d+)?)*))?)");
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    record Verse(int chapter, int number, String text) {}

    /** A structure fragment; from and to are chapter * 1000 + verse, as BookStructure counts. */
    record Fragment(String id, int from, int to, List<Fragment> children) {}

    record Book(String id, String shortName, String name, int chapters, List<Verse> verses, List<Fragment> fragments) {}

    record Hit(String header, String body, String itemId, String headerLink) {}

    private final Path mData;
    private final Path mBible;

    StandInSearch(Path data, Path bible) {
        mData = data;
        mBible = bible;
    }

    JsonObject search(JsonObject request, String base) throws Exception {
        String query = value(request, "query").trim();
        String category = value(request, "category").toLowerCase(Locale.ROOT);
        category = CATEGORIES.contains(category) ? category : "bibletext";
        boolean exact = "true".equals(value(request, "exact"));
        String subset = value(request, "subset");
        int first = Math.max(0, request.has("firstItemIndex") ? request.get("firstItemIndex").getAsInt() : 0);

        List<Book> books = books();
        JsonObject reply = new JsonObject();
        reply.addProperty("category", category);
        String reference = exactReference(query, books);
        if (reference != null) {
            reply.addProperty("exactReference", reference);
        }
        String[] words = query.isEmpty() || reference != null ? new String[0] : query.split("\\s+");
        List<Pattern> patterns = exact && words.length > 0
                ? List.of(Pattern.compile("(?<![\\p{L}\\p{N}])" + Arrays.stream(words).map(Pattern::quote)
                        .collect(Collectors.joining("\\s+")) + "(?![\\p{L}\\p{N}])", FLAGS))
                : Arrays.stream(words).map(w -> Pattern.compile(Pattern.quote(w), FLAGS)).toList();
        Pattern any = Pattern.compile(patterns.stream().map(Pattern::pattern)
                .sorted(Comparator.comparing(String::length).reversed()).collect(Collectors.joining("|")), FLAGS);

        JsonArray info = new JsonArray();
        JsonArray results = new JsonArray();
        for (String each : CATEGORIES) {
            List<Hit> hits = patterns.isEmpty() ? List.of() : find(each, books, patterns, any, subset, base);
            JsonObject total = new JsonObject();
            total.addProperty("category", each);
            total.addProperty("totalCount", hits.size());
            info.add(total);
            if (each.equals(category)) {
                for (Hit hit : hits.subList(Math.min(first, hits.size()), Math.min(first + PAGE_SIZE, hits.size()))) {
                    JsonObject result = new JsonObject();
                    result.addProperty("header", hit.header());
                    result.addProperty("body", hit.body());
                    result.addProperty(hit.itemId() != null ? "itemId" : "headerLink",
                            hit.itemId() != null ? hit.itemId() : hit.headerLink());
                    results.add(result);
                }
            }
        }
        reply.add("info", info);
        reply.add("results", results);
        return reply;
    }

    /**
     * Hits with itemIds as the app opens them: "book fragmentId" (BibleActivity), "folder:id"
     * (FaqActivity), the alias (TopicsActivity); notes carry a link to their day's feed instead.
     */
    private List<Hit> find(String category, List<Book> books, List<Pattern> patterns, Pattern any, String subset,
                           String base) throws Exception {
        List<Hit> hits = new ArrayList<>();
        switch (category) {
            case "bibletext" -> {
                for (Book book : books) {
                    if (!subset.isEmpty() && !BOOK_GROUPS.getOrDefault(book.id(), List.of()).contains(subset)) {
                        continue;
                    }
                    for (Verse verse : book.verses()) {
                        if (matches(verse.text(), patterns)) {
                            String fragment = fragment(book.fragments(), verse.chapter() * 1000 + verse.number(),
                                    String.valueOf(verse.chapter()));
                            hits.add(new Hit(book.shortName() + " " + verse.chapter() + ":" + verse.number(),
                                    mark(verse.text(), any), book.id() + " " + fragment, null));
                        }
                    }
                }
            }
            case "faq" -> {
                for (Element entry : elements(xml(Files.readAllBytes(mData.resolve("faq.xml"))), "faq_entry")) {
                    String question = text(entry, "question");
                    String answer = text(entry, "answer");
                    if (FAQ_FOLDERS.contains(entry.getAttribute("folder")) && matches(question + " " + answer, patterns)) {
                        hits.add(new Hit(mark(question, any), mark(snippet(answer, any), any),
                                entry.getAttribute("folder") + ":" + entry.getAttribute("id"), null));
                    }
                }
            }
            case "topic" -> {
                for (Element topic : elements(xml(Files.readAllBytes(mData.resolve("topics.xml"))), "topic")) {
                    String name = text(topic, "name");
                    String body = text(topic, "text");
                    if ("true".equals(topic.getAttribute("active")) && matches(name + " " + body, patterns)) {
                        hits.add(new Hit(mark(name, any), mark(snippet(body, any), any), topic.getAttribute("alias"), null));
                    }
                }
            }
            default -> {
                // The notes of the pool, each under the latest date (today or before) that serves it.
                int poolSize = StandInServer.pool(mData).size();
                for (LocalDate day = LocalDate.now(), last = day.minusDays(poolSize); day.isAfter(last); day = day.minusDays(1)) {
                    Path file = StandInServer.poolDay(mData, day).resolve("notes.xml");
                    for (Element note : elements(xml(Files.readAllBytes(file)), "note")) {
                        String excerpt = text(note, "excerpt");
                        String body = text(note, "text");
                        if (matches(excerpt + " " + body, patterns)) {
                            hits.add(new Hit(mark(excerpt, any), mark(snippet(body, any), any), null,
                                    base + "/xmlexport/4/notes/" + day.format(DateTimeFormatter.BASIC_ISO_DATE)));
                        }
                    }
                }
            }
        }
        return hits;
    }

    /** "joh 3:16" for "Ин 3:16" when the book is known by id, short name or name and has that chapter. */
    private static String exactReference(String query, List<Book> books) {
        Matcher matcher = REFERENCE.matcher(query);
        if (!matcher.matches()) {
            return null;
        }
        String name = fold(matcher.group(1));
        for (Book book : books) {
            if (name.equals(fold(book.id())) || name.equals(fold(book.shortName())) || name.equals(fold(book.name()))) {
                int chapter = Integer.parseInt(matcher.group(2).split("\\D")[0]);
                return chapter >= 1 && chapter <= book.chapters() ? book.id() + " " + matcher.group(2) : null;
            }
        }
        return null;
    }

    private static String fold(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[.\\s]", "").replace('ё', 'е');
    }

    /** The deepest structure fragment holding the verse, as BookStructure.getClosestElement finds it. */
    private static String fragment(List<Fragment> fragments, int position, String fallback) {
        for (Fragment fragment : fragments) {
            if (fragment.from() <= position && position <= fragment.to()) {
                return fragment(fragment.children(), position, fragment.id());
            }
        }
        return fallback;
    }

    /**
     * Reads the sample Bible as the app does: bible.enc lists the books, content/<book>/<n>.enc the
     * chapters from 1 on, structure/<book>.enc the fragments. Missing assets give no books.
     */
    private List<Book> books() {
        List<Book> books = new ArrayList<>();
        if (!Files.isRegularFile(mBible.resolve("bible.enc"))) {
            return books;
        }
        try {
            for (Element entry : elements(decrypt(mBible.resolve("bible.enc")), "entry")) {
                String id = entry.getAttribute("id");
                List<Verse> verses = new ArrayList<>();
                int chapter = 1;
                for (Path file; Files.isRegularFile(file = mBible.resolve("content/" + id + "/" + chapter + ".enc")); chapter++) {
                    for (Element verse : elements(decrypt(file), "verse")) {
                        verses.add(new Verse(chapter, Integer.parseInt(verse.getAttribute("number")), text(verse, "versetext")));
                    }
                }
                Path structure = mBible.resolve("structure/" + id + ".enc");
                List<Fragment> fragments = Files.isRegularFile(structure)
                        ? fragments(decrypt(structure).getDocumentElement()) : List.of();
                books.add(new Book(id, entry.getAttribute("short"), plain(entry), chapter - 1, verses, fragments));
            }
        } catch (Exception e) {
            e.printStackTrace();
            books.clear();
        }
        return books;
    }

    private static List<Fragment> fragments(Element parent) {
        List<Fragment> fragments = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element topic && topic.getTagName().equals("topic")) {
                int chapter = Integer.parseInt(topic.getAttribute("chapter"));
                int verse = Integer.parseInt(topic.getAttribute("verse"));
                int thruChapter = topic.hasAttribute("thru_chapter") ? Integer.parseInt(topic.getAttribute("thru_chapter")) : chapter;
                int thruVerse = topic.hasAttribute("thru_verse") ? Integer.parseInt(topic.getAttribute("thru_verse")) : verse;
                fragments.add(new Fragment(topic.getAttribute("id"), chapter * 1000 + verse, thruChapter * 1000 + thruVerse,
                        fragments(topic)));
            }
        }
        return fragments;
    }

    /** AES/ECB/PKCS5 over the whole file, as the app's CipherInputStream reads it. */
    private static Document decrypt(Path file) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BIBLE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return xml(cipher.doFinal(Files.readAllBytes(file)));
    }

    private static Document xml(byte[] bytes) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    private static List<Element> elements(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : plain(nodes.item(0));
    }

    /** The text of a node without footnotes, paragraphs and line breaks turned into spaces. */
    private static String plain(Node node) {
        StringBuilder text = new StringBuilder();
        collect(node, text);
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    private static void collect(Node node, StringBuilder text) {
        if (node instanceof Text) {
            text.append(node.getNodeValue());
        } else if (!node.getNodeName().equals("footnote")) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                collect(child, text);
            }
            text.append(node.getNodeName().equals("para") || node.getNodeName().equals("linebr") ? " " : "");
        }
    }

    private static boolean matches(String text, List<Pattern> patterns) {
        return patterns.stream().allMatch(pattern -> pattern.matcher(text).find());
    }

    /** About 200 characters around the first hit. */
    private static String snippet(String text, Pattern any) {
        Matcher matcher = any.matcher(text);
        int start = matcher.find() ? Math.max(0, text.lastIndexOf(' ', Math.max(0, matcher.start() - 60)) + 1) : 0;
        int end = Math.min(text.length(), start + 200);
        return (start > 0 ? "…" : "") + text.substring(start, end) + (end < text.length() ? "…" : "");
    }

    /** The text as HTML with every hit in &lt;b&gt;. */
    private static String mark(String text, Pattern any) {
        StringBuilder html = new StringBuilder();
        Matcher matcher = any.matcher(text);
        int at = 0;
        while (matcher.find()) {
            html.append(escape(text.substring(at, matcher.start()))).append("<b>").append(escape(matcher.group())).append("</b>");
            at = matcher.end();
        }
        return html.append(escape(text.substring(at))).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String value(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
