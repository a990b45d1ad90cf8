/*
 * Pairs a nested fragment type with the fragment made for it; the fragment stays null until
 * assigned.
 */
package ru.wm.biblecenter.activities;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.fragment.NestedFragmentType;

public class TabInfo {
    public Fragment fragment;
    public final NestedFragmentType type;

    TabInfo(NestedFragmentType type) {
        this.type = type;
    }
}
