/*
 * Backs a view pager with tabs keyed by NestedFragmentType and creates each tab's fragment only
 * when it is needed. addTab appends a TabInfo and records its position by type, so
 * getFragmentOfType can map a type to its page. getItem builds the fragment on first access when
 * none was supplied.
 */
package ru.wm.biblecenter.activities;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.wm.biblecenter.fragment.NestedFragmentType;

public class FragmentsAdapter extends FragmentPagerAdapter {
    private static final String LOG_TAG = FragmentsAdapter.class.getCanonicalName();

    public ArrayList<TabInfo> mTabs = new ArrayList<>();
    /**
     * Maps each type to its tab position; adding the same type twice points it at the newer tab,
     * while the older tab stays in mTabs.
     */
    private final Map<NestedFragmentType, Integer> mIndexByFragmentType = new HashMap<>();

    public FragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabInfo addTab(NestedFragmentType type) {
        TabInfo fragmentInfo = new TabInfo(type);

        // The position is recorded before the tab is appended, so it equals the new tab's index;
        // for example, the first tab gets 0.
        mIndexByFragmentType.put(type, mTabs.size());
        mTabs.add(fragmentInfo);
        notifyDataSetChanged();
        return fragmentInfo;
    }

    public TabInfo addTab(NestedFragmentType type, Fragment fragment) {
        TabInfo fragmentInfo = addTab(type);

        // The supplied fragment is attached after notifyDataSetChanged has already run inside
        // addTab.
        fragmentInfo.fragment = fragment;
        return fragmentInfo;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    public Fragment getFragmentOfType(NestedFragmentType fragmentType) {
        // The type must have been added first; otherwise the map returns null, and unboxing it
        // throws a NullPointerException.
        return getItem(mIndexByFragmentType.get(fragmentType));
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        TabInfo tabInfo = mTabs.get(i);

        // A missing fragment is created once and cached in the TabInfo, so later calls return the
        // same instance.
        if (tabInfo.fragment == null) {
            Log.w(LOG_TAG, "Not found fragment for tab of type " + tabInfo.type + ", creating new one");
            tabInfo.fragment = tabInfo.type.createNewFragment();
        }
        return tabInfo.fragment;
    }

    public TabInfo getTab(int i) {
        return mTabs.get(i);
    }
}
