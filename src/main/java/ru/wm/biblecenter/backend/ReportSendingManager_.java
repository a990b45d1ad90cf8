/*
 * Keeps one shared ReportSendingManager bound to the application context and fills in the base
 * class's appContext and context fields when it is first created.
 */
package ru.wm.biblecenter.backend;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.AppContext_;

public final class ReportSendingManager_ extends ReportSendingManager {


    private static ReportSendingManager_ instance_;

    private Context context_;

    private ReportSendingManager_(Context context) {
        context_ = context;
    }

    public static ReportSendingManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current OnViewChangedNotifier is replaced with null while the instance is built
            // and restored afterwards, so construction does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used, so the long-lived singleton does not hold on to the
            // caller's context.
            instance_ = new ReportSendingManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        appContext = AppContext_.getInstance_(context_);
        context = context_;
    }
}
