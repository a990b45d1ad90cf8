package ru.wm.biblecenter.ui;

import android.view.View;

/**
 * The activity that owns the toolbar, as its fragments see it: they put their own caption and
 * bottom strip into it, or ask for the default toolbar back.
 */
public interface ToolBarLayoutChangeListener {
    void setCaption(View caption);

    void setBottomControl(View bottomControl);

    void onNeedReinit();
}
