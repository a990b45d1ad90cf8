package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.wm.biblecenter.activities.Initialization_;
import ru.wm.biblecenter.fragment.readings.ReadingsItemViewFragment;
import ru.wm.biblecenter.model.Program;
import standin.StandInServer;

/**
 * Today's readings: the cards of the day, and a reading opened with its verses and its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

    @Test
    public void theReadingsScreenListsTheDaysCards() throws Exception {
        Activity readings = AppRun.startUp();
        ViewGroup cards = readings.findViewById(R.id.reading_item_pager_root);

        // The summary card: the date in Russian, the first reference, the text and the note.
        String today = new SimpleDateFormat("d MMMM yyyy", new Locale("ru")).format(new Date());
        assertEquals("Сегодня, " + today, text(cards.getChildAt(0), R.id.item_title));
        assertTrue(text(cards.getChildAt(0), R.id.item_subtitle).matches("\\S+, +Глава \\d+ стих.*"));
        assertTrue(text(cards.getChildAt(0), R.id.item_description).length() > 20);
        assertTrue(text(cards.getChildAt(0), R.id.thought_content).length() > 10);

        // Then a card for each program of the day, with its reference.
        assertEquals(6, cards.getChildCount());
        for (int i = 1; i < 6; i++) {
            assertEquals(Program.getReadingPrograms().get(i - 1).getName(), text(cards.getChildAt(i), R.id.feed_item_title));
            ViewGroup group = cards.getChildAt(i).findViewById(R.id.group);
            assertTrue(((TextView) group.getChildAt(2)).getText().toString().matches("\\S+ \\d+:\\d+.*"));
        }
    }

    @Test
    public void aReadingOpensOnItsNoteWithTheVersesAndTheNotes() throws Exception {
        StandInServer server = standIn("two-notes");
        try {
            Activity readings = startUpAgainst(server.getBaseUrl());
            ((ViewGroup) readings.findViewById(R.id.reading_item_pager_root)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // One tab per reference, opened on the one that the day's note is about.
            ViewPager tabs = readings.findViewById(R.id.pager);
            assertEquals(2, tabs.getAdapter().getCount());
            assertEquals("Ин 3:16-17", tabs.getAdapter().getPageTitle(1));
            assertEquals(1, tabs.getCurrentItem());
            View tab = ((ReadingsItemViewFragment.TextIndicatorAdapter) tabs.getAdapter()).getItem(1).getView();
            WebView page = tab.findViewById(R.id.webView);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Ибо так возлюбил Бог мир"));
            String verses = shadowOf(page).getLastLoadDataWithBaseURL().data;
            // The inset of the group before the verses stays out, and their heading opens their
            // group in one heading div.
            assertTrue(verses, verses.contains("</span></div><div class=\"group simple\"><div class=\"heading\">\u202aТак возлюбил Бог мир"));

            // The page loaded: the highlighter goes in, and the notes on these verses come under
            // it, the first one open.
            shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
            RecyclerView notes = tab.findViewById(R.id.recyclerView);
            assertEquals(3, notes.getAdapter().getItemCount());
            assertEquals("На Ин 3:16-17", text(note(notes, 1), R.id.tvRef));
            assertEquals("На Ин 3:16", text(note(notes, 2), R.id.tvRef));
            assertTrue(isOpen(note(notes, 1)));
            assertFalse(isOpen(note(notes, 2)));

            // A tap on the other excerpt opens that note and closes the first.
            assertEquals("Один стих — всё Евангелие.", text(note(notes, 2), R.id.tvExcerpt));
            note(notes, 2).findViewById(R.id.tvExcerpt).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(isOpen(note(notes, 1)));
            assertTrue(isOpen(note(notes, 2)));

            // The toolbar's arrow leads back to the day's cards.
            Toolbar toolbar = readings.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ViewPager) readings.findViewById(R.id.main_pager)).getCurrentItem());
        } finally {
            server.stop();
        }
    }

    /**
     * A reading whose program code the feed writes in capitals is listed and opens under its
     * program's name, and its last verse, ending in a colon after markup, ends in a stop.
     */
    @Test
    public void aReadingWithItsProgramInCapitalsOpensAndItsLastVerseEndsInAStop() throws Exception {
        StandInServer server = standIn("odd-day");
        try {
            Activity readings = startUpAgainst(server.getBaseUrl());
            View card = ((ViewGroup) readings.findViewById(R.id.reading_item_pager_root)).getChildAt(1);
            assertEquals(Program.ORTH.getName(), text(card, R.id.feed_item_title));
            card.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Program.ORTH.getName(), text(readings.getWindow().getDecorView(), R.id.reading_item_category));
            ViewPager tabs = readings.findViewById(R.id.pager);
            View tab = ((ReadingsItemViewFragment.TextIndicatorAdapter) tabs.getAdapter()).getItem(0).getView();
            String page = shadowOf((WebView) tab.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("<i>говорил</i> им.</span>"));
        } finally {
            server.stop();
        }
    }

    /**
     * A stand-in serving the data folder of that name under src/test/resources/standin.
     */
    static StandInServer standIn(String data) throws Exception {
        System.setProperty("standin.data", "src/test/resources/standin/" + data);
        try {
            return StandInServer.start(0);
        } finally {
            System.clearProperty("standin.data");
        }
    }

    /**
     * A fresh start from the launcher with the app pointed at the given server.
     */
    static Activity startUpAgainst(String serverUrl) throws Exception {
        AppRun.freshProcess();
        System.setProperty("server.url", serverUrl);
        return AppRun.open(AppRun.nextStarted(Robolectric.buildActivity(Initialization_.class).setup().get(), 30000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View note(RecyclerView notes, int position) {
        return notes.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An open note shows its full text in place of its excerpt.
     */
    private static boolean isOpen(View note) {
        return ((View) note.findViewById(R.id.tvNote).getParent()).getVisibility() == View.VISIBLE;
    }
}
