/*
 * Robolectric tests that drive the app's navigation drawer: each opens the drawer on a screen,
 * taps a row through the list's own item-click path, and reads the Intent that the tap started
 * from the activity's shadow. The openDrawer and click helpers are shared by the first two tests,
 * which run the real start-up. The bookmarks test compares the section groups the adapter holds
 * with the rows actually shown on screen. The last test builds a MenuModel by hand to check how
 * the adapter counts groups around a bookmarks container that has no children.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.wm.biblecenter.activities.About_;
import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.activities.FaqActivity_;
import ru.wm.biblecenter.activities.LibraryActivity_;
import ru.wm.biblecenter.activities.ReadingsActivity_;
import ru.wm.biblecenter.activities.TopicsActivity_;
import ru.wm.biblecenter.adapter.MenuExpandableListAdapter;
import ru.wm.biblecenter.model.MenuModel;
import ru.wm.biblecenter.model.bookmark.Bookmark;
import ru.wm.biblecenter.model.bookmark.LocalBookmarkManager_;

/**
 * The drawer: its quick actions open the sections, and it follows the bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void theDrawerOpensEachSection() throws Exception {
        // The first screen after start-up is the readings screen, which sits at row 0 and so
        // carries the active marker.
        Activity readings = AppRun.startUp();
        ExpandableListView menu = openDrawer(readings);
        assertTrue(isMarkedActive(menu, 0));

        // Forward from the first section: each opens over the readings, sliding in from the right.
        Class<?>[] sections = {BibleActivity_.class, FaqActivity_.class, TopicsActivity_.class,
                LibraryActivity_.class, AccountLogin_.class};
        // Rows 1 to 5 map to sections[0] to sections[4], hence position - 1; the departure extra
        // stays 0 because every tap here is made on the readings drawer, whose own row is 0.
        for (int position = 1; position <= sections.length; position++) {
            Intent next = click(menu, position);
            assertEquals(sections[position - 1].getName(), next.getComponent().getClassName());
            assertEquals(0, next.getIntExtra("departure", -1));
            // A tap on a row below the current one is a move forward, so the new screen must enter
            // from the right.
            assertEquals(R.anim.enter_from_right, shadowOf(readings).getPendingTransitionEnterAnimationResourceId());
            assertEquals(sections[position - 1], AppRun.open(next).getClass());
        }
        // Moving forward stacks screens over the readings without finishing it, and About is
        // checked separately as the last row because it is not in the sections array.
        assertFalse(readings.isFinishing());
        assertEquals(About_.class.getName(), click(menu, menu.getCount() - 1).getComponent().getClassName());

        // Back from a later section: it gives way to the readings, sliding in from the left.
        Activity faq = AppRun.open(click(menu, 2));
        // The FAQ screen has a drawer of its own, in which its own row 2 is the marked one.
        ExpandableListView faqMenu = openDrawer(faq);
        assertTrue(isMarkedActive(faqMenu, 2));
        assertEquals(ReadingsActivity_.class.getName(), click(faqMenu, 0).getComponent().getClassName());
        assertEquals(R.anim.enter_from_left, shadowOf(faq).getPendingTransitionEnterAnimationResourceId());
        // A tap on an earlier row finishes the current screen instead of stacking the readings
        // again.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void theDrawerFollowsTheBookmarks() throws Exception {
        Activity first = AppRun.startUp();
        // A second readings screen is built with a controller so the test can drive pause and
        // resume itself, while the first screen serves only as a Context for the bookmark manager.
        ActivityController<ReadingsActivity_> readings = Robolectric.buildActivity(ReadingsActivity_.class).setup();
        ExpandableListAdapter drawer = openDrawer(readings.get()).getExpandableListAdapter();
        int groups = drawer.getGroupCount();

        // A bookmark added on another screen is listed when the readings come back.
        readings.pause();
        LocalBookmarkManager_.getInstance_(first).add(new Bookmark("joh 3 0", "joh 1 0 {}", "Ин 3"));
        readings.resume();
        // Idling runs the work posted by resume, so the group count reflects the new bookmark.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(groups + 1, drawer.getGroupCount());
        // The index comes from the count before the bookmark was added, so it holds only while the
        // container has exactly two groups after it; with 9 groups before, the container becomes
        // group 7 of 10.
        int bookmarks = groups - 2;
        assertEquals(1, drawer.getChildrenCount(bookmarks));

        // Opening and closing the bookmarks leaves every section row shown, and About opens.
        ExpandableListView menu = openDrawer(readings.get());
        // The same group is clicked twice, expanding it and then collapsing it; after each click
        // the visible captions must still equal the adapter's section captions.
        for (boolean expand : new boolean[] {true, false}) {
            click(menu, bookmarks);
            assertEquals(expand, menu.isGroupExpanded(bookmarks));
            assertEquals(sectionCaptions(drawer), shownCaptions(menu));
        }
        assertEquals(About_.class.getName(), click(menu, menu.getCount() - 1).getComponent().getClassName());

        // Its close icon deletes it, and the list drops it.
        drawer.getChildView(bookmarks, 0, true, null, null).findViewById(R.id.mnu_item_close).performClick();
        assertEquals(groups, drawer.getGroupCount());
        assertTrue(LocalBookmarkManager_.getInstance_(first).getBookmarks().isEmpty());
    }

    @Test
    public void groupsAfterAHiddenBookmarksContainerCountTheirOwnChildren() {
        // The model is A, an empty bookmarks container, and B with two children; the adapter must
        // skip the empty container, so B becomes group 1 and reports its own two children, not the
        // container's.
        MenuModel model = new MenuModel();
        model.getItems().add(new MenuModel.MenuItemModel("A", -1, (Intent) null));
        model.addBookmarksContainer(new MenuModel.MenuItemModel("Закладки", -1, (Intent) null));
        MenuModel.MenuItemModel group = new MenuModel.MenuItemModel("B", -1, (Intent) null);
        group.getItems().add(new MenuModel.MenuItemModel("B1", -1, (Intent) null));
        group.getItems().add(new MenuModel.MenuItemModel("B2", -1, (Intent) null));
        model.getItems().add(group);

        MenuExpandableListAdapter adapter = new MenuExpandableListAdapter(RuntimeEnvironment.getApplication(), model, null);
        assertEquals(2, adapter.getGroupCount());
        assertEquals(group, adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(1));
    }

    private static ExpandableListView openDrawer(Activity screen) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Idling lets the list lay out its rows, so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.drawer_menu);
    }

    /**
     * Taps the drawer's row at the position and returns the screen that it starts.
     */
    private static Intent click(ExpandableListView menu, int position) {
        // The position serves both as the child index and as the flat list position, which agree
        // only while the first laid-out row is row 0.
        menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
        // getNextStartedActivity removes the Intent it returns, so each tap is read once; it gives
        // null when the tap started nothing, for example when a group is toggled.
        return shadowOf((Activity) menu.getContext()).getNextStartedActivity();
    }

    /**
     * The captions of the groups that are sections, in their order.
     */
    private static List<String> sectionCaptions(ExpandableListAdapter drawer) {
        List<String> captions = new ArrayList<>();
        for (int group = 0; group < drawer.getGroupCount(); group++) {
            MenuModel.MenuItemModel item = (MenuModel.MenuItemModel) drawer.getGroup(group);
            // Spacers and groups without a caption are skipped so the list can be compared with
            // shownCaptions.
            if (!item.isSpacer() && !TextUtils.isEmpty(item.getCaption())) {
                captions.add(item.getCaption());
            }
        }
        return captions;
    }

    /**
     * The captions of the group rows that show on screen; a shown row without a caption counts as
     * an empty one.
     */
    private static List<String> shownCaptions(ExpandableListView menu) {
        shadowOf(Looper.getMainLooper()).idle();
        // Requiring one child view per adapter row ensures that no row has been left out of the
        // layout and missed by the loop.
        assertEquals(menu.getCount(), menu.getChildCount());
        List<String> captions = new ArrayList<>();
        for (int row = 0; row < menu.getChildCount(); row++) {
            View background = menu.getChildAt(row).findViewById(R.id.drawer_menu_item_background);
            // Rows without the background view, or with it hidden, are left out, while a visible
            // row with an empty caption adds "".
            if (background != null && background.getVisibility() == View.VISIBLE) {
                captions.add(((TextView) background.findViewById(R.id.mnu_item_caption)).getText().toString());
            }
        }
        return captions;
    }

    private static boolean isMarkedActive(ExpandableListView menu, int position) {
        ImageView icon = menu.getChildAt(position).findViewById(R.id.mnu_item_icon);
        // The shadow reports the resource the icon's drawable was loaded from, and only the active
        // row uses mnu_item_checker.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.mnu_item_checker;
    }
}
