/*
 * Keeps one process-wide RussianTimeParsingAndFormattingStrategy, created lazily on the first
 * getInstance_ call and returned unchanged after that.
 */
package ru.wm.biblecenter.language;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RussianTimeParsingAndFormattingStrategy_
    extends RussianTimeParsingAndFormattingStrategy
{

    private Context context_;
    private static RussianTimeParsingAndFormattingStrategy_ instance_;

    private RussianTimeParsingAndFormattingStrategy_(Context context) {
        context_ = context;
    }

    public static RussianTimeParsingAndFormattingStrategy_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is stored, and the notifier is set to null while the
            // object is built so construction registers nothing with a view notifier; on later
            // calls the context argument is ignored.
            instance_ = new RussianTimeParsingAndFormattingStrategy_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
