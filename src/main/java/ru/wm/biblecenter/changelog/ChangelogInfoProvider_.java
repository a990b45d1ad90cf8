/*
 * Keeps one lazily created ChangelogInfoProvider instance per process, bound to the application
 * context rather than to the caller's context. While the instance is built and initialised, the
 * static OnViewChangedNotifier is replaced with null. The caller's notifier is put back
 * afterwards, so construction runs with no notifier set.
 */
package ru.wm.biblecenter.changelog;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangelogInfoProvider_ extends ru.wm.biblecenter.changelog.ChangelogInfoProvider {

    private Context context_;

    private static ChangelogInfoProvider_ instance_;

    private ChangelogInfoProvider_(Context context) {
        context_ = context;
    }

    public static ChangelogInfoProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChangelogInfoProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
