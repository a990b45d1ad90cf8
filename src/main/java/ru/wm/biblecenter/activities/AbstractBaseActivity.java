package ru.wm.biblecenter.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.MainApplication;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.adapter.MenuExpandableListAdapter;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.provider.Provider;
import ru.wm.biblecenter.backend.provider.ProviderImpl;
import ru.wm.biblecenter.common.LinkClickListener;
import ru.wm.biblecenter.common.ScreenshotUtil;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.listener.BookmarkCommandListener;
import ru.wm.biblecenter.model.MenuModel;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.ReadingsModel;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.account.AccountInfoHolder;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bookmark.Bookmark;
import ru.wm.biblecenter.model.bookmark.BookmarkManager;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.model.library.LibraryModel;
import ru.wm.biblecenter.model.search.SearchMode;
import ru.wm.biblecenter.model.topics.TopicsModel;
import ru.wm.biblecenter.ui.ToolBarLayoutChangeListener;
import ru.wm.biblecenter.view.ChangelogDialogFactory;
import ru.wm.biblecenter.view.DisabledViewPager;
import ru.wm.biblecenter.view.ListenerProvider;

/**
 * The shell of every screen but Initialization: the toolbar with its title and the caption and
 * bottom-control slots that fragments fill, the drawer with the quick actions and bookmarks, the
 * search bar, and the pager of the screen's pages. The `_` subclasses inject the fields below
 * before onCreate.
 */
public abstract class AbstractBaseActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener, ToolBarLayoutChangeListener, LinkClickListener,
        BookmarkCommandListener {

    private static final String LOG_TAG = AbstractBaseActivity.class.getName();

    /**
     * Default preferences key of the app version whose changelog was last shown.
     */
    private static final String CHANGELOG_VERSION = "changelog_version";

    private static final String BOOKMARKS_CAPTION = "Закладки";
    private static final String BIBLE_CAPTION = "Библия";
    private static final String ACCOUNT_CAPTION = "Личный кабинет";
    private static final String SEARCH_COUNTER_FORMAT = "%d из %d";

    protected BCPrefs_ prefs;
    protected BookmarkManager bookmarkManager;
    protected ListenerProvider mListViewsListenerProvider;
    protected AccountInfoHolder accountInfoHolder;
    protected SearchOptions searchOptions;
    protected ReadingsModel mReadingsModel;
    protected NotesModel mNotesModel;
    protected BooksModel mBooksModel;
    protected FaqModel mFaqModel;
    protected TopicsModel mTopicsModel;
    protected LibraryModel mLibraryModel;
    protected IBibleInfo mBibleInfo;
    protected ChangelogDialogFactory mChangelogDialogFactory;
    /**
     * Ordinal of the quick action this screen was opened from, or -1.
     */
    protected int departure;

    protected Provider dataProvider;
    /**
     * Set in onCreate when the process has no data loaded: the screen hands over to
     * Initialization and finishes, and subclasses skip their own set-up.
     */
    protected boolean abortExecution;
    /**
     * The screen was opened to show a search result or a reference: Back closes it.
     */
    protected boolean searchResultViewMode;

    protected DisabledViewPager mViewPager;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle mnuToggle;
    protected Toolbar toolBar;
    protected Menu toolBarMenu;
    protected TextView titleView;
    protected View viewToolBar;
    protected View viewSearchBar;
    protected View toolBarShadow;
    protected View searchBarShadow;
    protected View toolbarControlContainer;
    protected View searchControlsContainer;
    protected SearchView searchView;
    protected String searchViewQuery;
    protected TabLayout bibleSearchSections;
    protected TabLayout.OnTabSelectedListener bibleSearchSectionsListener;

    private ViewGroup mCaptionContainer;
    private TextView mSearchCounter;
    private View mSearchPrev;
    private View mSearchNext;
    private TabLayout mSearchModes;
    private final TabLayout.OnTabSelectedListener mSearchModesListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectSearchSection(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    private MenuItem mSearchMenuItem;
    private boolean mSearchActive;
    private MenuExpandableListAdapter mMenuAdapter;

    public abstract QuickActionID getQuickActionIdForCurrentActivity();

    protected abstract String getActionBarTitle();

    protected abstract DataType getRelatedDataType();

    public abstract void onTitleClicked();

    /**
     * True for the home screen, which stays under the sections opened from the drawer.
     */
    protected abstract boolean isThisLastActivity();

    protected abstract Class<? extends AbstractBaseActivity> getNextActivityType();

    protected abstract Class<? extends AbstractBaseActivity> getPrevActivityType();

    protected abstract Class<? extends Enum> getNestedFragmentTypeClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainApplication.isInited()) {
            // The process was started on this screen: the data is loaded first.
            abortExecution = true;
            startActivity(new Intent(this, Initialization_.class));
            finish();
            return;
        }
        setContentView(R.layout.base_activity);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolBar = findViewById(R.id.toolbar);
        viewToolBar = toolBar;
        titleView = findViewById(R.id.toolbar_title);
        mCaptionContainer = findViewById(R.id.toolbar_caption);
        toolbarControlContainer = findViewById(R.id.toolbar_control_container);
        searchControlsContainer = findViewById(R.id.search_controls_container);
        viewSearchBar = findViewById(R.id.search_bar);
        toolBarShadow = findViewById(R.id.toolbar_shadow);
        searchBarShadow = findViewById(R.id.search_bar_shadow);
        mSearchCounter = findViewById(R.id.search_counter);
        mSearchPrev = findViewById(R.id.search_prev);
        mSearchNext = findViewById(R.id.search_next);
        mSearchModes = findViewById(R.id.search_modes);
        bibleSearchSections = findViewById(R.id.bible_search_sections);
        mViewPager = findViewById(R.id.main_pager);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mnuToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close);
        // The arrow that deeper pages show in place of the drawer indicator: the toolbar has no
        // icon of its own for the toggle to fall back on.
        DrawerArrowDrawable upArrow = new DrawerArrowDrawable(toolBar.getContext());
        upArrow.setProgress(1f);
        mnuToggle.setHomeAsUpIndicator(upArrow);
        drawerLayout.addDrawerListener(mnuToggle);
        mnuToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        mnuToggle.syncState();
        titleView.setOnClickListener(v -> onTitleClicked());
        setTitle(getActionBarTitle());

        // The "n of m" row follows each step, also for pages that don't update it themselves.
        mSearchPrev.setOnClickListener(v -> {
            showPrevSearch();
            updateSearchResultsAndControls();
        });
        mSearchNext.setOnClickListener(v -> {
            showNextSearch();
            updateSearchResultsAndControls();
        });
        ExpandableListView drawerMenu = findViewById(R.id.drawer_menu);
        drawerMenu.setOnGroupClickListener(this::onDrawerGroupClick);
        drawerMenu.setOnChildClickListener(this::onDrawerChildClick);
        prepareMenu();
        drawerMenu.setAdapter(mMenuAdapter);

        dataProvider = new ProviderImpl(this, prefs, bookmarkManager, mBibleInfo);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        hideSearchControls();
        showChangelogIfUpdated();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!abortExecution) {
            // Bookmarks may have changed on another screen.
            prepareMenu();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows the changelog once after the app is updated; a fresh install only records its
     * version.
     */
    private void showChangelogIfUpdated() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        int shownVersion = Util.loadIntPrefVal(this, CHANGELOG_VERSION, 0);
        if (shownVersion < versionCode) {
            Util.storeIntPrefVal(this, CHANGELOG_VERSION, versionCode);
            if (shownVersion > 0) {
                mChangelogDialogFactory.createChangelogDialog(this);
            }
        }
    }

    /**
     * Opens the screen of a quick action with the slide of its direction. The account action
     * opens the profile when an account is logged in. Sections replace each other over the home
     * screen.
     */
    protected void openQuickAction(QuickActionID quickActionID) {
        QuickActionID current = getQuickActionIdForCurrentActivity();
        if (quickActionID == current) {
            return;
        }
        Class<?> activityClass = quickActionID.getActivityClass();
        if (quickActionID == QuickActionID.QUICK_ACTION_ID_LOGIN && accountInfoHolder.isLoggedIn()) {
            activityClass = AccountProfile_.class;
        }
        ScreenshotUtil.takeScreenshot(LOG_TAG, this);
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("departure", current == null ? -1 : current.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        if (current == null || current.ordinal() < quickActionID.ordinal()) {
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_left);
        } else {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_right);
        }
        if (!isThisLastActivity()) {
            finish();
        }
    }

    private boolean onDrawerGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        MenuModel.MenuItemModel item = (MenuModel.MenuItemModel) mMenuAdapter.getGroup(groupPosition);
        if (!item.getItems().isEmpty()) {
            // Groups with children expand and collapse.
            return false;
        }
        if (item.isClickable() && item.getQuickActionID() != null) {
            drawerLayout.closeDrawer(Gravity.START);
            openQuickAction(item.getQuickActionID());
        } else if (item.isClickable() && item.hasIntent()) {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(item.getIntent());
        }
        return true;
    }

    /**
     * A bookmark opens the Bible at its place.
     */
    private boolean onDrawerChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MenuModel.MenuItemModel child = (MenuModel.MenuItemModel) mMenuAdapter.getChild(groupPosition, childPosition);
        drawerLayout.closeDrawer(Gravity.START);
        BibleActivity.startMe(this, child.getIntent().getStringExtra("bookmark-position-data"),
                child.getIntent().getStringExtra("bookmark-navigation-data"));
        return true;
    }

    /**
     * Rebuilds the drawer: the quick actions (a section whose data could not be loaded is dimmed
     * and marked for update), the bookmarks and About.
     */
    protected void prepareMenu() {
        QuickActionID current = getQuickActionIdForCurrentActivity();
        MenuModel model = new MenuModel();
        model.getItems().add(new MenuModel.MenuItemModel(DataType.READINGS.getTitle(), -1,
                QuickActionID.QUICK_ACTION_ID_READINGS, current, isRefreshNeeded(DataType.READINGS)));
        model.getItems().add(new MenuModel.MenuItemModel(BIBLE_CAPTION, -1,
                QuickActionID.QUICK_ACTION_ID_BIBLE, current, false));
        model.getItems().add(new MenuModel.MenuItemModel(DataType.FAQ.getTitle(), -1,
                QuickActionID.QUICK_ACTION_ID_FAQ, current, isRefreshNeeded(DataType.FAQ)));
        model.getItems().add(new MenuModel.MenuItemModel(DataType.TOPICS.getTitle(), -1,
                QuickActionID.QUICK_ACTION_ID_TOPICS, current, isRefreshNeeded(DataType.TOPICS)));
        model.getItems().add(new MenuModel.MenuItemModel(DataType.LIBRARY.getTitle(), -1,
                QuickActionID.QUICK_ACTION_ID_LIBRARY, current, isRefreshNeeded(DataType.LIBRARY)));
        model.getItems().add(new MenuModel.MenuItemModel(ACCOUNT_CAPTION, R.drawable.account_lock,
                QuickActionID.QUICK_ACTION_ID_LOGIN, current, false));
        // A group without a caption draws as a separator line.
        model.getItems().add(new MenuModel.MenuItemModel());

        // The amber icon, as the white one of the toolbar would not show on the white drawer.
        MenuModel.MenuItemModel bookmarks = new MenuModel.MenuItemModel(BOOKMARKS_CAPTION, R.drawable.bookmark_active, (Intent) null);
        for (Bookmark bookmark : bookmarkManager.getBookmarks()) {
            Intent intent = new Intent(this, BibleActivity_.class);
            intent.putExtra("bookmark-position-data", bookmark.getContentPosition());
            intent.putExtra("bookmark-navigation-data", bookmark.getNavigationPosition());
            bookmarks.getItems().add(new MenuModel.MenuItemModel(bookmark.getCaption(), -1, intent));
        }
        model.addBookmarksContainer(bookmarks);
        model.getItems().add(new MenuModel.MenuSpacer());
        model.getItems().add(new MenuModel.MenuItemModel(getString(R.string.menu_about), -1, new Intent(this, About_.class)));

        if (mMenuAdapter == null) {
            mMenuAdapter = new MenuExpandableListAdapter(this, model, this);
        } else {
            mMenuAdapter.update(model);
        }
    }

    private boolean isRefreshNeeded(DataType dataType) {
        return dataProvider != null && dataProvider.isRefreshNeeded(dataType);
    }

    @Override
    public void onDeleteBookmark(Bookmark bookmark) {
        bookmarkManager.remove(bookmark);
        saveBookmarksIntoAccount();
        prepareMenu();
        invalidateOptionsMenu();
    }

    /**
     * Sends the bookmarks to the account when one is logged in.
     */
    protected void saveBookmarksIntoAccount() {
        AccountInfo accountInfo = accountInfoHolder.getAccountInfo();
        if (accountInfo != null && dataProvider != null) {
            accountInfo.getBookmarks().clear();
            accountInfo.getBookmarks().addAll(bookmarkManager.getBookmarks());
            dataProvider.saveAccount(accountInfo, null);
        }
    }

    protected void removeExtra(String key) {
        getIntent().removeExtra(key);
    }

    /**
     * A link with a verse reference opens the Bible there.
     */
    @Override
    public void onClick(String elementId) {
        BibleActivity.startMe(this, elementId);
    }

    public void showNoInternetView() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_no_internet)
                .setMessage(R.string.lbl_no_server_connection_common)
                .setNegativeButton(R.string.dlg_btn_ok, null)
                .show();
    }

    public int getDepthLevel() {
        return 0;
    }

    public void setDepthLevel(int depthLevel) {
        setDepthLevel(depthLevel, true);
    }

    public void setDepthLevel(int depthLevel, boolean animate) {
    }

    /**
     * The drawer indicator shows on a screen's first page; deeper pages show the Up arrow, which
     * steps back.
     */
    @Override
    public void onBackStackChanged() {
        if (mnuToggle != null) {
            mnuToggle.setDrawerIndicatorEnabled(getDepthLevel() == 0 && !searchResultViewMode);
            mnuToggle.syncState();
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (mSearchActive) {
            hideSearchView();
        } else if (!searchResultViewMode && getDepthLevel() > 0) {
            setDepthLevel(getDepthLevel() - 1);
        } else {
            super.onBackPressed();
        }
    }

    // Toolbar slots

    /**
     * Puts a fragment's view in place of the title; null brings the title back.
     */
    @Override
    public void setCaption(View view) {
        mCaptionContainer.removeAllViews();
        if (view != null) {
            detach(view);
            mCaptionContainer.addView(view);
        }
        titleView.setVisibility(view == null ? View.VISIBLE : View.GONE);
    }

    public void setCaption(String caption) {
        setCaption((View) null);
        titleView.setText(caption);
    }

    /**
     * Puts a fragment's control (e.g. its tabs) under the toolbar; null empties the slot.
     */
    @Override
    public void setBottomControl(View view) {
        ViewGroup container = (ViewGroup) toolbarControlContainer;
        container.removeAllViews();
        if (view != null) {
            detach(view);
            container.addView(view);
        }
    }

    /**
     * Back to the plain toolbar: the screen's title and no fragment controls.
     */
    @Override
    public void onNeedReinit() {
        setBottomControl(null);
        setCaption(getActionBarTitle());
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Search

    /**
     * Wires the menu's search item: its SearchView submits to doSearch, and expanding or
     * collapsing it shows or hides the search bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            searchView = (SearchView) mSearchMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    doSearch();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, getActionExpandListener(menu));
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected MenuItemCompat.OnActionExpandListener getActionExpandListener(final Menu menu) {
        return new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                prepareToSearch();
                showSearchControls();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                clearLocalSearch();
                hideSearchControls();
                invalidateOptionsMenu();
                return true;
            }
        };
    }

    protected void hideSearchView() {
        if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.collapseActionView();
        } else {
            hideSearchControls();
        }
    }

    public boolean isSearchNotActive() {
        return !mSearchActive;
    }

    protected boolean isLocalSearchDisabled() {
        return false;
    }

    protected void showSearchControls() {
        mSearchActive = true;
        toolbarControlContainer.setVisibility(View.GONE);
        toolBarShadow.setVisibility(View.GONE);
        searchControlsContainer.setVisibility(View.VISIBLE);
        searchBarShadow.setVisibility(View.VISIBLE);
        synchronizeSearchControlsVisibility();
    }

    protected void hideSearchControls() {
        mSearchActive = false;
        searchControlsContainer.setVisibility(View.GONE);
        searchBarShadow.setVisibility(View.GONE);
        toolbarControlContainer.setVisibility(View.VISIBLE);
        toolBarShadow.setVisibility(View.VISIBLE);
    }

    protected void synchronizeSearchControlsVisibility() {
        updateSearchControlsState();
    }

    /**
     * Before a search starts: counters from zero, and a mode this screen offers (the page search
     * where there is one, else the Bible text on the server).
     */
    protected void prepareToSearch() {
        searchOptions.restartCounters();
        SearchMode mode = searchOptions.getSearchMode();
        if (mode == SearchMode.NONE || (mode == SearchMode.LOCAL && isLocalSearchDisabled())) {
            searchOptions.setSearchMode(isLocalSearchDisabled() ? SearchMode.TEXT : SearchMode.LOCAL);
        }
    }

    /**
     * The mode tabs (the page itself where it can be searched, then the server's Bible text,
     * notes, FAQ and topics) with the current mode selected, then the rest of the bar.
     */
    void updateSearchControlsState() {
        mSearchModes.removeOnTabSelectedListener(mSearchModesListener);
        mSearchModes.removeAllTabs();
        SearchMode[] modes = {SearchMode.LOCAL, SearchMode.TEXT, SearchMode.NOTE, SearchMode.FAQ, SearchMode.TOPIC};
        int[] titles = {R.string.search_range_local, R.string.search_range_bible, R.string.search_range_notes,
                R.string.search_range_faq, R.string.search_range_topic};
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] != SearchMode.LOCAL || !isLocalSearchDisabled()) {
                mSearchModes.addTab(mSearchModes.newTab().setText(titles[i]).setTag(modes[i]),
                        modes[i] == searchOptions.getSearchMode());
            }
        }
        mSearchModes.addOnTabSelectedListener(mSearchModesListener);
        updateBibleSearchSectionsState();
        updateSearchResultsAndControls();
    }

    /**
     * The Bible's book groups are chosen on the search results screen only.
     */
    protected void updateBibleSearchSectionsState() {
        bibleSearchSections.setVisibility(View.GONE);
    }

    /**
     * A mode tab chosen: the search bar follows it, and a query already typed is searched again.
     */
    protected void selectSearchSection(TabLayout.Tab tab) {
        searchOptions.setSearchMode((SearchMode) tab.getTag());
        viewSearchBar.setVisibility(searchOptions.isInLocalSearchMode() ? View.VISIBLE : View.GONE);
        if (!searchOptions.isInLocalSearchMode()) {
            clearLocalSearch();
        }
        doSearch();
    }

    /**
     * Submits the typed query: searched in the page in the page mode, else on the server.
     */
    public void doSearch() {
        if (searchView == null || TextUtils.isEmpty(searchView.getQuery())) {
            return;
        }
        searchStartup(searchView.getQuery().toString());
        searchView.clearFocus();
    }

    /**
     * A server search: the results screen receives the query as a search intent. In the page mode
     * the query is found in place instead; pages that count at once leave the counter to this,
     * WebView pages update it again when their count arrives.
     */
    void searchStartup(String query) {
        searchOptions.setQuery(query);
        searchViewQuery = query;
        if (searchOptions.isInLocalSearchMode()) {
            localSearch();
            updateSearchResultsAndControls();
            return;
        }
        // The page's "n of m" row goes, as the server's results take its place.
        updateSearchResultsAndControls();
        Intent intent = new Intent(this, SearchActivity_.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        startActivity(intent);
    }

    protected void localSearch() {
        searchOptions.restartCounters();
    }

    protected void clearLocalSearch() {
        searchOptions.restartCounters();
        updateSearchResultsAndControls();
    }

    protected void showNextSearch() {
    }

    protected void showPrevSearch() {
    }

    /**
     * Shows "n of m" of the page search, with next and previous enabled when there are matches.
     * The row shows only for a search in the page.
     */
    public void updateSearchResultsAndControls() {
        if (mSearchCounter == null) {
            return;
        }
        viewSearchBar.setVisibility(searchOptions.isInLocalSearchMode() ? View.VISIBLE : View.GONE);
        int total = searchOptions.getTotalResultsCount();
        mSearchCounter.setText(String.format(SEARCH_COUNTER_FORMAT, searchOptions.getCurrentItem(), total));
        mSearchPrev.setEnabled(total > 0);
        mSearchNext.setEnabled(total > 0);
    }
}
