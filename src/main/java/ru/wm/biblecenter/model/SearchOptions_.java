/*
 * Keeps one shared SearchOptions object, built on the first request from the application context.
 * It then loads the two highlight colours that highlightTextView uses for ordinary matches and for
 * the active match.
 */
package ru.wm.biblecenter.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.R;

public final class SearchOptions_ extends SearchOptions {

    private static SearchOptions_ instance_;
    private Context context_;

    private SearchOptions_(Context context) {
        context_ = context;
    }

    public static SearchOptions_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the object is built and put back
            // afterwards, so the construction is not reported to it.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SearchOptions_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        clSearchRes = ContextCompat.getColor(context_, R.color.clSearchRes);
        clSearchResActive = ContextCompat.getColor(context_, R.color.clSearchResActive);
    }

}
