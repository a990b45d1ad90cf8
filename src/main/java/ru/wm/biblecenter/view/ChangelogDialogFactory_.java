/*
 * Gives one process-wide changelog dialog factory. It is created with the application context on
 * the first getInstance_ call. At creation it wires in the changelog provider and the Russian
 * time-formatting strategy, taken from their own singletons.
 */
package ru.wm.biblecenter.view;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.changelog.ChangelogInfoProvider_;
import ru.wm.biblecenter.language.RussianTimeParsingAndFormattingStrategy_;

public final class ChangelogDialogFactory_
    extends ChangelogDialogFactory
{

    private static ChangelogDialogFactory_ instance_;
    private Context context_;

    private ChangelogDialogFactory_(Context context) {
        this.context_ = context;
    }

    public static ChangelogDialogFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChangelogDialogFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once, right after construction, so both dependencies are in place before any caller
     * receives the instance.
     */
    private void init_() {
        this.mChangelogProvider = ChangelogInfoProvider_.getInstance_(this.context_);
        this.mTimeFormatter = RussianTimeParsingAndFormattingStrategy_.getInstance_(this.context_);
    }

}
