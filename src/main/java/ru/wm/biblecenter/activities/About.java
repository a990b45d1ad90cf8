/*
 * Builds the About screen as a single-page nested activity. It fills in the hooks of
 * AbstractBaseNestedActivity, and its only nested page type creates an AboutFragment. The screen
 * has no related data type, no quick action and no neighbouring activities.
 */
package ru.wm.biblecenter.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.about.AboutFragment;

public class About extends AbstractBaseNestedActivity {

  private final static String LOG_TAG = About.class.getName();

  @Override
  protected Class<? extends Enum> getNestedFragmentTypeClass() {
    // The base activity lists this enum's constants to build its pager, so the About screen has
    // exactly one page, MAIN.
    return AboutFragmentType.class;
  }

  @Override
  protected String getActionBarTitle() {
    return getResources().getString(R.string.menu_about);
  }

  @Override
  protected DataType getRelatedDataType() {
    // The hooks that return null give this screen no data type, no quick action and no previous or
    // next activity.
    return null;
  }

  @Override
  public void onTitleClicked() {
  }

  @Override
  public QuickActionID getQuickActionIdForCurrentActivity() {
    return null;
  }

  @Override
  protected boolean isThisLastActivity() {
    return false;
  }

  @Override
  protected Class<? extends AbstractBaseActivity> getNextActivityType() {
    return null;
  }

  @Override
  protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
    return null;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private enum AboutFragmentType implements NestedFragmentType {
    MAIN(AboutFragment.class);

    private Class<? extends Fragment> mClass;

    AboutFragmentType(Class<? extends Fragment> fragmentClass) {
      mClass = fragmentClass;
    }

    /**
     * If creating the fragment by reflection fails, a plain empty Fragment is returned instead of
     * an exception, so the adapter still gets a page.
     */
    public Fragment createNewFragment() {
      try {
        return mClass.newInstance();
      } catch (Exception e) {
        return new Fragment();
      }
    }

    /**
     * This is the key under which the base activity saves and restores this page's fragment. For
     * MAIN it is "AboutFragmentTab_MAIN".
     */
    public String getNameForFragmentManager() {
      return "AboutFragmentTab_" + name();
    }

  }

}
