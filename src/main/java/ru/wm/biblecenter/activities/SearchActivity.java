/*
 * Runs a remote search for the query delivered by an ACTION_SEARCH intent and shows the results in
 * a results-list fragment inside the pager inherited from the base nested activity. handleIntent
 * stores the query in the shared searchOptions and calls startSearch. startSearch shows a
 * full-screen preload dialog, calls dataProvider.search, and posts each reply to the current
 * SearchResultListFragment through handler. Later pages arrive through onLoadMore, which this
 * activity receives as the SearchLoadMoreListener of listenerProvider between onResume and onStop.
 * Find-in-page actions (previous, next, local search, clear) are forwarded to the current page
 * cast to SearchableContent. The callbacks that post through handler check it first, so replies
 * arriving after onDestroy are dropped.
 */
package ru.wm.biblecenter.activities;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.fragment.FullScreenDialogFragment;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.fragment.search.SearchLoadMoreListener;
import ru.wm.biblecenter.fragment.search.SearchResultListFragment;
import ru.wm.biblecenter.fragment.search.SearchResultListFragment_;
import ru.wm.biblecenter.model.books.BookGroups;
import ru.wm.biblecenter.model.search.SearchMode;
import ru.wm.biblecenter.view.ListenerProvider;

public class SearchActivity extends AbstractBaseNestedActivity implements SearchLoadMoreListener {
    private static final String LOG_TAG = SearchActivity.class.getName();

    /**
     * Constructed with the activity, so it posts to the thread that builds it, the UI thread.
     * onDestroy sets it to null, and callbacks treat null as a sign that the activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * True when restored from saved state, or once startSearch has handed a result or an empty
     * no-internet result to the fragment; read only through isInited.
     */
    private boolean inited;
    private String caption;
    protected ListenerProvider listenerProvider;
    /**
     * Non-null from showPreloadDialog until the posted step in hidePreloadDialog runs; doSearch
     * ignores new searches while it is set.
     */
    private FullScreenDialogFragment preloadDialog;
    /**
     * True once onSaveInstanceState runs, false again after onCreate and onResume; it makes
     * isInited false in between.
     */
    private boolean stopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A restored instance counts as already initialised, so collapsing the search view can go
        // back without waiting for a new search.
        inited = savedInstanceState != null;
        stopped = false;

        super.onCreate(savedInstanceState);

        // Deferred to a later pass of the message loop; mnuToggle is null-checked because it may
        // not exist yet.
        handler.post(() -> {
            if (mnuToggle != null) {
                mnuToggle.setDrawerIndicatorEnabled(false);
            }
        });

        // Uses whatever query the shared searchOptions already holds; handleIntent below may
        // replace it.
        caption = searchOptions.getQuery();
        setCaption(getActionBarTitle());
        searchViewQuery = searchOptions.getQuery();

        // This runs after the synchronous handleIntent call below, so it reapplies the caption
        // using the query the intent may just have set.
        handler.post(() -> {
            caption = searchOptions.getQuery();
            setCaption(getActionBarTitle());
        });

        handleIntent(getIntent());
    }

    /**
     * Left empty so the search view stays on screen on this activity.
     */
    @Override
    protected void hideSearchView() {
        //no-op
    }

    @Override
    protected void showPrevSearch() {
        super.showPrevSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showPrevSearch();
    }

    @Override
    protected void showNextSearch() {
        super.showNextSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showNextSearch();
    }

    @Override
    public void doSearch() {
        // An empty query does nothing. For example, a second submit while the first search's
        // preload dialog is still up is ignored.
        if (preloadDialog == null) {
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                searchStartup(searchView.getQuery().toString());
                searchView.clearFocus();
            }
        }
    }

    @Override
    protected void localSearch() {
        super.localSearch();

        // search() ends in showNextSearch, which shows the match with this index from 0.
        searchOptions.setCurrentItem(0);
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).search();
    }

    /**
     * Returning false keeps find-in-page enabled on the results.
     */
    @Override
    protected boolean isLocalSearchDisabled() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return caption;
    }

    /**
     * This activity takes part in no quick action and no previous/next activity navigation, so
     * these return null or false.
     */
    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        return null;
    }

    @Override
    protected boolean isThisLastActivity() {
        return false;
    }

    /**
     * Unregisters so load-more requests stop reaching a stopped activity; onResume registers it
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (listenerProvider != null) {
            listenerProvider.setSearchLoadMoreListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending posts. handler becomes null, which hidePreloadDialog and the search
        // callbacks check before posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * Marks the activity stopped before state is saved, so collapsing the search view after this
     * point does not call onBackPressed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        stopped = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Re-registers for load-more requests and copies the shared query back into searchViewQuery,
     * since it may have changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopped = false;

        if (listenerProvider != null) {
            listenerProvider.setSearchLoadMoreListener(this);
        }

        searchViewQuery = searchOptions.getQuery();

        showSearchControls();

    }

    /**
     * Requests page pageNo with the same searchOptions. Success passes the JSON to the current
     * fragment with false as the second argument, whereas startSearch passes true. Failure passes
     * null with true.
     */
    @Override
    public void onLoadMore(
            int pageNo, int offset) {

        if (dataProvider != null) {
            dataProvider.search(searchOptions, pageNo, new DataLoadProcessListener() {
                @Override
                public void onException(Exception ex) {
                    // The reply may arrive after onDestroy has cleared handler; nothing is posted
                    // then.
                    if (handler == null) {
                        return;
                    }
                    handler.post(() -> {
                        if (mAdapter != null && mViewPager != null) {
                            SearchResultListFragment fragmentItem = (SearchResultListFragment) mAdapter.getItem(mViewPager.getCurrentItem());
                            fragmentItem.updateData(null, true);
                        }

                        // An unknown host or a timeout opens the no-internet dialog. Any other
                        // exception shows a short toast.
                        if (ex instanceof UnknownHostException || ex instanceof SocketTimeoutException) {
                            showNoInternetView();
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.communication_exception, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onDataLoaded(Object data) {
                    if (handler == null) {
                        return;
                    }
                    handler.post(() -> {
                        // The cast assumes the data provider delivers a JSONObject for search
                        // results.
                        JSONObject dataObject = (JSONObject) data;
                        SearchResultListFragment fragmentItem = (SearchResultListFragment) mAdapter.getItem(mViewPager.getCurrentItem());
                        fragmentItem.updateData(dataObject, false);

                    });
                }

                @Override
                public void onDataLoadError(String errorMessage) {
                    if (handler == null) {
                        return;
                    }
                    handler.post(() -> {
                        SearchResultListFragment fragmentItem = (SearchResultListFragment) mAdapter.getItem(mViewPager.getCurrentItem());
                        fragmentItem.updateData(null, true);
                        Toast.makeText(SearchActivity.this, R.string.communication_exception, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }
    }

    @Override
    public void onTitleClicked() {
        //no-op
    }

    @Override
    protected void clearLocalSearch() {
        super.clearLocalSearch();

        // Skipped when the adapter is not yet set. Otherwise the clear is forwarded to the visible
        // page.
        if (mAdapter != null) {
            int currentItem = mViewPager.getCurrentItem();
            SearchableContent searchableContent = (SearchableContent) mAdapter.getItem(currentItem);
            searchableContent.clearSearch();
        }
    }

    @Override
    protected DataType getRelatedDataType() {
        return null;
    }

    /**
     * Sets preloadDialog at once, before the dialog is on screen, so doSearch is blocked from this
     * point. The message resource id is passed under the argument key "textMessageId".
     */
    protected void showPreloadDialog() {
        preloadDialog = new FullScreenDialogFragment();
        Bundle arguments = new Bundle();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        arguments.putInt("textMessageId", R.string.search_preload_message);
        preloadDialog.setArguments(arguments);
        preloadDialog.show(ft, "txn_tag");
    }

    /**
     * Called from data provider callbacks; the dismissal is posted through handler. A failure from
     * dismiss is logged and the field is still cleared, so doSearch is unblocked. Once handler is
     * null, nothing is posted and preloadDialog stays set.
     */
    protected void hidePreloadDialog() {
        if (handler != null) {
            handler.post(() -> {
                if (preloadDialog != null) {
                    try {
                        preloadDialog.dismiss();
                    } catch (Throwable e) {
                        Log.e(LOG_TAG, "", e);
                    }

                    preloadDialog = null;
                }
            });
        }
    }

    @Override
    protected void synchronizeSearchControlsVisibility() {
        updateSearchControlsState();
    }

    @Override
    protected void prepareToSearch() {
        super.prepareToSearch();
    }

    /**
     * Rebuilds the book-group tabs from BookGroups, with the map value as text and the key as tag,
     * adding them unselected.
     */
    @Override
    protected void updateBibleSearchSectionsState() {
        bibleSearchSections.removeAllTabs();
        for (Map.Entry<String, String> entry : BookGroups.getBookGroupsMap().entrySet()) {
            bibleSearchSections.addTab(bibleSearchSections.newTab().setText(entry.getValue()).setTag(entry.getKey()), false);
        }

        bibleSearchSections.post(() -> {
            // The old listener is removed before the matching tab is selected, so restoring the
            // selection does not fire doSearch. The new listener is attached only afterwards.
            bibleSearchSections.removeOnTabSelectedListener(bibleSearchSectionsListener);
            for (int tabIndex = 0; tabIndex < bibleSearchSections.getTabCount(); tabIndex++) {
                TabLayout.Tab tabAt = bibleSearchSections.getTabAt(tabIndex);
                // Selects the first tab whose tag equals the current subset; if none matches, no
                // tab is selected.
                if (tabAt != null && searchOptions.getSubset().equals(tabAt.getTag())) {
                    tabAt.select();
                    break;
                }
            }
            // Group tabs are shown only in TEXT search mode.
            int searchSectionsVisibility = (searchOptions.getSearchMode() == SearchMode.TEXT) ? View.VISIBLE : View.GONE;
            bibleSearchSections.setVisibility(searchSectionsVisibility);

            // Both selecting and reselecting a group store its key as the subset and rerun the
            // search.
            bibleSearchSectionsListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    searchOptions.setSubset((String) tab.getTag());
                    SearchActivity.this.doSearch();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // no-op
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    searchOptions.setSubset((String) tab.getTag());
                    SearchActivity.this.doSearch();
                }
            };
            bibleSearchSections.addOnTabSelectedListener(bibleSearchSectionsListener);
        });
    }

    /**
     * The tab tag is a SearchMode. Switching mode clears the subset and scrolls the group tabs
     * back to the start. It shows those tabs only for TEXT mode, then searches again, which does
     * nothing for an empty query or while the preload dialog is up.
     */
    @Override
    protected void selectSearchSection(TabLayout.Tab tab) {
        SearchMode searchMode = (SearchMode) tab.getTag();
        searchOptions.setSearchMode(searchMode);
        searchOptions.setSubset("");

        bibleSearchSections.scrollTo(0, 0);
        int searchSectionsVisibility = (SearchMode.TEXT == searchMode) ? View.VISIBLE : View.GONE;
        bibleSearchSections.setVisibility(searchSectionsVisibility);
        doSearch();
    }

    /**
     * Acts only on ACTION_SEARCH intents; a null or empty query leaves the caption and options
     * unchanged.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Clear the local intent to avoid search reentry
            intent.removeExtra(SearchManager.QUERY);

            if (StringUtils.isNotEmpty(query)) {
                caption = query;
                searchOptions.setQuery(query);
                setCaption(getActionBarTitle());
                startSearch();
            }
        }
    }

    /**
     * Fetches the first page with no page number. Nothing happens, and no dialog is shown, when
     * dataProvider is null.
     */
    private void startSearch() {
        if (dataProvider != null) {
            showPreloadDialog();
            dataProvider.search(searchOptions, new DataLoadProcessListener() {
                @Override
                public void onException(Exception ex) {
                    hidePreloadDialog();

                    // A network failure still gives the fragment a result: an object with an empty
                    // "results" array, passed with true. inited is also set, so the screen behaves
                    // as after a normal search.
                    if (ex instanceof UnknownHostException || ex instanceof SocketTimeoutException) {
                        if (handler == null) {
                            return;
                        }
                        handler.post(() -> {
                            showNoInternetView();
                            JSONObject dataObject = new JSONObject();
                            try {
                                dataObject.put("results", new JSONArray());
                            } catch (JSONException e) {
                                // If put fails, the exception is printed and the object is passed
                                // on without a results entry.
                                e.printStackTrace();
                            }
                            if (mAdapter != null && mViewPager != null) {
                                SearchResultListFragment fragmentItem = (SearchResultListFragment) mAdapter.getItem(mViewPager.getCurrentItem());
                                fragmentItem.updateData(dataObject, true);
                            }
                            inited = true;
                        });
                    } else {
                        // This branch does not use handler, so the toast is shown through a fresh
                        // main-looper handler even after onDestroy.
                        Log.e("onFailure", "unknown", ex);
                        new Handler(getMainLooper()).post(() -> Toast.makeText(SearchActivity.this, R.string.communication_exception, Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onDataLoaded(Object data) {
                    hidePreloadDialog();

                    if (handler != null) {
                        handler.post(() -> {
                            final JSONObject jsonObject = (JSONObject) data;
                            if (mAdapter != null && mViewPager != null) {
                                SearchResultListFragment fragmentItem = (SearchResultListFragment) mAdapter.getItem(mViewPager.getCurrentItem());
                                fragmentItem.updateData(jsonObject, true);
                            }
                            inited = true;
                        });
                    }
                }

                // Only the dialog is hidden. The fragment gets no data and inited is not changed.
                @Override
                public void onDataLoadError(String errorMessage) {
                    hidePreloadDialog();
                }
            });
        }
    }

    /**
     * True only after a first result has been shown (or state was restored) and before state is
     * saved again.
     */
    protected boolean isInited() {
        return inited && !stopped;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(LOG_TAG, "NEW INTENT");
        // setIntent comes first so getIntent, and the subclass's extra reading, see the new
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Inflates this screen's menu before calling the base. Then, if searchView is set, it keeps
     * the view expanded and without its magnifier icon. It also fills in the current query without
     * submitting it (false) and clears focus.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_result_menu, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        final boolean supportCreateOptionsMenu = super.onCreateOptionsMenu(menu);

        // Expand the search view and show the current query
        if(searchView != null) {
            searchView.setIconifiedByDefault(false);
            ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageDrawable(null);
            if(!searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.expandActionView();
            }
            searchView.setQuery(searchOptions.getQuery(), false);
            searchView.clearFocus();
        }

        return supportCreateOptionsMenu;
    }

    /**
     * Expanding prepares the search and hides every other action item. Before hiding, each item's
     * previous visibility is saved in its enabled flag.
     */
    @Override
    protected MenuItemCompat.OnActionExpandListener getActionExpandListener(final Menu menu) {
        return new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                prepareToSearch();

                // Hide the rest of the action items
                for(int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if(menuItem.getItemId() != R.id.action_search) {
                        menuItem.setEnabled(    menuItem.isVisible());
                        menuItem.setVisible(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false stops the action view from collapsing. Collapsing instead leaves
                // the screen through onBackPressed, and only while isInited holds.
                if (isInited()) {
                    onBackPressed();
                }
                return false;
            }
        };
    }

    /**
     * Its enum has a single constant, RESULTS_LIST.
     */
    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return SearchResultsFragmentType.class;
    }

    /**
     * Both the OK button and cancelling only close the dialog.
     */
    @Override
    public void showNoInternetView() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.lbl_no_internet));
        alertDialog.setMessage(getResources().getString(R.string.lbl_no_server_connection_explain3));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                (dialog, which) -> {
                });
        alertDialog.setOnCancelListener(dialog -> {
        });
        alertDialog.show();
    }

    /**
     * Maps the single nested page to the results-list fragment class.
     */
    private enum SearchResultsFragmentType implements NestedFragmentType {
        RESULTS_LIST(SearchResultListFragment_.class);

        private Class<? extends Fragment> mClass;

        SearchResultsFragmentType(Class<? extends Fragment> fragmentClass) {
            mClass = fragmentClass;
        }

        @Override
        public Fragment createNewFragment() {
            Fragment fragment;
            try {
                // Instantiated by reflection. Any failure falls back to a plain empty Fragment
                // instead of throwing.
                fragment = mClass.newInstance();
            } catch (Exception e) {
                fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public String getNameForFragmentManager() {
            // For example, RESULTS_LIST gives "SearchResultsFragment_RESULTS_LIST".
            return "SearchResultsFragment_" + name();
        }
    }

}
