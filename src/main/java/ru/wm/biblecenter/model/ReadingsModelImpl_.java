/*
 * Keeps one process-wide ReadingsModelImpl, created lazily on the first getInstance_ call, so
 * every caller shares the same readings.
 */
package ru.wm.biblecenter.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadingsModelImpl_
    extends ReadingsModelImpl
{

    private Context context_;
    private static ReadingsModelImpl_ instance_;

    private ReadingsModelImpl_(Context context) {
        context_ = context;
    }

    public static ReadingsModelImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is stored, with the view notifier set to null during
            // construction; later context arguments have no effect.
            instance_ = new ReadingsModelImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
