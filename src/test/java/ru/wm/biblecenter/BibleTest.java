/*
 * Drives the Bible screens end to end under Robolectric. Each test starts the app afresh with
 * AppRun.startUp, reaches BibleActivity_ from the drawer, a readings passage or a bookmark, and
 * acts on it through BibleRun. Pages are WebViews that run no script, so a test plays the page's
 * part itself: load fires onPageFinished, answer calls the CodeValidator bridge, and next follows
 * the "localhost:next" link. Calling startUp again within a test resets the singletons but not
 * what the app has written to preferences or files, which is how the last position, bookmarks and
 * the book view choice are checked across starts. Tests that replace Rx scheduler handlers or the
 * AsyncTask executor set them back to null right after the step they cover.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.wm.biblecenter.BibleRun.load;
import static ru.wm.biblecenter.BibleRun.page;
import static ru.wm.biblecenter.BibleRun.shown;
import static ru.wm.biblecenter.BibleRun.tab;
import static ru.wm.biblecenter.BibleRun.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.wm.biblecenter.activities.BibleActivity;
import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.cache.KeyBasedCache;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.bible.BaseContentPageView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationChapterSelectionView;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VerseRefParser;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.bible.impl.BibleReadingPositionModel_;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.request.ChaptersRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;
import ru.wm.biblecenter.model.bible.request.VersesRequest;

/**
 * The Bible over the sample bible in assets, as a user reaches it from the drawer or a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleTest {

    @Test
    public void aChapterPickedFromTheNavigationShowsItsVerses() throws Exception {
        // openBible taps the drawer's Bible group on the first screen and builds the Bible
        // activity from the intent that the tap starts.
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "2");

        // page waits until the text pager has an adapter with pages and a view for its current
        // item, so it can be called right after a tap.
        BaseContentPageView page = page(bible);
        // load returns the last "javascript:appendText(" URL, so these checks read the markup the
        // app hands to the page, including the link to the next chapter.
        String text = load(page);
        assertTrue(text, text.contains("Глава 2") && text.contains("Так совершены небо и земля"));
        assertTrue(text, text.contains("<a href=\"localhost:next\">") && text.contains("Бытие Глава 3"));

        // Following the link replaces the shown page with chapter 3, which is why page(bible) is
        // fetched again instead of reusing page.
        BibleRun.next(page);
        assertEquals(3, page(bible).getChapterNo());
        bible.onBackPressed();
        // waitFor moves the clock 50 ms per round, which lets the pager slide back to the
        // navigation page.
        BibleRun.waitFor(() -> tab(bible) == 0);
        assertNotNull(shown(bible, "3"));
        // The grid marks the chapter read last.
        assertTrue(((CheckedTextView) shown(bible, "3")).isChecked());
        // shown matches only views on the pager pages now shown, so these are the cells of the
        // visible grid, not of a page left offscreen.
        assertFalse(((CheckedTextView) shown(bible, "2")).isChecked());
    }

    @Test
    public void theNextBookShowsItsChaptersAfterReadingOn() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Псалтирь");
        // A book's structure comes from the io thread, in no fixed frame. Here it comes at once
        // for the chapter picked; after Back it comes at the end of the first frame drawn, ahead
        // of the book list's rebuild and the toolbar's update, as in the runs whose grid stayed
        // empty.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // With the trampoline, the structure for chapter 2 arrives inside this tap.
        tap(bible, "2");
        // Clearing the handler sends later io work back to the default scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        BaseContentPageView page = page(bible);
        load(page);
        BibleRun.next(page);
        assertEquals(3, page(bible).getChapterNo());

        // The TestScheduler holds every io task started during the next Back until triggerActions
        // is called.
        TestScheduler ioThread = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> ioThread);
        // Main-thread work runs inline, so results released from ioThread reach the views at once.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        bible.onBackPressed();
        // The work started by Back already holds ioThread, so clearing the handlers here touches
        // only later calls.
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
        ViewTreeObserver observer = bible.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the held work is released once, at the
                // first layout after Back.
                observer.removeOnGlobalLayoutListener(this);
                ioThread.triggerActions();
            }
        });
        BibleRun.waitFor(() -> tab(bible) == 0);
        bible.onBackPressed();
        // The menu item switches the book list to short-named tiles, the form "Ин" is tapped in
        // below.
        BibleRun.menu(bible, R.id.action_book_selection_type);
        View chapters = null;
        // The loop keeps the last chapter view it finds; if none exists, chapters stays null and
        // the assertion below throws.
        for (View view : BibleRun.views(bible)) {
            if (view instanceof BibleNavigationChapterSelectionView) {
                chapters = view.findViewById(R.id.base_list);
            }
        }
        assertFalse("a layout request is left below the chapter page", chapters.isLayoutRequested());

        tap(bible, "Ин");
        BibleRun.waitFor(() -> shown(bible, "3") != null);
        // Page 1 of the navigation pager holds the chapter grid, and the assertions expect its
        // first cells there as well.
        assertEquals(1, ((ViewPager) BibleRun.navigation(bible).getView()).getCurrentItem());
        assertNotNull(shown(bible, "1"));
        assertNotNull(shown(bible, "2"));
    }

    @Test
    public void theBookViewSwitchIsRemembered() throws Exception {
        // The first screen is kept so the Bible can be opened from it a second time without a new
        // start.
        Activity first = AppRun.startUp();
        Activity bible = BibleRun.openBible(first).get();
        assertNotNull(shown(bible, "Бытие"));

        BibleRun.menu(bible, R.id.action_book_selection_type);
        assertNotNull(shown(bible, "Быт"));
        assertNull(shown(bible, "Бытие"));

        // Another time, the tiles come back, and one tap turns them into the list.
        Activity again = BibleRun.openBible(first).get();
        // The second Bible screen opens in the tile view chosen on the first.
        assertNotNull(shown(again, "Быт"));
        BibleRun.menu(again, R.id.action_book_selection_type);
        assertNotNull(shown(again, "Бытие"));
    }

    @Test
    public void aFragmentOfTheStructureLoadsFurtherChaptersAsThePageScrolls() throws Exception {
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        Activity bible = controller.get();
        tap(bible, "Бытие");
        // This tab lists the book's named sections instead of its chapters.
        tap(bible, "Разделы");
        tap(bible, "Сотворение мира");

        BaseContentPageView page = page(bible);
        String first = load(page);
        assertTrue(first, first.contains("Глава 1") && first.contains("В начале сотворил Бог небо и землю."));
        // A section is loaded only up to its own end at first.
        assertFalse(first, first.contains("Глава 2"));

        BibleRun.webView(page).scrollTo(0, 400);
        // Scrolling makes the app append more; appended waits for a URL that differs from first.
        String more = BibleRun.appended(page, first);
        assertTrue(more, more.contains("Глава 2") && more.contains("Так совершены небо и земля"));
        assertTrue(more, more.contains("localhost:next") && more.contains("Человек в раю"));

        // The caption opens the book's structure; its book entry leads to the book's fragments.
        bible.findViewById(R.id.toolbar_structure_title_container).performClick();
        // The structure opens in a popup window, so the tap searches that window's content, not
        // the activity.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Бытие");
        // The Bible screen starts itself; deliver passes the intent through onNewIntent as the
        // system does for singleTop.
        BibleRun.deliver(controller, AppRun.nextStarted(bible, 2000));
        assertEquals(0, tab(bible));
        assertNotNull(shown(bible, "Грехопадение"));
    }

    @Test
    public void aReadingsPassageOpensAtItsVerse() throws Exception {
        Activity readings = AppRun.startUp();
        ((ViewGroup) readings.findViewById(R.id.reading_item_pager_root)).getChildAt(0).performClick();
        // The condition holds at once, so this runs the looper a single time and returns.
        AppRun.idleUntil(() -> true, 100);
        View text = null;
        for (View view : BibleRun.views(readings)) {
            // The loop keeps the last visible overlay in tree order.
            if (view.getId() == R.id.overlay && view.isShown()) {
                text = view;
            }
        }
        text.performClick();

        Intent intent = AppRun.nextStarted(readings, 2000);
        AbstractVerseRef ref = VerseRefParser.parse(intent.getStringExtra("exactReference"));
        // For a reference to chapter 2, verse 5 the anchor is "v_2_5"; the cast expects the
        // reference to name a verse.
        String anchor = "v_" + ref.getChapterNo() + "_" + ((VersesRefSpan) ref).getVerseNo();
        Activity bible = BibleRun.start(intent).get();
        assertEquals(1, tab(bible));
        BaseContentPageView page = page(bible);
        assertTrue(load(page).contains("<a name=\"" + anchor + "\">"));
        // The app scrolls to the verse only after the page reports which chapter it holds.
        BibleRun.answer(page, ref.getChapterNo());
        assertEquals("javascript:scrollToAnchor('" + anchor + "')", shadowOf(BibleRun.webView(page)).getLastLoadedUrl());
    }

    @Test
    public void theLastPositionReopensAtItsScroll() throws Exception {
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        tap(controller.get(), "Бытие");
        tap(controller.get(), "2");
        load(page(controller.get()));
        BibleRun.webView(page(controller.get())).scrollTo(0, 500);
        // The activity is taken down fully, so its reading position and scroll are stored before
        // the new start.
        controller.pause().stop().destroy();

        // The app is started again.
        ActivityController<BibleActivity_> again = BibleRun.openBible(AppRun.startUp());
        Activity bible = again.get();
        // The card on the navigation page shows the last position read.
        TextView card = bible.findViewById(R.id.last_reading_pos);
        assertTrue(card.getText().toString(), card.getText().toString().contains("Глава 2"));
        card.performClick();
        BibleRun.deliver(again, AppRun.nextStarted(bible, 2000));

        assertEquals(1, tab(bible));
        BaseContentPageView page = page(bible);
        assertEquals(2, page.getChapterNo());
        load(page);
        BibleRun.answer(page, 2);
        // The scroll of 500 set before the restart is restored once the page answers.
        assertEquals(500, BibleRun.webView(page).getScrollY());
    }

    @Test
    public void aBookmarkIsAddedListedOpenedAndDeleted() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "2");
        page(bible);
        // menuIcon compares the drawable resource the icon was made from, so each check tells the
        // bookmark states apart.
        assertEquals(R.drawable.bookmark, BibleRun.menuIcon(bible, R.id.action_add_bookmark));
        BibleRun.menu(bible, R.id.action_add_bookmark);
        assertEquals(R.drawable.bookmark_active, BibleRun.menuIcon(bible, R.id.action_add_bookmark));
        assertEquals(BibleActivity.BOOKMARK_ADD_MESSAGE, ShadowToast.getTextOfLatestToast());

        // Kept over a new start, and listed in the drawer.
        Activity readings = AppRun.startUp();
        // The expected text is the List.toString form of the captions the drawer rows show.
        assertEquals("[Бытие, Глава 2]", BibleRun.drawerBookmarks(readings).toString());
        BibleRun.drawerBookmark(readings, 0, false);
        ActivityController<BibleActivity_> opened = BibleRun.start(AppRun.nextStarted(readings, 2000));
        Activity marked = opened.get();
        assertEquals(1, tab(marked));
        assertEquals(2, page(marked).getChapterNo());
        assertEquals(R.drawable.bookmark_active, BibleRun.menuIcon(marked, R.id.action_add_bookmark));

        // The row's close icon deletes the bookmark, and the open screen's icon turns back at
        // once.
        BibleRun.drawerBookmark(marked, 0, true);
        assertEquals(R.drawable.bookmark, BibleRun.menuIcon(marked, R.id.action_add_bookmark));
        assertTrue(BibleRun.drawerBookmarks(AppRun.startUp()).isEmpty());
    }

    @Test
    public void bookmarksAreSavedIntoTheAccount() throws Exception {
        // The server is sent the MD5 of the password, the same hash put into the app's preferences
        // below.
        String hash = Util.md5("secret");
        JsonObject account = new JsonObject();
        account.addProperty("email", "reader@example.org");
        account.addProperty("name", "Читатель");
        account.addProperty("password", hash);
        post("/accountservice/create/", account);
        // With email and hash in preferences the app sends its bookmarks to this account.
        new BCPrefs_(RuntimeEnvironment.getApplication()).edit().email().put("reader@example.org").hash().put(hash).apply();

        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "2");
        page(bible);
        BibleRun.menu(bible, R.id.action_add_bookmark);

        // The condition posts to the account service on every round until the saved bookmark shows
        // chapter 2 of Genesis, or five seconds pass.
        AppRun.idleUntil(() -> post("/accountservice/", account).toString().contains("\"contentPosition\":\"ge 2 0\""), 5000);
    }

    @Test
    public void backScrollsTheTextUpBeforeLeavingIt() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "2");
        WebView webView = BibleRun.webView(page(bible));
        // The text is scrolled so that the first Back has something to undo.
        webView.scrollTo(0, 300);

        // The first Back only scrolls to the top and stays on the text page; the second leaves it.
        bible.onBackPressed();
        AppRun.idleUntil(() -> true, 100);
        assertEquals(1, tab(bible));
        assertEquals(0, webView.getScrollY());
        bible.onBackPressed();
        BibleRun.waitFor(() -> tab(bible) == 0);
    }

    @Test
    public void theLastFragmentOfABookIsReported() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "Разделы");
        tap(bible, "Человек в раю");
        BibleRun.next(page(bible));
        // Following the link from the last section moves to the next one, whose structure path is
        // "fall".
        assertEquals("[fall]", page(bible).getStructureFragmentPath().toString());

        bible.onBackPressed();
        // Two Backs leave the text for the navigation page, whose card names the section read
        // last.
        bible.onBackPressed();
        TextView card = bible.findViewById(R.id.last_reading_pos);
        assertTrue(card.getText().toString(), card.getText().toString().startsWith("Грехопадение"));
    }

    @Test
    public void aFragmentOpenedFromABookmarkIsNamedAfterItsOwnBook() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "Разделы");
        tap(bible, "Сотворение мира");
        page(bible);
        BibleRun.menu(bible, R.id.action_add_bookmark);

        // Another time: a chapter of the same book is read, then the last place is closed, so
        // the position names no book.
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        Activity again = controller.get();
        tap(again, "Бытие");
        tap(again, "1");
        page(again);
        again.onBackPressed();
        again.onBackPressed();
        page(again);
        // Closing the card clears the last position, so it names no book when the bookmark opens.
        again.findViewById(R.id.last_reading_pos_close).performClick();

        BibleRun.drawerBookmark(again, 0, false);
        // What the screen would keep if left at once, before the text comes.
        controller.pause().newIntent(AppRun.nextStarted(again, 2000));
        // The full name is the section name, a newline, and its book's name.
        String name = BibleReadingPositionModel_.getInstance_(again).getPositionFullName();
        assertTrue(name, name.startsWith("Сотворение мира\nБытие"));
    }

    @Test
    public void aBookmarkedFragmentOpensUnderTheLevelsOfItsOwnBook() throws Exception {
        Activity bible = BibleRun.openBible(AppRun.startUp()).get();
        tap(bible, "Бытие");
        tap(bible, "Разделы");
        ((View) shown(bible, "Сотворение мира").getParent()).findViewById(R.id.enter_button).performClick();
        tap(bible, "Свет и тьма. День первый");
        page(bible);
        BibleRun.menu(bible, R.id.action_add_bookmark);

        // Another time, the levels of another book are loaded before the bookmark is opened.
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        Activity again = controller.get();
        // Psalms' levels are loaded first, so the bookmark must replace them with those of
        // Genesis.
        tap(again, "Псалтирь");
        BibleRun.drawerBookmark(again, 0, false);
        BibleRun.deliver(controller, AppRun.nextStarted(again, 2000));
        assertEquals(1, tab(again));
        // The drawer slides shut as it is drawn, which nothing does here.
        ((DrawerLayout) again.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);

        again.onBackPressed();
        BibleRun.waitFor(() -> tab(again) == 0);
        // The first Back from the text shows the level that holds the bookmarked section.
        assertNotNull(shown(again, "Твердь. День второй"));
        again.onBackPressed();
        // The next Back climbs one level to the book's own sections.
        BibleRun.waitFor(() -> shown(again, "Грехопадение") != null);
        assertEquals(0, tab(again));
    }

    @Test
    public void aBookmarkOpenedAsTheScreenComesBackOutlastsItsSavedPlace() throws Exception {
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        Activity bible = controller.get();
        tap(bible, "Бытие");
        tap(bible, "2");
        page(bible);
        BibleRun.menu(bible, R.id.action_add_bookmark);
        BibleRun.next(page(bible));
        assertEquals(3, page(bible).getChapterNo());
        Bundle saved = new Bundle();
        // The saved bundle records chapter 3, which the bookmark to chapter 2 must outrank.
        controller.saveInstanceState(saved);

        // The screen comes back from its saved state with the bookmark to open; the bible info,
        // no longer cached, is read again and comes after the bookmark is shown.
        Activity readings = AppRun.startUp();
        BibleRun.drawerBookmark(readings, 0, false);
        Intent intent = AppRun.nextStarted(readings, 2000);
        // Clearing the cache makes the new screen read the bible info again.
        new KeyBasedCache(readings.getCacheDir()).clear();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued in tasks instead of run, so the bible info arrives only when the
        // test releases it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<BibleActivity_> back = Robolectric.buildActivity(BibleActivity_.class, intent).setup(saved);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The bookmark's chapter shows while the bible info is still held.
        assertEquals(2, page(back.get()).getChapterNo());
        tasks.forEach(Runnable::run);
        AppRun.idleUntil(() -> true, 100);
        // Once the held tasks run, the screen keeps the bookmark's chapter instead of going back
        // to the saved one.
        assertEquals(2, page(back.get()).getChapterNo());
    }

    @Test
    public void aRecreatedScreenKeepsItsText() throws Exception {
        ActivityController<BibleActivity_> controller = BibleRun.openBible(AppRun.startUp());
        tap(controller.get(), "Бытие");
        tap(controller.get(), "2");
        page(controller.get());

        // recreate rebuilds the activity the way a configuration change does, passing its saved
        // state.
        controller.recreate();
        AppRun.idleUntil(() -> true, 100);
        assertEquals(1, tab(controller.get()));
        assertEquals(2, page(controller.get()).getChapterNo());
    }

    @Test
    public void aChapterThatCannotBeReadFailsItsRequests() throws Exception {
        Activity readings = AppRun.startUp();
        IBookProcessor books = AppContext_.getInstance_(readings).getBookProcessor(BibleInfo_.getInstance_(readings));
        // The sample holds a few chapters of each book, not a 99th.
        SingleChapterRequest missing = new SingleChapterRequest(99, new VersesRequest(-1, -2));
        try {
            // A failed request reaches get as an ExecutionException; catching it is the pass case.
            books.processRequest("encrypted", "ge", missing).get();
            fail("a chapter without its file was loaded");
        } catch (ExecutionException expected) {
        }
        // Chapters 1 to 99 end in an error where the files stop.
        books.doRequest("encrypted", "ge", new ChaptersRequest(new SingleChapterRequest(1, new VersesRequest(-1, -2)), missing))
                .test().assertError(RuntimeException.class);
    }

    @Test
    public void wholeChaptersHoldTheChaptersBetweenThem() {
        AbstractVerseRef chapters = VerseRefParser.parse("ge 1-3");
        // The range "ge 1-3" holds both inner and end chapters but nothing after 3.
        assertTrue(chapters.contains(VerseRefParser.parse("ge 2")));
        assertTrue(chapters.contains(VerseRefParser.parse("ge 3")));
        assertFalse(chapters.contains(VerseRefParser.parse("ge 4")));
    }

    /**
     * A request to the stand-in's account service, as the app sends it.
     */
    private static JsonObject post(String path, JsonObject body) {
        try {
            // server() starts the server if needed, so this also works before the first startUp.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppRun.server().getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, and a body that is not a JSON object
            // fails the parse.
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Wrapping in an unchecked AssertionError lets the BooleanSupplier passed to idleUntil
            // call this method.
            throw new AssertionError(e);
        }
    }
}
