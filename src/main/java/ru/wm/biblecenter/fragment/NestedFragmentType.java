package ru.wm.biblecenter.fragment;

import androidx.fragment.app.Fragment;

/**
 * One page of a nested activity's pager: it makes the page's fragment and names it for the
 * FragmentManager, so the fragment can be saved and found again under that name.
 */
public interface NestedFragmentType {
    Fragment createNewFragment();

    String getNameForFragmentManager();
}
