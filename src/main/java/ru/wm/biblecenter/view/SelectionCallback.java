package ru.wm.biblecenter.view;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Text selection mode of a selectable TextView that keeps the system's own items (copy, select
 * all) and leaves their handling to the TextView; it adds no items of its own.
 */
public class SelectionCallback implements ActionMode.Callback {

    public SelectionCallback(TextView textView, Context context) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
