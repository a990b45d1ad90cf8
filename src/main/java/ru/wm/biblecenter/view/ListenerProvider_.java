/*
 * Makes ListenerProvider a process-wide single instance, built lazily from the application context
 * so every caller shares the same listener slots.
 */
package ru.wm.biblecenter.view;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListenerProvider_
    extends ListenerProvider
{

    /**
     * Holds the single shared instance once the first getInstance_ call has built it.
     */
    private static ListenerProvider_ instance_;
    private Context context_;

    private ListenerProvider_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context
     * argument.
     */
    public static ListenerProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps the current OnViewChangedNotifier out for null while the instance is built,
            // then puts the previous one back, so constructing it is not tied to whatever view is
            // being set up at the time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no reference to a short-lived activity.
            instance_ = new ListenerProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
