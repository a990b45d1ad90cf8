/*
 * Holds one shared FAQ model instance, created lazily on the first getInstance_ call and bound to
 * the application context. The view-change notifier is set to null during construction and then
 * restored.
 */
package ru.wm.biblecenter.model.faq;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqModelImpl_
    extends FaqModelImpl
{
    private Context context_;
    private static FaqModelImpl_ instance_;

    private FaqModelImpl_(Context context) {
        context_ = context;
    }

    public static FaqModelImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's context, since the instance
            // lives on after that caller.
            instance_ = new FaqModelImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
