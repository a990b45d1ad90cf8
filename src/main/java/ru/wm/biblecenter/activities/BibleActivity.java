/*
 * Runs a Bible reader as a two-page pager that the user cannot swipe: page 0 holds a navigation
 * fragment and page 1 a content fragment, and both report selections back to this activity. The
 * activity records each selection in the reading-position model and switches pages in code. In
 * onCreate it restores or builds both fragments and works out navigation and content state
 * strings. When the bible info must be loaded, it shows a full-screen progress dialog and applies
 * those states in the loader callback, unless a newer position was requested meanwhile. Bookmark,
 * search and reference extras are handled in onResume and onNewIntent, and each handler removes
 * its extras so it runs only once. Title and toolbar refreshes go through notifyDrawer, which
 * posts them to a main-thread Handler.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.fragment.FullScreenDialogFragment;
import ru.wm.biblecenter.fragment.bible.BibleContentFragment;
import ru.wm.biblecenter.fragment.bible.BibleContentFragment_;
import ru.wm.biblecenter.fragment.bible.BibleNavigationBookSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragment;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragment_;
import ru.wm.biblecenter.fragment.bible.BookSelectionModeSwitchListener;
import ru.wm.biblecenter.fragment.bible.NavigationListener;
import ru.wm.biblecenter.fragment.bible.ToolbarHolderFragment;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VerseRefParser;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bookmark.Bookmark;
import ru.wm.biblecenter.model.structure.IBookStructure;

/**
 * Screens are launched through the startMe helpers, which target BibleActivity_ rather than this
 * class.
 */
@SuppressLint("Registered")
public class BibleActivity extends ZoomableBaseActivity implements NavigationListener {
    /**
     * Shown as a toast by onOptionsItemSelected after the bookmark toggle; the next constant is
     * its counterpart for removal.
     */
    public static final String BOOKMARK_ADD_MESSAGE = "Закладка успешно сохранена!";
    public static final String BOOKMARK_REMOVE_MESSAGE = "Закладка успешно удалена!";
    /**
     * Intent extra holding space-separated tokens. handleSearchPosition reads the first as a book
     * id and the second as a structure path. onNewIntent instead applies the whole string as
     * navigation state.
     */
    public static final String KEY_NAVIGATION_FRAGMENT_POSITION = "navigationPosition";

    /**
     * Page index in the pager, and also the slot index in FragmentsAdapter.mTabs;
     * CONTENT_FRAGMENT_POSITION plays the same role for page 1.
     */
    private static final int NAVIGATION_FRAGMENT_POSITION = 0;
    @SuppressWarnings("WeakerAccess")
    protected BibleNavigationFragment mNavigationFragment;
    private static final int CONTENT_FRAGMENT_POSITION = 1;
    @SuppressWarnings("WeakerAccess")
    protected BibleContentFragment mContentFragment;
    @SuppressWarnings("WeakerAccess")
    protected FragmentsAdapter mAdapter;
    /**
     * Set by onBookSelected and read only by getActionBarTitle to pick the book name.
     */
    String selectedBookId;
    protected IBibleReadingPositionModel mReadingPositionModel;
    /**
     * Tracks the page separately from the pager. onBackPressed, onTitleClicked and
     * onSaveInstanceState read this field, so every page switch made in code must update it too.
     */
    private int mActiveTab;
    private static final String STATE_NAVIGATION_STATE = "navigationState";
    private static final String STATE_CONTENT_STATE = "contentState";
    private static final String STATE_NAVIGATION_IS_ACTIVE = "navigationIsActive";
    private static final String FRAGMENT_ID_NAVIGATION = "bibleNavigationFragment";
    private static final String FRAGMENT_ID_CONTENT = "bibleContentFragment";

    @SuppressWarnings("WeakerAccess")
    protected AppContext appContext;
    /**
     * Holds the book-structure request made by handleSearchPosition; onDestroy clears it so that a
     * late response does not reach a destroyed activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final String LOG_TAG = BibleActivity.class.getName();
    /**
     * Created only when onCreate starts a bible info load, and set back to null by
     * dismissProgressDialog once the dialog is actually dismissed.
     */
    private FullScreenDialogFragment mBibleInfoLoadingProgressDialog;
    /**
     * Set once a bookmark, a reading, a search result or a structure link has put its position on
     * the screen. The saved states that a late bible info load brings are older, so they are then
     * not applied.
     */
    private boolean mPositionRequested;

    /**
     * Passes the same reference as both exactReference and SCROLL_TO VERSE, so
     * handleSearchPosition builds the content position "ref__ref" from a reference "ref". The
     * return back flag puts the screen in search-result mode, where Back leaves the activity. The
     * slide direction compares quick-action ordinals: a caller whose ordinal is below the Bible's
     * enters from the right, while an equal or higher one, this screen included, enters from the
     * left.
     */
    public static void startMe(Context ctx, String reference) {
        Intent biblePageActivityIntent = new Intent(ctx, BibleActivity_.class);
        biblePageActivityIntent.putExtra("exactReference", reference);
        biblePageActivityIntent.putExtra("SCROLL_TO VERSE", reference);
        biblePageActivityIntent.putExtra("return back", true);

        ctx.startActivity(biblePageActivityIntent);
        if (ctx instanceof AbstractBaseActivity) {
            if (((AbstractBaseActivity) ctx).getQuickActionIdForCurrentActivity().ordinal() < QuickActionID.QUICK_ACTION_ID_BIBLE.ordinal()) {
                ((Activity) ctx).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left);
            } else {
                ((Activity) ctx).overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_right);
            }
        }
    }

    /**
     * The two strings are read by handleBookMarkIfExists on the next resume and applied as
     * navigation and content state. The slide is always from the left.
     */
    public static void startMe(Context context, String positionData, String navigationData) {
        Intent biblePageActivityIntent = new Intent(context, BibleActivity_.class);
        biblePageActivityIntent.putExtra("bookmark-position-data", positionData);
        biblePageActivityIntent.putExtra("bookmark-navigation-data", navigationData);
        biblePageActivityIntent.putExtra("return back", true);

        context.startActivity(biblePageActivityIntent);
        ((Activity) context).overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_right);
    }

    /**
     * Delegates through toString, so the result must parse with VerseRefParser; if parse returns
     * null, handleSearchPosition leaves the screen unchanged.
     */
    public static void startMe(Context context, AbstractVerseRef searchedVerse) {
        startMe(context, searchedVerse.toString());
    }

    /**
     * Moves the given page's caption view and bottom toolbar view into the activity's toolbar, so
     * it must be called with the fragment of the page currently shown.
     */
    private void updateToolbar(ToolbarHolderFragment toolbarHolderFragment) {
        setCaption(toolbarHolderFragment.getToolbarCaptionView());
        setBottomControl(toolbarHolderFragment.getBottomToolbarContentView());
    }

    /**
     * Switches the page without animation and keeps mActiveTab in step with the pager.
     */
    private void setNavigationPosition(boolean showNavigation) {
        if (showNavigation) {
            mActiveTab = NAVIGATION_FRAGMENT_POSITION;
            mViewPager.setCurrentItem(NAVIGATION_FRAGMENT_POSITION, false);
        } else {
            mActiveTab = CONTENT_FRAGMENT_POSITION;
            mViewPager.setCurrentItem(CONTENT_FRAGMENT_POSITION, false);
        }
        notifyDrawer();
    }

    /**
     * Only records the book. The title changes on the posted notifyDrawer run, through
     * getActionBarTitle.
     */
    @Override
    public void onBookSelected(String bookId) {
        selectedBookId = bookId;
        notifyDrawer();
    }

    /**
     * Reached from the navigation page. The content fragment is loaded with the scroll position
     * read before setReadingPosition records the new chapter, and then the pager shows the content
     * page. The book info is null while the bible info has not loaded yet.
     */
    @Override
    public void onChapterSelected(String bookId, int chapterIndex) {
        mContentFragment.setBookAndChapter(bookId, chapterIndex, mReadingPositionModel.getScrollPosition());
        setNavigationPosition(false);
        mReadingPositionModel.setReadingPosition(bookId, chapterIndex, mBibleInfo == null ? null : mBibleInfo.getBookById(bookId));
        mNavigationFragment.onChapterSelected(chapterIndex);
        notifyDrawer();
    }

    /**
     * The chapter change started in the content page, so the page stays as it is and the content
     * is not reloaded; only the model and the navigation fragment are brought in line.
     */
    @Override
    public void onChapterSelectedInContent(String bookId, int chapterIndex) {
        mReadingPositionModel.setReadingPosition(bookId, chapterIndex, mBibleInfo == null ? null : mBibleInfo.getBookById(bookId));
        mNavigationFragment.onChapterSelected(chapterIndex);
        notifyDrawer();
    }

    /**
     * The book name is used only when a book id is set, the bible info has loaded and the
     * navigation fragment has left its initial state; in any other case, and for an unknown id,
     * the fixed fallback caption is returned.
     */
    @Override
    protected String getActionBarTitle() {
        if (StringUtils.isNotEmpty(selectedBookId) && mBibleInfo != null && !mNavigationFragment.isInitialState()) {
            IBookInfo bookById = mBibleInfo.getBookById(selectedBookId);
            if (bookById != null) {
                return bookById.getBookName();
            }
        }
        return "Библия";
    }

    /**
     * Returns 0 only for the navigation page in its initial state. The navigation page below that
     * level gives 1, and the content page gives its index, 1.
     */
    @Override
    public int getDepthLevel() {
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == NAVIGATION_FRAGMENT_POSITION && !mNavigationFragment.isInitialState()) {
            currentItem = 1;
        }

        return currentItem;
    }

    @Override
    public void setDepthLevel(int depthLevel) {
        setDepthLevel(depthLevel, true);
    }

    /**
     * Ignores both arguments and only schedules a title and toolbar refresh.
     */
    @Override
    public void setDepthLevel(int depthLevel, boolean animate) {
        notifyDrawer();
    }

    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return QuickActionID.QUICK_ACTION_ID_BIBLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by the base class; in that case, the rest of the setup is skipped.
        if (abortExecution) {
            return;
        }
        // With swiping disabled, the page changes only through setCurrentItem calls in this class.
        mViewPager.setPagingEnabled(false);
        mAdapter = new FragmentsAdapter(getSupportFragmentManager());

        // The listener reads the fragment through mAdapter.getItem, which returns the stored
        // instance, so toolbar views come from the fragments this activity holds.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
                notifyDrawer();
                ToolbarHolderFragment fragment = (ToolbarHolderFragment) mAdapter.getItem(position);
                updateToolbar(fragment);
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);

        onNeedReinit();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the old fragments. Taking them back
        // keeps the adapter's slots and the listeners below on the instances the pager reattaches,
        // instead of on fresh ones.
        if (savedInstanceState != null) {
            mNavigationFragment = (BibleNavigationFragment) fragmentManager.getFragment(savedInstanceState, FRAGMENT_ID_NAVIGATION);
            mContentFragment = (BibleContentFragment) fragmentManager.getFragment(savedInstanceState, FRAGMENT_ID_CONTENT);
        }

        if (mNavigationFragment == null) {
            mNavigationFragment = new BibleNavigationFragment_.FragmentBuilder_().build();
        }
        if (mContentFragment == null) {
            mContentFragment = new BibleContentFragment_.FragmentBuilder_().build();
        }

        // Listeners are set on every onCreate, for restored fragments as well as new ones, because
        // a restored fragment is a new object without them.
        mContentFragment.setToolBarLayoutChangeListener(this);
        mNavigationFragment.setToolBarLayoutChangeListener(this);
        mNavigationFragment.setListener(this);
        mContentFragment.setListener(this);
        // Both slots must be filled before setAdapter, since the adapter always reports two pages.
        mAdapter.addTab(NAVIGATION_FRAGMENT_POSITION, mNavigationFragment);
        mAdapter.addTab(CONTENT_FRAGMENT_POSITION, mContentFragment);
        mViewPager.setAdapter(mAdapter);

        String navState;
        String contState;
        boolean navIsActive;
        // onSaveInstanceState skips an empty content state, so a missing one falls back to the
        // model. A missing page flag reads as false, which means the content page.
        if (savedInstanceState != null) {
            navState = savedInstanceState.getString(STATE_NAVIGATION_STATE);
            contState = savedInstanceState.getString(STATE_CONTENT_STATE);
            if (contState == null) {
                contState = mReadingPositionModel.createContentState();
            }
            navIsActive = savedInstanceState.getBoolean(STATE_NAVIGATION_IS_ACTIVE);
        } else {
            // A fresh start always opens the navigation page, with both states built from the
            // stored reading position.
            navIsActive = true;
            navState = mReadingPositionModel.createNavigationState();
            contState = mReadingPositionModel.createContentState();
        }

        mActiveTab = navIsActive ? NAVIGATION_FRAGMENT_POSITION : CONTENT_FRAGMENT_POSITION;
        // This switch is animated by default, unlike setNavigationPosition.
        mViewPager.setCurrentItem(mActiveTab);

        // BibleInfo_ is injected before onCreate, so a recreated screen is told apart by its saved
        // state: its fragments come back empty and take their states from the callback below.
        if (mBibleInfo == null || savedInstanceState != null) {
            // The dialog blocks the screen until the loader callback dismisses it.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            mBibleInfoLoadingProgressDialog = new FullScreenDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("textMessageId", R.string.bible_preload_message);
            mBibleInfoLoadingProgressDialog.setArguments(bundle);
            mBibleInfoLoadingProgressDialog.show(ft, "txn_tag");
            // contState may be assigned twice above, so it is not effectively final, and the
            // lambda captures these copies.
            final String navStateCopy = navState;
            final String contStateCopy = contState;
            Log.e(LOG_TAG, "Bible structure load REQUEST!!!");
            appContext.getBibleInfoLoader().load(bibleInfo -> {
                mBibleInfo = bibleInfo;
                Log.e(LOG_TAG, "Bible structure loaded!!!");
                mNavigationFragment.setBibleInfo(mBibleInfo);
                mContentFragment.setBibleInfo(mBibleInfo);

                // Posted, so the dismissal runs on a later main-looper turn, after this callback
                // has handed the bible info to both fragments.
                new Handler().post(this::dismissProgressDialog);

                mContentFragment.setBibleInfo(mBibleInfo);

                if (mPositionRequested) {
                    // A position requested meanwhile is newer than the saved states, which stay
                    // unused.
                } else if (mViewPager.getCurrentItem() == NAVIGATION_FRAGMENT_POSITION) {
                    if (!TextUtils.isEmpty(navStateCopy)) {
                        mNavigationFragment.setState(navStateCopy);
                    }
                } else {
                    if (!TextUtils.isEmpty(navStateCopy)) {
                        Log.d(LOG_TAG, "Setting navigation state: '" + navStateCopy + "'");
                        mNavigationFragment.setState(navStateCopy);

                        Log.d(LOG_TAG, "Setting content state: '" + contStateCopy + "'");
                        mContentFragment.setState(contStateCopy);
                    }
                }
                notifyDrawer();
            });
        }
    }

    /**
     * Dismisses only when the dialog is added, visible and the activity is not finishing.
     * Otherwise the reference is kept, so a later call from the loader callback or
     * onSaveInstanceState can try again.
     */
    protected synchronized void dismissProgressDialog() {
        if (mBibleInfoLoadingProgressDialog != null && mBibleInfoLoadingProgressDialog.isAdded() && mBibleInfoLoadingProgressDialog.isVisible() && !isFinishing()) {
            mBibleInfoLoadingProgressDialog.dismiss();
            mBibleInfoLoadingProgressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both conditional items start hidden; onPrepareOptionsMenu decides whether they are
        // visible for the current page.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.bible_menu, menu);
        toolBarMenu = menu;
        MenuItem item = menu.findItem(R.id.action_add_bookmark);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_book_selection_type);
        if (item != null) {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The bookmark icon is computed even while the item is hidden. The lookup bookmark carries an
     * empty navigation state, while the one stored by onOptionsItemSelected carries the real one.
     * The book-selection item shows only on the navigation page in its initial state, with its
     * look set by the fragment's mode listener.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e(LOG_TAG, "onPrepareOptionsMenu ");
        MenuItem item;
        if (menu != null) {
            item = menu.findItem(R.id.action_add_bookmark);

            if (item != null) {
                boolean isContent = mViewPager.getCurrentItem() == CONTENT_FRAGMENT_POSITION;
                item.setVisible(isContent);
                String currentPosition = mContentFragment.getState();
                Bookmark bookmark = new Bookmark(currentPosition, "", mContentFragment.getActivePageTitle());
                int iconResource = bookmarkManager.exist(bookmark) ? R.drawable.bookmark_active : R.drawable.bookmark;
                item.setIcon(iconResource);
            }

            item = menu.findItem(R.id.action_book_selection_type);
            if (item != null) {
                boolean isNavigation = mViewPager.getCurrentItem() == NAVIGATION_FRAGMENT_POSITION && mNavigationFragment.isInitialState();
                item.setVisible(isNavigation);
                if (isNavigation) {
                    BookSelectionModeSwitchListener modeSwitchListener = mNavigationFragment.getBookSelectionModeSwitchListener();
                    if (modeSwitchListener != null) {
                        modeSwitchListener.setupActualMode(item);
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Lets the navigation fragment's listener switch the book-selection mode and update
            // the item; the case then ends with true.
            case R.id.action_book_selection_type: {
                BookSelectionModeSwitchListener modeSwitchListener = mNavigationFragment.getBookSelectionModeSwitchListener();
                if (modeSwitchListener != null) {
                    modeSwitchListener.OnModeSwitch(item);
                }
            }
            return true;
            // Toggles a bookmark made of the content state, the navigation state and the page
            // title: an existing one is removed and a new one is added, with the icon and toast
            // matching the result. The change is then saved and the menu prepared again.
            case R.id.action_add_bookmark: {
                String currentPosition = mContentFragment.getState();
                String navigationPosition = mNavigationFragment.getState();
                Bookmark bookmark = new Bookmark(currentPosition, navigationPosition, mContentFragment.getActivePageTitle());

                String message;
                if (bookmarkManager.exist(bookmark)) {
                    bookmarkManager.remove(bookmark);
                    item.setIcon(R.drawable.bookmark);
                    message = BOOKMARK_REMOVE_MESSAGE;
                } else {
                    bookmarkManager.add(bookmark);
                    item.setIcon(R.drawable.bookmark_active);
                    message = BOOKMARK_ADD_MESSAGE;
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                saveBookmarksIntoAccount();
                prepareMenu();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected DataType getRelatedDataType() {
        return null;
    }

    @Override
    protected boolean isThisLastActivity() {
        return false;
    }

    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return ReadingsActivity.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        return FaqActivity.class;
    }

    @Override
    protected void onDestroy() {
        // clear disposes the pending structure request, so onStructureResponse cannot run after
        // destruction.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(String elementId) {
    }

    /**
     * Posted, so it runs after the current page change has settled. It refreshes the title, calls
     * the back-stack hook and loads the toolbar from the page shown at run time; each call posts
     * its own run.
     */
    protected void notifyDrawer() {
        new Handler().post(() -> {
            setTitle(getActionBarTitle());
            BibleActivity.this.onBackStackChanged();
            ToolbarHolderFragment toolbarHolderFragment = (ToolbarHolderFragment) mAdapter.getItem(mViewPager.getCurrentItem());
            BibleActivity.this.updateToolbar(toolbarHolderFragment);
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Back is handled in this order. It closes an open drawer first. In search-result mode it
     * leaves the activity at once. On the content page it steps back inside the content, and when
     * there is nothing left it saves the reading position and returns to navigation. On the
     * navigation page it steps back inside navigation, and leaves the activity only when there is
     * nothing left.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (!searchResultViewMode) {
            if (mActiveTab != NAVIGATION_FRAGMENT_POSITION) {
                if (!mContentFragment.goBack()) {
                    mContentFragment.updateReadingsPosition();
                    mActiveTab = NAVIGATION_FRAGMENT_POSITION;
                    mViewPager.setCurrentItem(NAVIGATION_FRAGMENT_POSITION, true);
                    setNavigationPosition(true);
                }
            } else {
                if (!mNavigationFragment.goBack()) {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
        notifyDrawer();
    }

    /**
     * Counterpart of onChapterSelected for books addressed by a structure path. The content
     * fragment gets the previously stored scroll position, and the navigation fragment, where the
     * selection came from, is not told.
     */
    @Override
    public void onFragmentPathSelected(String bookId, List<String> fragmentPath, IBookStructure path) {
        mContentFragment.setBookAndFragmentPath(bookId, fragmentPath, mReadingPositionModel.getScrollPosition());
        setNavigationPosition(false);
        mReadingPositionModel.setReadingPosition(bookId, fragmentPath, mBibleInfo == null ? null : mBibleInfo.getBookById(bookId), path);
        notifyDrawer();
    }

    /**
     * The selection came from the content page, so only the model and the navigation fragment are
     * updated, and the page stays.
     */
    @Override
    public void onFragmentPathSelectedInContent(String bookId, List<String> fragmentPath, IBookStructure path) {
        mReadingPositionModel.setReadingPosition(bookId, fragmentPath, mBibleInfo == null ? null : mBibleInfo.getBookById(bookId), path);
        mNavigationFragment.onFragmentSelected(fragmentPath, path);
        notifyDrawer();
    }

    /**
     * The pager adapter has two fixed slots filled by addTab. getCount always reports both, and
     * getItem returns the stored fragment as is, without building one.
     */
    public static class FragmentsAdapter extends FragmentPagerAdapter {
        TabInfo[] mTabs = new TabInfo[2];

        FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces whatever fragment the slot held and tells the pager that the data changed.
         */
        void addTab(int pos, Fragment fragment) {
            TabInfo tabInfo = new TabInfo(fragment);
            mTabs[pos] = tabInfo;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = mTabs[position];
            if (tabInfo.fragment == null) {
                Log.w(LOG_TAG, "Not found fragment for tab at position " + position + ", creating new one");
            }
            return tabInfo.fragment;
        }
    }

    public static class TabInfo {
        public Fragment fragment;

        TabInfo(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Only logs; the screen keeps whatever it showed before the request.
     */
    public void onStructureFailure(Throwable throwable) {
        Log.e(LOG_TAG, "Book structure has failed to load, can't proceed without it...");
    }

    /**
     * values come from splitting the navigation-position extra on spaces: values[0] is the book id
     * and values[1] the element path. For book gen with a full path 1, 2, 3, the content position
     * becomes "gen [1.2.3] 0". After the last element is dropped, the navigation state becomes
     * "gen 2 0 {1.2} 0", which points at the parent element.
     */
    protected void onStructureResponse(IBookStructure bookStructure, String[] values) {
        String bookId = values[0];
        String path = values[1];
        List<String> fragmentPath = bookStructure.getElementFullPath(path);
        String position = bookId + " [" + StringUtils.join(fragmentPath, ".") + "] 0";
        fragmentPath.remove(fragmentPath.size() - 1);
        setState(bookId + " 2 0 {" + StringUtils.join(fragmentPath, ".") + "} 0", position);
        showContent();
        notifyDrawer();
    }

    /**
     * Animated, and it does not refresh the toolbar; callers post notifyDrawer themselves.
     */
    protected void showContent() {
        mActiveTab = CONTENT_FRAGMENT_POSITION;
        mViewPager.setCurrentItem(CONTENT_FRAGMENT_POSITION);
    }

    /**
     * Raising mPositionRequested first stops a pending bible info callback from replacing this
     * position with older saved states.
     */
    protected void setState(String navPosition, String position) {
        mPositionRequested = true;
        mNavigationFragment.setState(navPosition);
        mContentFragment.setState(position);
    }

    /**
     * Handles two kinds of launch extras. A navigation position starts an asynchronous structure
     * request, done on an io thread with the result on the main thread. An exact reference is
     * applied at once. Each extra is removed after use, so the next onResume does not apply it
     * again.
     */
    protected void handleSearchPosition() {
        String navigationPosition = getIntent().getStringExtra(KEY_NAVIGATION_FRAGMENT_POSITION);
        String exactReference = getIntent().getStringExtra("exactReference");
        if (StringUtils.isNotEmpty(navigationPosition)) {
            searchResultViewMode = true;
            removeExtra(KEY_NAVIGATION_FRAGMENT_POSITION);
            final String[] values = StringUtils.split(navigationPosition, " ");
            // mBibleInfo is passed as it stands, which may be before the bible info load has
            // finished.
            compositeDisposable.add(appContext.getBookStructureProcessor(mBibleInfo).doRequest(values[0])
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            (IBookStructure bookStructure) -> onStructureResponse(bookStructure, values),
                            this::onStructureFailure
                    )
            );
        } else if (StringUtils.isNotEmpty(exactReference)) {
            String verse = getIntent().getStringExtra("SCROLL_TO VERSE");
            // Only the exact-reference path consumes the return back flag and enters search-result
            // mode, where Back leaves the activity.
            if (getIntent().hasExtra("return back")) {
                searchResultViewMode = true;
                removeExtra("return back");
            }
            removeExtra("exactReference");
            AbstractVerseRef searchedVerse = VerseRefParser.parse(exactReference);
            if (searchedVerse != null) {
                //!!! scroll to active position !!!
                String navPos = searchedVerse.getBookId() + " 2 " + BibleNavigationBookSelectionView.BookSelectionMode.TILE.ordinal() + " {}";
                // With a scroll target the position takes the form "reference__verse"; without one
                // it is the bare reference.
                String pos = StringUtils.isNotEmpty(verse) ? exactReference + "__" + verse : exactReference;
                setState(navPos, pos);
                showContent();
                notifyDrawer();
            }
        }
    }

    /**
     * Runs on every resume and new intent. Only a non-empty position extra triggers the jump, and
     * the navigation extra is applied even if it is null. A refresh is posted either way.
     */
    private void handleBookMarkIfExists() {
        String bookMarkData = getIntent().getStringExtra("bookmark-position-data");
        String bookMarkNavigationData = getIntent().getStringExtra("bookmark-navigation-data");
        if (StringUtils.isNotEmpty(bookMarkData)) {
            removeExtra("bookmark-position-data");
            removeExtra("bookmark-navigation-data");
            setState(bookMarkNavigationData, bookMarkData);
            showContent();
        }
        notifyDrawer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handlers below read the extras of getIntent().
        setIntent(intent);
        if (intent.hasExtra(KEY_NAVIGATION_FRAGMENT_POSITION)) {
            String position = intent.getStringExtra(KEY_NAVIGATION_FRAGMENT_POSITION);
            // Posted to a main-thread Handler, so the navigation page and its state are applied on
            // a later main-looper turn; the extra is removed beforehand, so handleSearchPosition
            // does not also treat it as a search result.
            new Handler().post(() -> {
                mPositionRequested = true;
                mViewPager.setCurrentItem(NAVIGATION_FRAGMENT_POSITION);
                mNavigationFragment.setState(position);
            });
            intent.removeExtra(KEY_NAVIGATION_FRAGMENT_POSITION);
        }
        handleBookMarkIfExists();
        handleSearchPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the reading position to the app settings each time the screen stops.
        mReadingPositionModel.saveToAppSettings();
    }

    @Override
    protected void localSearch() {
        super.localSearch();
        // The search actions here and below reach the content fragment only while the content page
        // is current; prepareToSearch forwards unconditionally.
        if (mViewPager.getCurrentItem() == CONTENT_FRAGMENT_POSITION) {
            mContentFragment.search();
        }
    }

    @Override
    protected void clearLocalSearch() {
        super.clearLocalSearch();
        if (mViewPager.getCurrentItem() == CONTENT_FRAGMENT_POSITION) {
            mContentFragment.clearSearch();
        }
    }

    @Override
    protected void prepareToSearch() {
        super.prepareToSearch();
        mContentFragment.prepareToSearch();
    }

    @Override
    protected void showPrevSearch() {
        super.showPrevSearch();
        if (mViewPager.getCurrentItem() == CONTENT_FRAGMENT_POSITION) {
            mContentFragment.showPrevSearch();
        }
    }

    @Override
    protected void showNextSearch() {
        super.showNextSearch();
        if (mViewPager.getCurrentItem() == CONTENT_FRAGMENT_POSITION) {
            mContentFragment.showNextSearch();
        }
    }

    @Override
    public void onTitleClicked() {
        // Scrolls the content to its top only while reading; a click on the navigation page does
        // nothing.
        if (mActiveTab == CONTENT_FRAGMENT_POSITION) {
            mContentFragment.scrollUp();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fragments are put into the bundle only while they have a fragment manager, since
        // putFragment needs an attached fragment. A detached navigation fragment saves an empty
        // state. An empty content state is left out, so onCreate falls back to the model. The
        // model also records whether the content page was active, and is saved before the bundle
        // is handed to the base class.
        onNeedReinit();
        dismissProgressDialog();
        if (mNavigationFragment.getFragmentManager() != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_ID_NAVIGATION, mNavigationFragment);
        }
        if (mContentFragment.getFragmentManager() != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_ID_CONTENT, mContentFragment);
        }
        String navState = mNavigationFragment.getFragmentManager() != null ? mNavigationFragment.getState() : "";

        outState.putString(STATE_NAVIGATION_STATE, navState);
        String contentState = mContentFragment.getFragmentManager() != null ? mContentFragment.getState() : "";
        if (contentState.length() > 0) {
            outState.putString(STATE_CONTENT_STATE, contentState);
        }
        outState.putBoolean(STATE_NAVIGATION_IS_ACTIVE, mActiveTab == NAVIGATION_FRAGMENT_POSITION);
        mReadingPositionModel.setIsReading(mActiveTab == CONTENT_FRAGMENT_POSITION);
        mReadingPositionModel.saveToAppSettings();
        super.onSaveInstanceState(outState);
    }

    /**
     * Launch extras are processed here rather than in onCreate, so that a first start and a
     * resumed screen go through the same handlers; the adapter refresh follows.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleBookMarkIfExists();
        handleSearchPosition();
        mAdapter.notifyDataSetChanged();
    }
}
