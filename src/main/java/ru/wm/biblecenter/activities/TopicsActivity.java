/*
 * Runs a two-page screen for topics: a list of topics and the view of one selected topic, with
 * pages addressed by TopicsFragmentType ordinals. Search actions (run, next, previous, clear) go
 * to whichever page the pager currently shows, cast to SearchableContent. A topic can be opened
 * from the list listener or from a "navigationPosition" intent extra; either way the ITEM page is
 * activated, the load is posted to the main thread, and notifyDrawer later refreshes the title
 * through onBackStackChanged. The title text and its size depend on which page is current.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.fragment.topics.TopicsItemViewFragment;
import ru.wm.biblecenter.fragment.topics.TopicsItemViewFragment_;
import ru.wm.biblecenter.fragment.topics.TopicsItemsListFragment;
import ru.wm.biblecenter.fragment.topics.TopicsItemsListFragment_;
import ru.wm.biblecenter.view.TopicsListAdapter;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

@SuppressLint("Registered")
public class TopicsActivity extends AbstractBaseNestedActivity implements TopicsListAdapter.OnItemSelectedListener {

	private static final String LOG_TAG = "ru.wm.biblecenter.activities.TopicsActivity";

	/**
	 * Declaration order matters: this class treats each ordinal as the pager position, so
	 * TOPICS_SELECTION is page 0 and ITEM is page 1.
	 */
	private enum TopicsFragmentType implements NestedFragmentType {
		TOPICS_SELECTION(TopicsItemsListFragment_.class),
		ITEM(TopicsItemViewFragment_.class);

		private Class<? extends Fragment> mClass;

		TopicsFragmentType(Class<? extends Fragment> cls) {
			this.mClass = cls;
		}

		/**
		 * If reflective creation fails, a blank Fragment is returned instead of the error being
		 * passed on.
		 */
		@Override
		public Fragment createNewFragment() {
			Fragment f;
			try {
				f = mClass.newInstance();
			} catch (Exception ex) {
				f = new Fragment();
			}
			return f;
		}

		/**
		 * For example, ITEM yields "TopicsFragmentTab_ITEM".
		 */
		@Override
		public String getNameForFragmentManager() {
			return "TopicsFragmentTab_" + name();
		}
	}

	@Override
	protected void clearLocalSearch() {
		super.clearLocalSearch();
		// Without an adapter there is no page to clear, so only the base search state is reset.
		if (mAdapter != null)
			((SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem())).clearSearch();
	}

	@Override
	protected String getActionBarTitle() {
		String title;
		// On the topic page the caption comes from the ITEM fragment and the title is larger;
		// otherwise the general topics title is used. Sizes are read as pixel dimensions and
		// applied in COMPLEX_UNIT_PX, so no second scaling happens.
		if (TopicsFragmentType.ITEM.ordinal() == mViewPager.getCurrentItem()) {
			TopicsItemViewFragment currentFragment = (TopicsItemViewFragment) mAdapter.getItem(TopicsFragmentType.ITEM.ordinal());

			titleView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp20));
			title = currentFragment.getCaption();
		} else {
			titleView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp16));
			title = DataType.TOPICS.getTitle();
		}
		return title;
	}

	@Override
	protected Class<? extends Enum> getNestedFragmentTypeClass() {
		return TopicsFragmentType.class;
	}

	@Override
	protected Class<? extends AbstractBaseActivity> getNextActivityType() {
		return LibraryActivity.class;
	}

	@Override
	protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
		return FaqActivity.class;
	}

	@Override
	public QuickActionID getQuickActionIdForCurrentActivity() {
		return QuickActionID.QUICK_ACTION_ID_TOPICS;
	}

	@Override
	protected DataType getRelatedDataType() {
		return DataType.TOPICS;
	}

	protected void handleSearchPosition(final Intent intent) {
		// Posting defers the work until the current lifecycle callback has finished.
		new Handler().post(() -> {
			String objectId = intent.getStringExtra("navigationPosition");
			if (StringUtils.isNotEmpty(objectId)) {
				searchResultViewMode = true;
				// The extra is removed before selecting, because onCreate and onResume both pass
				// getIntent() here.
				removeExtra("navigationPosition");
				onTopicEntrySelected(objectId);
				notifyDrawer();
			}
		});
	}

	@Override
	protected boolean isThisLastActivity() {
		return false;
	}

	@Override
	protected void localSearch() {
		super.localSearch();

		// Let's select search instead of navigation
		searchOptions.setCurrentItem(1);

		// Search runs in the page now visible, whether list or topic.
		int i = mViewPager.getCurrentItem();
		((SearchableContent) mAdapter.getItem(i)).search();
	}

	@Override
	protected void notifyDrawer() {
		// Posting lets pending fragment and pager changes finish before the title is rebuilt.
		new Handler().post(this::onBackStackChanged);
	}

	@Override
	public void notifyListAdapters() {
		if (mAdapter != null && mViewPager != null) {
			Fragment currentItem = mAdapter.getItem(mViewPager.getCurrentItem());
			// Only the list page reacts to a text-size change here.
			if (currentItem instanceof TopicsItemsListFragment) {
				((TopicsItemsListFragment) currentItem).updateTextSize();
			}
		}
	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		setTitle(getActionBarTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleSearchPosition(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bible_menu, menu);
		toolBarMenu = menu;

		// Every inflated item is hidden; onPrepareOptionsMenu then shows only the search action.
		for (int i = 0, n = toolBarMenu.size(); i < n; i++) {
			final MenuItem menuItem = toolBarMenu.getItem(i);
			menuItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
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
		notifyDrawer();
		handleSearchPosition(getIntent());
		// Registration in onResume and removal in onStop mean topic selections from the provider
		// reach this activity only while it is started.
		if (mListenerProvider != null)
			mListenerProvider.setTopicSelectedListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mListenerProvider != null)
			mListenerProvider.setTopicSelectedListener(null);
	}

	@Override
	public void onTitleClicked() {
		final Fragment currentFragment = mAdapter.getItem(mViewPager.getCurrentItem());
		// Any page that is not the topic view is assumed to be the list fragment.
		if (currentFragment instanceof TopicsItemViewFragment)
			((TopicsItemViewFragment) currentFragment).scrollUp();
		else
			((TopicsItemsListFragment) currentFragment).scrollUp();
	}

	@Override
	public void onTopicEntrySelected(final String objectId) {
		// The tab switches first; if no ITEM fragment is found the selection is dropped, otherwise
		// the topic is loaded in a later message, after the switch.
		setActiveTab(TopicsFragmentType.ITEM);
		final TopicsItemViewFragment fragment = (TopicsItemViewFragment) mAdapter.getFragmentOfType(TopicsFragmentType.ITEM);
		if (fragment != null)
			new Handler().post(() -> {
				fragment.setTopicById(objectId);
				notifyDrawer();
			});
	}

	@Override
	protected void prepareToSearch() {
		super.prepareToSearch();
	}

	@Override
	protected void showNextSearch() {
		super.showNextSearch();

		// Moves to the next match within the current page only.
		int i = mViewPager.getCurrentItem();
		((SearchableContent) mAdapter.getItem(i)).showNextSearch();
	}

	@Override
	protected void showPrevSearch() {
		super.showPrevSearch();

		int i = mViewPager.getCurrentItem();
		((SearchableContent) mAdapter.getItem(i)).showPrevSearch();
	}

}
