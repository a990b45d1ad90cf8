/*
 * Base for activities whose screens are pages of a view pager, one page for each constant of the
 * NestedFragmentType enum that the subclass names. onCreate fills FragmentsAdapter from those
 * constants in declaration order, either as new tabs or reusing fragments that onSaveInstanceState
 * stored under each type's name. It also records each type's page index. The depth level is the
 * pager's current page, and swiping is turned off, so pages change only through setDepthLevel or
 * setActiveTab. Each change posts a drawer and text-size refresh.
 */
package ru.wm.biblecenter.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.view.ListenerProvider;

/**
 * Base class for activities that works with fragments
 */
public abstract class AbstractBaseNestedActivity extends ZoomableBaseActivity {

  private static final String LOG_TAG = AbstractBaseNestedActivity.class.getName();

  /**
   * Assigned before onCreate by subclass initialisation, as About_.init_ does.
   */
  ListenerProvider mListenerProvider;

  protected FragmentsAdapter mAdapter;

  /**
   * Maps each type to its pager position. The position equals the constant's order in the enum.
   */
  protected final Map<NestedFragmentType, Integer> mIndexByType = new HashMap<NestedFragmentType, Integer>();

  @Override
  protected abstract Class<? extends Enum> getNestedFragmentTypeClass();

  @Override
  protected abstract String getActionBarTitle();

  @Override
  protected abstract boolean isThisLastActivity();

  @Override
  public int getDepthLevel() {
    // Until onCreate has set up the pager, depth 0 is reported.
    if (mViewPager == null) {
      return 0;
    }
    return mViewPager.getCurrentItem();
  }

  protected void notifyDrawer(){
    // The Handler uses the calling thread's looper. Posting delays the refresh until the current
    // work, such as a page switch, has finished.
    Handler handler = new Handler();
    handler.post(() -> {
      onBackStackChanged();
      // Text size is applied again from the window's root view, so it reaches whichever page is
      // now showing.
      View vi = findViewById(android.R.id.content).getRootView();
      updateTextSize(vi);
    });
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the inherited onCreate set abortExecution, no adapter is built and mAdapter stays null.
    // onSaveInstanceState checks for that.
    if (abortExecution) {
      return;
    }

    // Users cannot swipe between pages. Only setDepthLevel changes them.
    mViewPager.setPagingEnabled(false);

    final FragmentManager fragmentManager = getSupportFragmentManager();
    mAdapter = new FragmentsAdapter(fragmentManager);

    final Class<? extends Enum> fragmentTypesClass = getNestedFragmentTypeClass();
    if (savedInstanceState == null) {
      int index = 0;
      for (final Object enumConstant : fragmentTypesClass.getEnumConstants()) {
        final NestedFragmentType fragmentType = (NestedFragmentType) enumConstant;
        mAdapter.addTab(fragmentType);
        mIndexByType.put(fragmentType, index);
        ++index;
      }
    } else {
      // Restore the fragments saved in onSaveInstanceState
      int index = 0;
      for (final Object enumConstant : fragmentTypesClass.getEnumConstants()) {
        final NestedFragmentType fragmentType = (NestedFragmentType) enumConstant;
        // Looks up the fragment the FragmentManager kept under the same key that
        // onSaveInstanceState used with putFragment.
        final Fragment fragment = fragmentManager.getFragment(savedInstanceState,
            fragmentType.getNameForFragmentManager());
        mAdapter.addTab(fragmentType, fragment);
        mIndexByType.put(fragmentType, index);
        ++index;
      }
    }
    mViewPager.setAdapter(mAdapter);

    notifyDrawer();

  }

  @Override
  public void setDepthLevel(final int level) {
    setDepthLevel(level, true);
  }

  @Override
  public void setDepthLevel(final int level, boolean animate) {
    int depthLevel = getDepthLevel();
    // Moves only when the level differs, so a call with the current page posts no refresh here.
    if (depthLevel != level) {
      mViewPager.setCurrentItem(level, animate); // change view type
      notifyDrawer();
    }
  }

  /**
   * For a type missing from mIndexByType the page stays the same, but a refresh is still posted.
   * When a known type changes the page, two refreshes are posted, one of them from setDepthLevel.
   */
  public void setActiveTab(final NestedFragmentType tabType) {
    final Integer tabIndex = mIndexByType.get(tabType);
    if (tabIndex != null) {
      setDepthLevel(tabIndex);
    }
    notifyDrawer();
  }

  public void onSaveAccount(DataLoadProcessListener dataLoadProcessListener) {
    // Without a dataProvider the save is skipped and the listener is never called.
    if (dataProvider != null) {
      dataProvider.saveAccount(accountInfoHolder.getAccountInfo(), dataLoadProcessListener);
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    if (mAdapter != null) {
      final int numElements = mAdapter.getCount();
      for (int i = 0; i < numElements; ++i) {
        final TabInfo tabInfo = mAdapter.getTab(i);
        // Tabs whose fragment was never created are not saved. On restore, getFragment then finds
        // nothing under that key.
        if (tabInfo.fragment != null) {
          try {
            getSupportFragmentManager().putFragment(outState, tabInfo.type.getNameForFragmentManager(), tabInfo.fragment);
          } catch (Exception ex) {
            Log.e(LOG_TAG, "Error: " + ex);
          }
        }
      }
    }
    super.onSaveInstanceState(outState);
  }

}
