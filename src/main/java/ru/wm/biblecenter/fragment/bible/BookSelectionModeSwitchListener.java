/*
 * Callbacks given a menu item: one on a mode switch, one to set up the current mode.
 */
package ru.wm.biblecenter.fragment.bible;

import android.view.MenuItem;

public interface BookSelectionModeSwitchListener {
    void OnModeSwitch(MenuItem item);
    void setupActualMode(MenuItem item);
}
