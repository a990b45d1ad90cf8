package ru.wm.biblecenter.ui;

import android.graphics.drawable.Drawable;

/**
 * Separator lines between the notes under a reading. Rows above the notes (the text header) are
 * skipped by overriding getFirstDividerPosition().
 */
public class NotesItemDecoration extends DividerItemDecoration {

    public NotesItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        super(divider, showFirstDivider, showLastDivider);
    }
}
