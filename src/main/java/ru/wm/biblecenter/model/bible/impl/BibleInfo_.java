/*
 * Lazily creates a single BibleInfo_ tied to the application context, not the caller's context.
 * The view-change notifier is set to null while it is constructed and restored afterwards.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BibleInfo_
    extends BibleInfo
{

    private static BibleInfo_ instance_;
    private Context context_;

    private BibleInfo_(Context context) {
        context_ = context;
    }

    public static BibleInfo_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BibleInfo_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
