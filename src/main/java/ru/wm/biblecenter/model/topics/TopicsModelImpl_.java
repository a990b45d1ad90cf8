/*
 * Keeps one process-wide TopicsModelImpl tied to the application context: getInstance_ builds it
 * on the first call and returns that same instance afterwards, with no locking around the null
 * check.
 */
package ru.wm.biblecenter.model.topics;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopicsModelImpl_
    extends TopicsModelImpl
{
    private Context context_;
    private static TopicsModelImpl_ instance_;

    private TopicsModelImpl_(Context context) {
        context_ = context;
    }

    public static TopicsModelImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built, then restores
            // the caller's.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TopicsModelImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
