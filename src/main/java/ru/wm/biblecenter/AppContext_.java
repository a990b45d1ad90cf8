/*
 * Keeps one AppContext per process and hands its base class the application context. getInstance_
 * builds it on the first call, and init_ copies the stored context into the inherited field before
 * any service getter runs.
 */
package ru.wm.biblecenter;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppContext_ extends AppContext {

    /**
     * Built on the first call. Later calls return it and ignore their context argument.
     */
    private static AppContext_ instance_;

    private Context context_;

    private AppContext_(Context context) {
        context_ = context;
    }

    public static AppContext_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built and
            // initialised, then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppContext_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }
}
