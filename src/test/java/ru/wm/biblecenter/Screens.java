package ru.wm.biblecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.function.Predicate;

import ru.wm.biblecenter.model.MenuModel;

/**
 * What a user does on the screens that the account, About and zoom tests share.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Taps the first drawer item that matches and returns the screen it starts.
     */
    static Intent drawer(Activity activity, Predicate<MenuModel.MenuItemModel> which) throws Exception {
        ExpandableListView menu = activity.findViewById(R.id.drawer_menu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (which.test((MenuModel.MenuItemModel) adapter.getGroup(i))) {
                menu.performItemClick(null, i, i);
                return AppRun.nextStarted(activity, 5000);
            }
        }
        throw new AssertionError("no such drawer item");
    }

    /**
     * The view of a screen's page: the pages share ids, so fields are looked up inside one.
     */
    static View page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static int currentPage(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem();
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper for a while, so that background saves that report nothing end.
     */
    static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        AppRun.idleUntil(() -> System.currentTimeMillis() >= end, millis + 5000);
    }
}
