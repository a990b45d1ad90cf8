/*
 * Singleton subclass that supplies the manager's dependencies: the first getInstance_ call builds
 * it from the application context and init_ sets prefs and mBibleInfo. Later calls return that
 * instance and ignore their context.
 */
package ru.wm.biblecenter.model.bookmark;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;

public final class LocalBookmarkManager_
    extends LocalBookmarkManager
{

    private Context context_;

    private LocalBookmarkManager_(Context context) {
        context_ = context;
    }

    public static LocalBookmarkManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocalBookmarkManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new BCPrefs_(context_);
        mBibleInfo = BibleInfo_.getInstance_(context_);
    }

    private static LocalBookmarkManager_ instance_;

}
