/*
 * Drives the toolbar's find-in-page search under Robolectric on three kinds of content. On the
 * readings screen's TextView, matches become BackgroundColorSpan marks. On a Bible page's WebView,
 * the query goes out as a javascript: URL and the count comes back through the page's JavaScript
 * bridge. On a reading, the count covers its WebView and its notes list. The screen tests open the
 * search with find, step with next and previous, and read the "n из m" counter, idling the main
 * looper after each action so posted work has run; two tests call SearchOptions directly on a
 * TextView that is on no screen.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.wm.biblecenter.activities.BibleActivity;
import ru.wm.biblecenter.common.SearchJSInterface;
import ru.wm.biblecenter.fragment.readings.ReadingsItemViewFragment;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.SearchOptions_;
import standin.StandInServer;

/**
 * Find in the page from the toolbar's search: the count in "n of m", next and previous, clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class FindInPageTest {

    @Test
    public void findsInTheReadingsAndStepsThroughTheMatches() throws Exception {
        // Start-up lands on the readings screen, whose summary card holds the item_description
        // text searched below.
        Activity readings = AppRun.startUp();
        MenuItem search = find(readings, "праведн");
        TextView text = readings.findViewById(R.id.item_description);
        // The colour that the current match's mark is expected to carry after a step.
        int active = ContextCompat.getColor(readings, R.color.clSearchResActive);

        // Right after submitting, only the total is checked, with the counter as the failure
        // message; the text holds two matches.
        assertTrue(counter(readings), counter(readings).endsWith("из 2"));
        // The first press of next gives 1, so no match is current before the first step.
        step(readings, R.id.search_next);
        assertEquals("1 из 2", counter(readings));
        // marks returns spans sorted by start, so index 0 is the first match in the text.
        assertEquals(active, marks(text)[0].getBackgroundColor());
        step(readings, R.id.search_next);
        assertEquals("2 из 2", counter(readings));
        assertEquals(active, marks(text)[1].getBackgroundColor());
        // Next past the last match wraps to the first (2 of 2 becomes 1 of 2), and previous from 1
        // wraps back to 2.
        step(readings, R.id.search_next);
        assertEquals("1 из 2", counter(readings));
        step(readings, R.id.search_prev);
        assertEquals("2 из 2", counter(readings));
        // Stepping changes which mark is active but keeps exactly one mark per match.
        assertEquals(2, marks(text).length);

        // Collapsing the action view ends the search: the counter resets to 0 of 0 and the marks
        // are removed.
        search.collapseActionView();
        idle();
        assertEquals("0 из 0", counter(readings));
        assertEquals(0, marks(text).length);
    }

    @Test
    public void findsInABiblePageThroughItsScript() throws Exception {
        Activity readings = AppRun.startUp();
        BibleActivity.startMe(readings, "joh 3:16");
        // The activity started next, waited for up to 5000 ms, is opened so the Bible screen can
        // be driven.
        Activity bible = AppRun.open(AppRun.nextStarted(readings, 5000));
        List<WebView> pages = new ArrayList<>();
        // Every WebView in the window is collected, since the Bible screen may hold more than one
        // page.
        webViews(bible.getWindow().getDecorView(), pages);
        for (WebView page : pages) {
            // Robolectric loads no page, so the finish of each page is reported by hand with the
            // asset base URL, letting the activity go on to send the chapter text.
            shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        }
        // The chapters load off the main thread: each page has its text before the search starts.
        AppRun.idleUntil(() -> pages.stream().allMatch(
                each -> String.valueOf(shadowOf(each).getLastLoadedUrl()).startsWith("javascript:appendText(")), 5000);
        MenuItem search = find(bible, "Бог");

        // The page that was asked marks the query and reports the count through its bridge.
        String query = Base64.encodeToString("Бог".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The page that was searched is the one whose last URL calls globalHighlighter.apply; if
        // several do, the last in view order is kept.
        WebView page = null;
        for (WebView each : pages) {
            if (String.valueOf(shadowOf(each).getLastLoadedUrl()).contains("globalHighlighter.apply(")) {
                page = each;
            }
        }
        assertNotNull(page);
        // The query travels in the URL as Base64 of its UTF-8 bytes with NO_WRAP, as computed
        // above.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(query));
        ((SearchJSInterface) shadowOf(page).getJavascriptInterface("WebViewSearchHighlighter")).getValue("3");
        // The bridge's getValue, called above as the page script would call it, reports 3 matches;
        // the count is handled after a post, so the looper runs until the counter reads 1 of 3,
        // for at most 2000 ms.
        AppRun.idleUntil(() -> counter(bible).equals("1 из 3"), 2000);
        // Once the count is known, the first match is activated at once by its zero-based index.
        assertEquals("javascript:void(globalHighlighter.activateAndGetPos(0));", shadowOf(page).getLastLoadedUrl());

        step(bible, R.id.search_next);
        assertEquals("2 из 3", counter(bible));
        // The index sent is zero-based: counter position 2 sends activateAndGetPos(1).
        assertEquals("javascript:void(globalHighlighter.activateAndGetPos(1));", shadowOf(page).getLastLoadedUrl());
        step(bible, R.id.search_prev);
        // Two presses of previous from 2 of 3: 2 goes to 1, then 1 wraps to 3, which sends index
        // 2.
        step(bible, R.id.search_prev);
        assertEquals("3 из 3", counter(bible));
        assertEquals("javascript:void(globalHighlighter.activateAndGetPos(2));", shadowOf(page).getLastLoadedUrl());

        search.collapseActionView();
        idle();
        assertEquals("0 из 0", counter(bible));
        // Clearing sends globalHighlighter.clear() to the page in place of any activation.
        assertEquals("javascript:void(globalHighlighter.clear());", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A word that ends the text is counted and marked like any other, and spaces around the query
     * add no empty word that would match everywhere.
     */
    @Test
    public void countsAndMarksAWordAtTheEndWhateverSpacesSurroundTheQuery() {
        // SearchOptions is used straight on a TextView that belongs to no screen.
        SearchOptions options = SearchOptions_.getInstance_(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The bare query and one padded with spaces must both give one match; the two "вам" words
        // are not matches.
        for (String query : new String[] {"вас", " вас "}) {
            text.setText("Мир вам, говорю вам: Бог любит вас");
            options.setQuery(query);
            // The query is the assert message, so a failure names the case.
            assertEquals(query, 1, options.getCountFromTextViews(text));
            options.highlightTextView(text, query, new MutableInt(0));
            assertEquals(1, marks(text).length);
            // "вас" is the last three characters: the text is 34 long, so the mark must start at
            // 34 − 3 = 31.
            assertEquals(text.length() - 3, ((Spanned) text.getText()).getSpanStart(marks(text)[0]));
        }
    }

    /**
     * A reading's text and its notes count as one run of matches: the last match in the text is
     * reached, and a note that ends with the query counts it and, below the screen's end, is
     * scrolled to the top.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void findsInAReadingToTheLastMatchOfItsTextAndTheEndOfANoteBelow() throws Exception {
        StandInServer server = ReadingsTest.standIn("odd-day");
        // The server holds the odd-day data and is stopped in finally even when an assertion
        // fails.
        try {
            Activity readings = ReadingsTest.startUpAgainst(server.getBaseUrl());
            ((ViewGroup) readings.findViewById(R.id.reading_item_pager_root)).getChildAt(0).performClick();
            // Tapping the first card opens the reading; idling lets its tabs and their pages be
            // built.
            idle();
            ViewPager tabs = readings.findViewById(R.id.pager);
            View tab = ((ReadingsItemViewFragment.TextIndicatorAdapter) tabs.getAdapter()).getItem(0).getView();
            WebView page = tab.findViewById(R.id.webView);
            // The page's finish is reported by hand so that the highlighter script is put in and
            // the bridge is registered.
            shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
            idle();
            SearchJSInterface bridge =
                    (SearchJSInterface) shadowOf(page).getJavascriptInterface("ReadingsSearchHighlighter");

            find(readings, "Бог");
            // The page reports 2 matches in the reading's text, as its script would through this
            // bridge.
            bridge.getValue("2");
            idle();
            assertEquals("1 из 2", counter(readings));
            step(readings, R.id.search_next);
            assertEquals("2 из 2", counter(readings));
            // Here the activation call is wrapped in a call back to the bridge's getValue, so the
            // page hands back the match's position.
            assertEquals("javascript:window.ReadingsSearchHighlighter.getValue(globalHighlighter.activateAndGetPos(1));",
                    shadowOf(page).getLastLoadedUrl());

            RecyclerView notes = tab.findViewById(R.id.recyclerView);
            // The screen is 300dp tall, so before the search the note at position 2 is not yet
            // visible.
            assertTrue(((LinearLayoutManager) notes.getLayoutManager()).findLastVisibleItemPosition() < 2);
            find(readings, "малом");
            // The page reports no match for this query, so the 1 in the counter comes from the
            // notes.
            bridge.getValue("0");
            // Looper time is run for 2 seconds so that delayed work, such as the scroll to the
            // match, gets done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("1 из 1", counter(readings));
            // The note holding the match is scrolled to the top: position 2 becomes the first
            // visible item.
            assertEquals(2, ((LinearLayoutManager) notes.getLayoutManager()).findFirstVisibleItemPosition());
        } finally {
            server.stop();
        }
    }

    /**
     * Brackets and other signs of regular expressions in a query are found as typed.
     */
    @Test
    public void findsAQueryWithBracketsAsTyped() {
        SearchOptions options = SearchOptions_.getInstance_(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText("Бог любит вас (и нас)");
        // "(и" would be an unclosed group as a regular expression; it must count once and its mark
        // must start at the bracket.
        options.setQuery("(и");
        assertEquals(1, options.getCountFromTextViews(text));
        options.highlightTextView(text, "(и", new MutableInt(0));
        assertEquals(text.getText().toString().indexOf('('), ((Spanned) text.getText()).getSpanStart(marks(text)[0]));
    }

    /**
     * Opens the toolbar's search, which starts in the page mode, and submits the query.
     */
    static MenuItem find(Activity activity, String query) {
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search is expanded first so that its SearchView is attached, and idled so that its
        // setup has run before the query goes in.
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView()).setQuery(query, true);
        // setQuery with submit true acts as pressing search; idling lets the count and the marks
        // be shown.
        idle();
        return search;
    }

    private static void step(Activity activity, int button) {
        // Each click is followed by idling so the counter and the marks are updated before they
        // are read.
        activity.findViewById(button).performClick();
        idle();
    }

    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.search_counter)).getText().toString();
    }

    /**
     * The marks in the text, in text order.
     */
    private static BackgroundColorSpan[] marks(TextView view) {
        Spanned text = (Spanned) view.getText();
        // getSpans is not relied on for text order, so the spans are sorted by start to make index
        // i the i-th mark in the text.
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        Arrays.sort(marks, Comparator.comparingInt(text::getSpanStart));
        return marks;
    }

    /**
     * Depth-first, in child order, it collects every WebView and does not look inside a WebView.
     */
    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static void idle() {
        // Runs the tasks on the main looper that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
