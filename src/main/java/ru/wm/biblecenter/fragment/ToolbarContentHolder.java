package ru.wm.biblecenter.fragment;

import android.view.View;

/**
 * A page that brings its own toolbar parts: the strip under the toolbar and the caption. Either
 * may be null when the page has none.
 */
public interface ToolbarContentHolder {
    View getBottomContentView();

    View getCaptionView();
}
