package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.wm.biblecenter.activities.BibleActivity_;

/**
 * Moves through the sections of the app the way a user does: the drawer, the pages of a screen,
 * their lists, and the Bible that a reference opens.
 */
final class SectionRun {

    private SectionRun() {
    }

    /**
     * Taps the drawer's item at that position (0 readings, 1 Bible, 2 FAQ, 3 topics, 4 library)
     * and returns the screen it opens.
     */
    static Activity fromDrawer(Activity screen, int position) throws Exception {
        ExpandableListView menu = screen.findViewById(R.id.drawer_menu);
        menu.performItemClick(null, position, position);
        return AppRun.open(AppRun.nextStarted(screen, 5000));
    }

    /**
     * Runs what the screen posts for the next half second: page switches, lists, layout.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Settles until the condition holds, giving work on other threads time to arrive.
     */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
            Thread.sleep(20);
        }
    }

    /**
     * The page of the screen that is a fragment of that type.
     */
    static <T extends Fragment> T page(Activity screen, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Taps the row at that position of a page's list.
     */
    static void tapRow(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.scroll_view);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * The screen has opened the Bible at the reference.
     */
    static void assertBibleOpenedAt(Activity screen, String reference) throws InterruptedException {
        Intent bible = AppRun.nextStarted(screen, 5000);
        assertEquals(BibleActivity_.class.getName(), bible.getComponent().getClassName());
        assertEquals(reference, bible.getStringExtra("exactReference"));
    }
}
