/*
 * Gives one process-wide instance of the typeface factory, created on the first getInstance_ call
 * and returned unchanged afterwards. Creating the instance does not load the fonts, so
 * initiateFonts still has to be called on it.
 */
package ru.wm.biblecenter.view;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BibleCenterTypefaceFactory_
    extends BibleCenterTypefaceFactory
{

    private static BibleCenterTypefaceFactory_ instance_;
    private Context context_;

    private BibleCenterTypefaceFactory_(Context context) {
        this.context_ = context;
    }

    public static BibleCenterTypefaceFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built,
            // then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holds the application context rather than the caller's context, because the instance
            // lives in a static field.
            instance_ = new BibleCenterTypefaceFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
