/*
 * Runs the readings screen as a nested activity with two pages from ReadingsFragmentType: a
 * readings list and a view of one selected item. The activity registers itself as the
 * reading-selected listener in onCreate and onResume and clears it in onStop, so selections reach
 * it only while it is started. Selecting a reading switches to the item page, gives that page the
 * program and verse reference, then refreshes the toolbar through onBackStackChanged. Search
 * commands from the base class go to whichever adapter page is current, and that page must
 * implement SearchableContent.
 */
package ru.wm.biblecenter.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import java.util.Iterator;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.fragment.readings.ReadingsItemViewFragment;
import ru.wm.biblecenter.fragment.readings.ReadingsItemViewFragment_;
import ru.wm.biblecenter.fragment.readings.ReadingsItemsListFragment;
import ru.wm.biblecenter.fragment.readings.ReadingsItemsListFragment_;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.bible.IBibleEncrypter;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleInfoLoaderListener;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bible.impl.BibleEncrypter;
import ru.wm.biblecenter.view.ReadingItemListView;

@EActivity
public class ReadingsActivity extends AbstractBaseNestedActivity implements ReadingItemListView.OnItemSelectedListener {
    private static final String LOG_TAG = ReadingsActivity.class.getCanonicalName();

    @Bean
    protected AppContext appContext;

    @Override
    protected DataType getRelatedDataType() {
        return DataType.READINGS;
    }

    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return QuickActionID.QUICK_ACTION_ID_READINGS;
    }

    /**
     * Page types the base class gets through getNestedFragmentTypeClass; each constant stores the
     * fragment class it builds.
     */
    private enum ReadingsFragmentType implements NestedFragmentType {
        READINGS_SELECTION(ReadingsItemsListFragment_.class),
        ITEM(ReadingsItemViewFragment_.class);

        private Class<? extends Fragment> mClass;

        ReadingsFragmentType(Class<? extends Fragment> clazz) {
            mClass = clazz;
        }

        @Override
        public Fragment createNewFragment() {
            Fragment result = null;
            try {
                // Builds the fragment with its no-argument constructor; on any exception the trace
                // is printed and null is returned instead of throwing.
                result = mClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public String getNameForFragmentManager() {
            // Gives each page a distinct fragment manager name, for example
            // "ReadingsFragmentTab_ITEM".
            return "ReadingsFragmentTab_" + name();
        }
    }

    /**
     * Loads the raw Bible info and, inside the load callback, passes it to an encrypter built with
     * this context and two fixed names, so encryption runs only after loading completes.
     */
    private void checkBibleEncryption() {
        final IBibleEncrypter encrypter = new BibleEncrypter(this, "defaultBible", "encrypted");

        appContext.getRawBibleInfoLoader().load(new IBibleInfoLoaderListener() {
            @Override
            public void onBibleInfoLoaded(final IBibleInfo rawBibleInfo) {
                Log.e(LOG_TAG, "---------------- BibleInfo was loaded, containing " + rawBibleInfo.getBooksCount() + " books");

                Log.e(LOG_TAG, "  ---------------- starting encryption ");
                encrypter.encrypt(rawBibleInfo);
                Log.e(LOG_TAG, "  ---------------- ending encryption ");
            }
        });
    }

    /**
     * Loads the Bible info through the app context and iterates every book in the callback.
     */
    private void checkBibleInfoLoader() {
        appContext.getBibleInfoLoader().load(new IBibleInfoLoaderListener() {
            @Override
            public void onBibleInfoLoaded(final IBibleInfo rawBibleInfo) {
                IBookInfo bookInfo;

                for (Iterator<IBookInfo> it = rawBibleInfo.getBooksIterator(); it.hasNext(); ) {
                    bookInfo = it.next();
                }
            }
        });
    }

    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return ReadingsFragmentType.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        // Readings hands on to BibleActivity, has no previous activity (null) and reports itself
        // as the last activity.
        return BibleActivity.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return null;
    }

    @Override
    protected boolean isThisLastActivity() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered only when abortExecution is false after the base class setup.
        if (!abortExecution) {
            mListenerProvider.setReadingSelectedListener(this);
        }
        // A non-null bundle means the activity was recreated, so the caption and bottom control
        // are rebuilt for the restored page.
        if (savedInstanceState != null) {
            onBackStackChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // The shared bible menu is inflated, kept in toolBarMenu and fully hidden;
        // onPrepareOptionsMenu then shows only the search action.
        menuInflater.inflate(R.menu.bible_menu, menu);
        toolBarMenu = menu;
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onReadingItemSelected(final Program program, AbstractVerseRef verseRef) {
        // While a search is active, selections are ignored and the current page stays.
        if (isSearchNotActive()) {
            ReadingsFragmentType fragmentType = ReadingsFragmentType.ITEM;

            setActiveTab(fragmentType);
            // Fetched after setActiveTab so the adapter returns the ITEM page; the cast holds
            // because ITEM builds ReadingsItemViewFragment_.
            final ReadingsItemViewFragment readingsItemViewFragment = (ReadingsItemViewFragment) mAdapter.getFragmentOfType(fragmentType);
            readingsItemViewFragment.setReadingsItem(program, verseRef);
            // Refreshes the caption and bottom toolbar for the newly shown item.
            onBackStackChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a resume when the base class never created the provider.
        if (mListenerProvider != null) {
            mListenerProvider.setReadingSelectedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mListenerProvider != null) {
            // Cleared so a stopped activity gets no selection callbacks; onResume registers it
            // again.
            mListenerProvider.setReadingSelectedListener(null);
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Posting to a Handler on the current thread defers the check until the page switch has
        // been applied; the item page then supplies the caption and bottom control, and any other
        // page triggers onNeedReinit.
        Handler handler = new Handler();
        handler.post(() -> {
            // Either field may still be null when the posted task runs, so the task does nothing
            // then.
            if (mAdapter != null && mViewPager != null) {
                Fragment fragment = mAdapter.getItem(mViewPager.getCurrentItem());
                if (fragment instanceof ReadingsItemViewFragment) {
                    ReadingsItemViewFragment itemFragment = (ReadingsItemViewFragment) fragment;
                    setBottomControl(itemFragment.getBottomToolbarContentView());
                    setCaption(itemFragment.getToolbarCaptionView());
                } else {
                    onNeedReinit();
                }
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        return DataType.READINGS.getTitle();
    }

    @Override
    public void onTitleClicked() {
        // A title tap scrolls the current page to the top; page types other than the list and item
        // view are ignored.
        Fragment fragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof ReadingsItemsListFragment) {
            ((ReadingsItemsListFragment) fragment).scrollUp();
        } else if (fragment instanceof ReadingsItemViewFragment) {
            ((ReadingsItemViewFragment) fragment).scrollUp();
        }
    }

    @Override
    protected void prepareToSearch() {
        super.prepareToSearch();
    }

    @Override
    protected void localSearch() {
        // After the base handling, forwards the search to the current page, which must implement
        // SearchableContent for the cast.
        super.localSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).search();
    }

    @Override
    protected void clearLocalSearch() {
        super.clearLocalSearch();
        // Forwarding is skipped when the adapter is null; only the base clearing runs then.
        if (mAdapter != null) {
            ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).clearSearch();
        }
    }

    @Override
    protected void showNextSearch() {
        // Moves to the next match inside the current page after the base handling.
        super.showNextSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showNextSearch();
    }

    @Override
    protected void showPrevSearch() {
        // Moves to the previous match inside the current page after the base handling.
        super.showPrevSearch();
        ((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).showPrevSearch();
    }
}
