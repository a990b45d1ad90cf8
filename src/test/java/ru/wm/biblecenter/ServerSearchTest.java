package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.activities.FaqActivity_;
import ru.wm.biblecenter.activities.SearchActivity_;

/**
 * Search on the server from the toolbar: the mode tabs send the query to the search service and
 * the results screen lists, pages and opens what the stand-in finds.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchTest {

    /** The toolbar's mode tabs: the page itself, then the Bible, notes, FAQ and topics. */
    private static final int PAGE = 0;
    private static final int BIBLE = 1;
    private static final int NOTES = 2;
    private static final int FAQ = 3;

    @Test
    public void listsResultsShowsMoreAndOpensOne() throws Exception {
        ActivityController<SearchActivity_> results = search(AppRun.startUp(), "Бог", BIBLE);
        RecyclerView list = list(results.get());

        assertEquals(10 + 1, list.getAdapter().getItemCount());
        View first = rows(list)[0];
        assertEquals("\u200bБыт 1:1", text(first, R.id.caption).toString());
        Spanned body = text(first, R.id.content);
        BackgroundColorSpan hit = marks(body).get(0);
        assertEquals("Бог", body.subSequence(body.getSpanStart(hit), body.getSpanEnd(hit)).toString());

        results.get().findViewById(R.id.show_more).performClick();
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 10 + 1, 20000);
        assertEquals(20 + 1, list.getAdapter().getItemCount());

        rows(list)[0].performClick();
        Intent place = AppRun.nextStarted(results.get(), 2000);
        assertEquals(BibleActivity_.class.getName(), place.getComponent().getClassName());
        assertEquals("ge day1", place.getStringExtra("navigationPosition"));
        Activity bible = AppRun.open(place);
        AppRun.idleUntil(() -> ((TextView) bible.findViewById(R.id.toolbar_title)).getText().toString().equals("Бытие"), 5000);
    }

    @Test
    public void aReferenceOpensTheBibleAtIt() throws Exception {
        ActivityController<SearchActivity_> results = open(AppRun.startUp(), "Ин 3:16", BIBLE);
        Intent place = AppRun.nextStarted(results.get(), 20000);

        assertEquals(BibleActivity_.class.getName(), place.getComponent().getClassName());
        assertEquals("joh 3:16", place.getStringExtra("exactReference"));
        Activity bible = AppRun.open(place);
        assertEquals("Евангелие от Иоанна", ((TextView) bible.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void theTabsSearchAgainAndEachKindOfResultOpensItsPlace() throws Exception {
        ActivityController<SearchActivity_> results = search(AppRun.startUp(), "Бог", BIBLE);

        // The Bible subset: the New Testament holds only John among the sample books.
        TabLayout subsets = results.get().findViewById(R.id.bible_search_sections);
        subsets.getTabAt(2).select();
        searchAgain(results);
        for (View row : rows(list(results.get()))) {
            assertTrue(text(row, R.id.caption).toString(), text(row, R.id.caption).toString().startsWith("\u200bИн "));
        }

        modes(results.get()).getTabAt(FAQ).select();
        searchAgain(results);
        rows(list(results.get()))[0].performClick();
        Intent entry = AppRun.nextStarted(results.get(), 2000);
        assertEquals(FaqActivity_.class.getName(), entry.getComponent().getClassName());
        Activity faq = AppRun.open(entry);
        AppRun.idleUntil(() -> ((TextView) faq.findViewById(R.id.question)).getText().toString()
                .equals("Почему Библию называют Священным Писанием?"), 2000);

        modes(results.get()).getTabAt(NOTES).select();
        searchAgain(results);
        rows(list(results.get()))[0].performClick();
        Intent link = AppRun.nextStarted(results.get(), 2000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().startsWith(AppRun.server().getBaseUrl() + "/xmlexport/4/notes/"));

        // The page mode finds the query in the results held, from the first match on.
        modes(results.get()).getTabAt(PAGE).select();
        FindInPageTest.idle();
        assertNull(shadowOf(results.get()).getNextStartedActivity());
        TextView counter = results.get().findViewById(R.id.search_counter);
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("1 из "));
        View first = rows(list(results.get()))[0];
        List<BackgroundColorSpan> marks = marks(text(first, R.id.caption));
        marks.addAll(marks(text(first, R.id.content)));
        assertEquals(ContextCompat.getColor(results.get(), R.color.clSearchResActive), marks.get(0).getBackgroundColor());
    }

    @Test
    public void noHitsAndNoConnectionEachShowTheirMessage() throws Exception {
        ActivityController<SearchActivity_> results = search(AppRun.startUp(), "йцукен", FAQ);
        TextView empty = results.get().findViewById(R.id.search_result_empty);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Ничего не найдено", empty.getText().toString());
        assertEquals(View.GONE, list(results.get()).getVisibility());

        try {
            System.setProperty("server.url", "http://no-such-host.invalid");
            modes(results.get()).getTabAt(BIBLE).select();
            results.newIntent(AppRun.nextStarted(results.get(), 2000));
            AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        } finally {
            AppRun.server();
        }
        List<String> message = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message);
        assertTrue(message.toString(), message.contains(results.get().getString(R.string.lbl_no_internet)));
        assertTrue(message.toString(), message.contains(results.get().getString(R.string.lbl_no_server_connection_explain3)));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * An HTTP error status from the service ends the search like any failed one: the searching
     * dialog goes.
     */
    @Test
    public void anHttpErrorEndsTheSearch() throws Exception {
        Activity readings = AppRun.startUp();
        try {
            // No search service under this path: the stand-in answers 404.
            System.setProperty("server.url", AppRun.server().getBaseUrl() + "/gone");
            search(readings, "Бог", BIBLE);
        } finally {
            AppRun.server();
        }
    }

    /**
     * Answers that come after the results screen closed, a failed first search and a further
     * page, are let go.
     */
    @Test
    public void answersAfterTheResultsScreenClosedAreLetGo() throws Exception {
        Activity readings = AppRun.startUp();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The requests wait in AsyncTask's serial queue behind the gate until the screen is gone.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            System.setProperty("server.url", "http://no-such-host.invalid");
            ActivityController<SearchActivity_> results = open(readings, "Бог", BIBLE);
            results.get().onLoadMore(2, 10);
            results.pause().stop().destroy();
            AsyncTask.execute(done::countDown);
            gate.countDown();
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // A crash reaches the handler from its dying thread, which may come just after.
            Thread.sleep(500);
        } finally {
            gate.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            AppRun.server();
        }
        assertEquals(List.of(), crashes);
    }

    /**
     * Types the query into the toolbar's search and picks a server mode: the results screen is
     * started with the query and opened.
     */
    private static ActivityController<SearchActivity_> open(Activity screen, String query, int mode) throws Exception {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        FindInPageTest.idle();
        ((SearchView) item.getActionView()).setQuery(query, false);
        modes(screen).getTabAt(mode).select();
        Intent intent = AppRun.nextStarted(screen, 2000);
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(query, intent.getStringExtra(SearchManager.QUERY));
        // The intent reaches the screen once it is laid out: under Robolectric an answer quicker
        // than the first layout would find the list's view not made yet.
        ActivityController<SearchActivity_> results = Robolectric.buildActivity(SearchActivity_.class,
                new Intent(screen, SearchActivity_.class)).setup();
        results.newIntent(intent);
        FindInPageTest.idle();
        return results;
    }

    /**
     * As open, and waits for the answer.
     */
    private static ActivityController<SearchActivity_> search(Activity screen, String query, int mode) throws Exception {
        ActivityController<SearchActivity_> results = open(screen, query, mode);
        answered(results.get());
        return results;
    }

    /**
     * A tab on the results screen sends the query again; the screen, on top, receives it as a new
     * intent.
     */
    private static void searchAgain(ActivityController<SearchActivity_> results) throws Exception {
        Intent intent = AppRun.nextStarted(results.get(), 2000);
        results.newIntent(intent);
        FindInPageTest.idle();
        answered(results.get());
    }

    /**
     * Waits until the "searching" dialog is gone: the answer is shown by then.
     */
    private static void answered(SearchActivity_ results) throws InterruptedException {
        AppRun.idleUntil(() -> results.getSupportFragmentManager().findFragmentByTag("txn_tag") == null, 20000);
    }

    private static TabLayout modes(Activity screen) {
        return screen.findViewById(R.id.search_modes);
    }

    private static RecyclerView list(Activity results) {
        return results.findViewById(R.id.search_results_list);
    }

    /**
     * The result rows, laid out in full.
     */
    private static View[] rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        View[] rows = new View[list.getAdapter().getItemCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i).findViewById(R.id.item_container);
        }
        return rows;
    }

    private static void texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The marks in the text, in text order.
     */
    private static List<BackgroundColorSpan> marks(Spanned text) {
        List<BackgroundColorSpan> marks = new ArrayList<>(List.of(text.getSpans(0, text.length(), BackgroundColorSpan.class)));
        marks.sort(Comparator.comparingInt(text::getSpanStart));
        return marks;
    }

    private static Spanned text(View row, int id) {
        return (Spanned) ((TextView) row.findViewById(id)).getText();
    }
}
