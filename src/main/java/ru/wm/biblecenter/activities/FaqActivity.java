/*
 * Shows FAQ content in a nested activity with three tabs: a list of sections, the entries of one
 * section, and a single entry. The tab set is given by the FaqFragmentType enum through
 * getNestedFragmentTypeClass. Selection callbacks from the shared listener provider fill the
 * section or entry tab and switch to it; they are registered in onCreate and onResume and cleared
 * in onStop. A search result arrives as a "navigationPosition" extra, which handleSearchPosition
 * resolves on resume or on a new intent. Local search, caption and text size all act on the tab
 * the view pager currently shows.
 */
package ru.wm.biblecenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.androidannotations.annotations.Bean;
import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.fragment.faq.BaseFaqFragment;
import ru.wm.biblecenter.fragment.faq.FaqItemViewFragment;
import ru.wm.biblecenter.fragment.faq.FaqItemViewFragment_;
import ru.wm.biblecenter.fragment.faq.FaqSectionViewFragment;
import ru.wm.biblecenter.fragment.faq.FaqSectionViewFragment_;
import ru.wm.biblecenter.fragment.faq.FaqSectionsListFragment_;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.model.faq.FaqSection;
import ru.wm.biblecenter.view.FaqListAdapter;
import ru.wm.biblecenter.view.FaqSectionListView;
import ru.wm.biblecenter.view.ListenerProvider;

public class FaqActivity extends AbstractBaseNestedActivity implements FaqSectionListView.OnItemSelectedListener, FaqListAdapter.OnItemSelectedListener {
    private final static String LOG_TAG = "ru.wm.biblecenter.activities.FaqActivity";

    @Bean
    FaqModel faqModel;

    /**
     * Each constant pairs a tab with the fragment class it creates. clearLocalSearch uses the enum
     * ordinals as pager positions, so the declaration order must match the order in which the tabs
     * are added.
     */
    private enum FaqFragmentType implements NestedFragmentType {
        SECTION_SELECTION (FaqSectionsListFragment_.class),
        SECTION(FaqSectionViewFragment_.class),
        ITEM (FaqItemViewFragment_.class);

        private Class<? extends Fragment> mClass;

        FaqFragmentType(Class<? extends Fragment> clas) {
            this.mClass = clas;
        }

        /**
         * Creates the fragment reflectively through its no-argument constructor; if that throws,
         * an empty Fragment is returned instead, so the result is never null.
         */
        public Fragment createNewFragment() {
            Fragment result;
            try {
               result = mClass.newInstance();
            } catch (Exception e) {
                result = new Fragment();
            }
            return result;
        }

        @Override
        public String getNameForFragmentManager() {
            // Builds the fragment manager tag from the constant's name; for example, ITEM gives
            // "FaqFragmentTab_ITEM".
            return "FaqFragmentTab_" + name();
        }
    }

    @Override
    protected void clearLocalSearch() {
        super.clearLocalSearch();
        // Clears the section tab's search by its ordinal position, then clears the visible tab's;
        // when the visible tab is the section tab, it is cleared twice.
        if (mAdapter != null) {
            ((SearchableContent) mAdapter.getItem(FaqFragmentType.SECTION.ordinal())).clearSearch();
            ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).clearSearch();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return DataType.FAQ.getTitle();
    }

    @Override
    protected Class<? extends  Enum> getNestedFragmentTypeClass() {
        return FaqFragmentType.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        return TopicsActivity.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return BibleActivity.class;
    }

    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return QuickActionID.QUICK_ACTION_ID_FAQ;
    }

    @Override
    protected DataType getRelatedDataType() {
        return DataType.FAQ;
    }

    /**
     * Opens the entry named by the "navigationPosition" extra, switching to the entry tab first; a
     * missing or empty extra does nothing.
     */
    protected void handleSearchPosition(Intent intent) {
        String faqAddress = intent.getStringExtra("navigationPosition");

        if (StringUtils.isNotEmpty(faqAddress)) {
            searchResultViewMode = true;
            removeExtra("navigationPosition");
            setActiveTab(FaqFragmentType.ITEM);
            // The result is unused: the call makes the adapter create and cache the entry fragment
            // if it has none yet, so the deferred code below finds it.
            mAdapter.getFragmentOfType(FaqFragmentType.ITEM);
            // address has the form "sectionId:entryId"
            new Handler().post(() -> {
                                // Runs on a later pass of the message loop, after the tab switch;
                                // for example, "7:42" splits into section id "7" and entry id
                                // "42".
                                String[] idArray = faqAddress.split(":");
                                FaqSection faqSection = faqModel.getSectionById(idArray[0]);

                                // Nothing is shown when the model does not know the section id.
                                if (faqSection != null) {
                                    ((FaqItemViewFragment) mAdapter.getFragmentOfType(FaqFragmentType.ITEM)).setFaqEntryById(idArray[1]);
                                    // The section tab is filled in a further post, after the entry
                                    // has been set.
                                    new Handler().post(() -> ((FaqSectionViewFragment) mAdapter.getFragmentOfType(FaqFragmentType.SECTION)).setSectionById(faqSection.id));
                                }
                            });
        }
    }

    @Override
    protected boolean isLocalSearchDisabled() {
        if (mAdapter != null) {
            // Local search is enabled only while the entry tab is visible, and stays disabled
            // until the adapter exists.
            return !(mAdapter.getItem(mViewPager.getCurrentItem()) instanceof FaqItemViewFragment);
        } else {
            return true;
        }
    }

    @Override
    protected boolean isThisLastActivity() {
        return false;
    }

    @Override
    protected void localSearch() {
        super.localSearch();
        // Search options are reset before each local search, so the visible tab searches with
        // default options.
        searchOptions.reset();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).search();
    }

    @Override
    public void notifyListAdapters() {
        // Only the visible tab's text size is updated; the null checks skip the call before the
        // adapter and pager exist.
        if ((mAdapter != null) && (mViewPager != null)) {
            ((BaseFaqFragment) mAdapter.getItem(mViewPager.getCurrentItem())).updateTextSize();
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Deferred so that the pager's current item reflects the finished back-stack change; a tab
        // that is not a BaseFaqFragment triggers a reinit instead of a caption update.
        new Handler().post(() -> {
            Fragment tab = mAdapter.getItem(mViewPager.getCurrentItem());

            if (tab instanceof BaseFaqFragment) {
                setCaption(((BaseFaqFragment) tab).getCaption());
            } else {
                onNeedReinit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, and mListenerProvider must already be assigned
        // by then.
        mListenerProvider.setFaqSectionSelectedListener(this);
        mListenerProvider.setFaqSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bible_menu, menu);
        toolBarMenu = menu;
        // Every item of the shared bible menu is hidden here; onPrepareOptionsMenu then shows only
        // the search action.
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFaqEntrySelected(String sectionId, String entryId) {
        // Entry selections are ignored while a search is active, so the visible tab does not
        // switch away in the middle of a search.
        if (isSearchNotActive()) {
            ((FaqItemViewFragment) mAdapter.getFragmentOfType(FaqFragmentType.ITEM)).setFaqEntryById(sectionId, entryId);
            setActiveTab(FaqFragmentType.ITEM);
        }
    }

    @Override
    public void onFaqSectionSelected(String id) {
        ((FaqSectionViewFragment) mAdapter.getFragmentOfType(FaqFragmentType.SECTION)).setSectionById(id);
        setActiveTab(FaqFragmentType.SECTION);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchPosition(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleSearchPosition(getIntent());
        // Listeners are registered again here because onStop clears them, and this runs on every
        // return to the foreground.
        if (mListenerProvider != null) {
            mListenerProvider.setFaqSectionSelectedListener(this);
            mListenerProvider.setFaqSelectedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListenerProvider != null) {
            // Setting them to null stops the shared provider from calling back into a stopped
            // activity.
            mListenerProvider.setFaqSectionSelectedListener(null);
            mListenerProvider.setFaqSelectedListener(null);
        }
    }

    @Override
    public void onTitleClicked() {
        Fragment tab = mAdapter.getItem(mViewPager.getCurrentItem());

        // Only the section and entry tabs scroll to the top; a title click on the sections list
        // tab does nothing.
        if (tab instanceof FaqSectionViewFragment) {
            ((FaqSectionViewFragment) tab).scrollUp();
        } else if (tab instanceof FaqItemViewFragment) {
            ((FaqItemViewFragment) tab).scrollUp();
        }
    }

    @Override
    protected void prepareToSearch() {
        super.prepareToSearch();
    }

    @Override
    protected void showNextSearch() {
        super.showNextSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showNextSearch();
    }

    @Override
    protected void showPrevSearch() {
        super.showPrevSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showPrevSearch();
    }
}
