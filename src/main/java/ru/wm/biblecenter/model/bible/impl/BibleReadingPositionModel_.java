/*
 * Lazily creates a single BibleReadingPositionModel_ bound to the application context. It creates
 * the preferences object and only then calls init, so the stored position is loaded with prefs
 * already set. The view-change notifier is set to null during construction and restored
 * afterwards.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.BCPrefs_;

public final class BibleReadingPositionModel_
    extends BibleReadingPositionModel
{

    private static BibleReadingPositionModel_ instance_;
    private Context context_;

    private BibleReadingPositionModel_(Context context) {
        context_ = context;
    }

    public static BibleReadingPositionModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BibleReadingPositionModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new BCPrefs_(context_);
        init();
    }

}
