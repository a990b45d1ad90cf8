package ru.wm.biblecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.fragment.bible.BaseContentPageView;
import ru.wm.biblecenter.fragment.bible.BibleContentFragment;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragment;

/**
 * What a user does on the Bible screens, and what the page (a WebView that runs no script here)
 * does in its turn: it finishes loading and answers the app's check through its bridge.
 */
final class BibleRun {

    private BibleRun() {
    }

    static List<View> views(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * The view on screen with this text, or null.
     */
    static View shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    static View shown(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && onCurrentPages(view)
                    && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    /**
     * True when every pager above the view shows the page that holds it.
     */
    private static boolean onCurrentPages(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) child.getParent();
                if (pager.getWidth() == 0 || Math.round((float) child.getLeft() / pager.getWidth()) != pager.getCurrentItem()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Taps the item that holds this text: the text itself or the nearest parent that takes taps.
     */
    static void tap(View root, String text) {
        View view = shown(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(() -> shown(activity, text) != null);
        tap(activity.getWindow().getDecorView(), text);
        AppRun.idleUntil(() -> true, 100);
    }

    /**
     * Lets time pass on the screen (its pages slide in) until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 5000);
    }

    /**
     * Opens the drawer and taps its group with this caption.
     */
    static void drawerGroup(Activity activity, String caption) {
        ExpandableListView drawer = openDrawer(activity);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            Object item = adapter.getGroup(group);
            if (caption.equals(((ru.wm.biblecenter.model.MenuModel.MenuItemModel) item).getCaption())) {
                int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                drawer.performItemClick(null, flat, group);
                return;
            }
        }
        throw new AssertionError("no drawer group " + caption);
    }

    /**
     * The captions of the drawer's bookmarks, as its rows show them.
     */
    static List<String> drawerBookmarks(Activity activity) {
        ExpandableListView drawer = openDrawer(activity);
        List<String> captions = new ArrayList<>();
        int group = bookmarksGroup(drawer);
        for (int child = 0; group >= 0 && child < drawer.getExpandableListAdapter().getChildrenCount(group); child++) {
            View row = drawer.getExpandableListAdapter().getChildView(group, child, false, null, drawer);
            captions.add(((TextView) row.findViewById(R.id.mnu_item_caption)).getText().toString());
        }
        return captions;
    }

    /**
     * Taps the drawer's bookmark at this index, or its close icon.
     */
    static void drawerBookmark(Activity activity, int child, boolean close) {
        ExpandableListView drawer = openDrawer(activity);
        int group = bookmarksGroup(drawer);
        drawer.expandGroup(group);
        if (close) {
            drawer.getExpandableListAdapter().getChildView(group, child, false, null, drawer)
                    .findViewById(R.id.mnu_item_close).performClick();
        } else {
            int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            drawer.performItemClick(null, flat, child);
        }
    }

    private static int bookmarksGroup(ExpandableListView drawer) {
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if ("Закладки".equals(((ru.wm.biblecenter.model.MenuModel.MenuItemModel) adapter.getGroup(group)).getCaption())) {
                return group;
            }
        }
        return -1;
    }

    private static ExpandableListView openDrawer(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        return activity.findViewById(R.id.drawer_menu);
    }

    /**
     * From any screen: the drawer's Bible item, and the Bible screen it starts.
     */
    static ActivityController<BibleActivity_> openBible(Activity from) throws Exception {
        drawerGroup(from, "Библия");
        return start(AppRun.nextStarted(from, 5000));
    }

    static ActivityController<BibleActivity_> start(Intent intent) {
        ActivityController<BibleActivity_> controller = Robolectric.buildActivity(BibleActivity_.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The Bible screen started itself (singleTop): the intent reaches it through onNewIntent,
     * between onPause and onResume as the system does it.
     */
    static void deliver(ActivityController<BibleActivity_> bible, Intent intent) throws InterruptedException {
        bible.pause().newIntent(intent).resume();
        AppRun.idleUntil(() -> true, 100);
    }

    /**
     * Taps a toolbar menu item.
     */
    static void menu(Activity activity, int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppRun.idleUntil(() -> true, 100);
    }

    static int menuIcon(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).getIcon()).getCreatedFromResId();
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static BibleNavigationFragment navigation(Activity bible) {
        return fragment(bible, BibleNavigationFragment.class);
    }

    /**
     * The screen's page: 0 the navigation, 1 the text.
     */
    static int tab(Activity bible) {
        return ((ViewPager) bible.findViewById(R.id.main_pager)).getCurrentItem();
    }

    static ViewPager textPager(Activity bible) {
        return fragment(bible, BibleContentFragment.class).getView().findViewById(R.id.pager);
    }

    /**
     * The text page now shown, once the book's structure has come and the pages are made.
     */
    static BaseContentPageView page(Activity bible) throws InterruptedException {
        AppRun.idleUntil(() -> textPager(bible).getAdapter() != null && textPager(bible).getAdapter().getCount() > 0
                && page(textPager(bible)) != null, 5000);
        return page(textPager(bible));
    }

    private static BaseContentPageView page(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof BibleContentFragment.ChaptersAdapter) {
            return ((BibleContentFragment.ChaptersAdapter) adapter).getView(pager.getCurrentItem());
        }
        return ((BibleContentFragment.FragmentsAdapter) adapter).getView(pager.getCurrentItem());
    }

    static WebView webView(BaseContentPageView page) {
        return (WebView) page.getChildAt(0);
    }

    /**
     * The page finishes loading its placeholder; returns the text that the app then appends.
     */
    static String load(BaseContentPageView page) throws InterruptedException {
        WebView webView = webView(page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        return appended(page, null);
    }

    /**
     * Waits for text appended to the page after the given one.
     */
    static String appended(BaseContentPageView page, String previous) throws InterruptedException {
        WebView webView = webView(page);
        AppRun.idleUntil(() -> {
            String url = String.valueOf(shadowOf(webView).getLastLoadedUrl());
            return url.startsWith("javascript:appendText(") && !url.equals(previous);
        }, 5000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The app asks the page which chapter it holds (300 ms after appending), the page answers
     * through its CodeValidator bridge, and what the answer starts has 200 ms to run.
     */
    static void answer(BaseContentPageView page, int chapter) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("CodeValidator");
        Method method = bridge.getClass().getMethod("lastChapter", String.class);
        method.setAccessible(true);
        method.invoke(bridge, String.valueOf(chapter));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The page's link to what follows ("localhost:next") is tapped.
     */
    static void next(BaseContentPageView page) {
        WebView webView = webView(page);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "localhost:next");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
