/*
 * Robolectric tests of the FAQ and topics screens, which are reached either from the drawer (row 2
 * opens the FAQ, row 3 the topics) or by an Intent carrying a navigationPosition extra, after
 * AppRun.startUp has run the app's start-up. Pages are then read through the SectionRun helpers,
 * and settle is called after each step so that posted work finishes before views are read. One
 * test checks FaqModelImpl's ordering directly without the UI, and another runs on a short screen
 * to check that a tap on the title scrolls each list back to the top.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.wm.biblecenter.SectionRun.assertBibleOpenedAt;
import static ru.wm.biblecenter.SectionRun.fromDrawer;
import static ru.wm.biblecenter.SectionRun.page;
import static ru.wm.biblecenter.SectionRun.settle;
import static ru.wm.biblecenter.SectionRun.tapRow;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.wm.biblecenter.activities.FaqActivity_;
import ru.wm.biblecenter.activities.TopicsActivity_;
import ru.wm.biblecenter.fragment.faq.FaqItemViewFragment;
import ru.wm.biblecenter.fragment.faq.FaqSectionViewFragment;
import ru.wm.biblecenter.fragment.topics.TopicsItemViewFragment;
import ru.wm.biblecenter.fragment.topics.TopicsItemsListFragment;
import ru.wm.biblecenter.model.faq.FaqEntry;
import ru.wm.biblecenter.model.faq.FaqModelImpl;

/**
 * The FAQ and the topics, from the drawer, on the stand-in's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqTopicsTest {

    @Test
    public void faqEntryReachedThroughItsSectionShowsItsAnswerWithLinksIntoTheBible() throws Exception {
        Activity faq = fromDrawer(AppRun.startUp(), 2);
        faq.findViewById(R.id.faq_section_live).performClick();
        settle();
        // Tapping the live section replaces the page with its entry list, and row 1 of that list
        // opens the entry checked below.
        tapRow(page(faq, FaqSectionViewFragment.class), 1);

        TextView question = page(faq, FaqItemViewFragment.class).getView().findViewById(R.id.question);
        TextView answer = page(faq, FaqItemViewFragment.class).getView().findViewById(R.id.answer);
        assertEquals("Можно ли молиться словами псалмов?", question.getText().toString());
        // The text is passed as the failure message, so a mismatch shows the whole answer.
        assertTrue(answer.getText().toString(), answer.getText().toString().startsWith("Да, Псалтирь издавна служит молитвенником."));
        assertEquals("Библия и жизнь", ((TextView) faq.findViewById(R.id.toolbar_title)).getText().toString());

        // Selecting the first three characters and running the copy menu item must put exactly
        // "Да," on the clipboard.
        Selection.setSelection((Spannable) answer.getText(), 0, 3);
        answer.onTextContextMenuItem(android.R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) faq.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Да,", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class)[0].onClick(answer);
        assertBibleOpenedAt(faq, "ps 3:5-6");
    }

    @Test
    public void faqOpenedWithSectionAndEntryShowsThatEntry() throws Exception {
        AppRun.startUp();
        // Here the screen is opened without the drawer, and the extra alone decides which entry
        // page is shown.
        Activity faq = AppRun.open(new Intent().setClassName("ru.wm.biblecenter", FaqActivity_.class.getName())
                .putExtra("navigationPosition", "bibletext:302"));
        settle();

        TextView question = page(faq, FaqItemViewFragment.class).getView().findViewById(R.id.question);
        assertEquals("Что значат слова «В начале было Слово»?", question.getText().toString());
    }

    /**
     * A section lists its entries by their order in the feed, then by date; an entry of an
     * unknown folder is found by its id but listed in no section.
     */
    @Test
    public void faqSectionsListTheirEntriesInTheFeedsOrder() {
        FaqModelImpl model = new FaqModelImpl();
        // The live entries are ordered by order and then by date: id 1 (1, 10), then id 2 (1, 20),
        // then id 3 (2, 10), whatever order they are added in.
        model.addEntry(entry("3", "live", 2, 10));
        model.addEntry(entry("2", "live", 1, 20));
        model.addEntry(entry("1", "live", 1, 10));
        model.addEntry(entry("9", "other", 1, 10));

        List<FaqEntry> live = model.getEntries(model.getSectionById("live"));
        assertEquals("1 2 3", live.get(0).id + " " + live.get(1).id + " " + live.get(2).id);
        assertEquals("9", model.getEntryById("9").id);
        // The entry in folder "other" can be looked up by its id, yet no section claims it.
        assertNull(model.getSectionByEntryId("9"));
    }

    /**
     * A tap on the title takes a FAQ section's list and the topics list back to their top, here on
     * a screen too short for the two entries of a section.
     */
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void theTitleTakesTheListsBackToTheirTop() throws Exception {
        Activity faq = fromDrawer(AppRun.startUp(), 2);
        faq.findViewById(R.id.faq_section_live).performClick();
        settle();
        assertTitleTakesBackToTheTop(faq, page(faq, FaqSectionViewFragment.class));

        // The topics screen is opened from the FAQ screen's own drawer rather than from the
        // readings.
        Activity topics = fromDrawer(faq, 3);
        assertTitleTakesBackToTheTop(topics, page(topics, TopicsItemsListFragment.class));
    }

    private static void assertTitleTakesBackToTheTop(Activity screen, Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.scroll_view);
        // Scrolling far past the end leaves the list at its maximum offset, which is above 0 only
        // if the content is taller than the list.
        list.scrollBy(0, 10000);
        settle();
        assertTrue(list.computeVerticalScrollOffset() > 0);
        screen.findViewById(R.id.toolbar_title).performClick();
        settle();
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    /**
     * Only the fields used for grouping and ordering are set, with created given as milliseconds
     * since the epoch.
     */
    private static FaqEntry entry(String id, String folder, int order, long created) {
        FaqEntry entry = new FaqEntry();
        entry.id = id;
        entry.folder = folder;
        entry.order = order;
        entry.createdDate = new Date(created);
        return entry;
    }

    @Test
    public void topicShowsItsTitleAndTextWithLinksIntoTheBible() throws Exception {
        Activity topics = fromDrawer(AppRun.startUp(), 3);
        // findViewById returns the first item_container row, so these captions belong to the first
        // topic in the list.
        View row = page(topics, TopicsItemsListFragment.class).getView().findViewById(R.id.item_container);
        assertEquals("…о любви", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Любовь Бога к миру и ответная любовь человека.",
                ((TextView) row.findViewById(R.id.item_description)).getText().toString());
        tapRow(page(topics, TopicsItemsListFragment.class), 4);

        TextView title = page(topics, TopicsItemViewFragment.class).getView().findViewById(R.id.item_title);
        TextView text = page(topics, TopicsItemViewFragment.class).getView().findViewById(R.id.item_description);
        assertEquals("Что Библия говорит об истине", title.getText().toString());
        assertEquals("Об истине", ((TextView) topics.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Иоанн говорит о Слове, ставшем плотью"));
        // The topic text must stay selectable, so it can be selected and copied.
        assertTrue(text.isTextSelectable());

        ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        assertBibleOpenedAt(topics, "joh 1:14");
    }

    @Test
    public void topicOpenedWithItsAliasShowsThatTopic() throws Exception {
        AppRun.startUp();
        // The extra gives the topic's alias, and the screen opens that topic directly instead of
        // the list.
        Activity topics = AppRun.open(new Intent().setClassName("ru.wm.biblecenter", TopicsActivity_.class.getName())
                .putExtra("navigationPosition", "prayer"));
        settle();

        TextView title = page(topics, TopicsItemViewFragment.class).getView().findViewById(R.id.item_title);
        assertEquals("Что Библия говорит о молитве", title.getText().toString());
    }
}
