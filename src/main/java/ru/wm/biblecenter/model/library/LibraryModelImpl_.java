/*
 * Holds one shared library model instance, created lazily on the first getInstance_ call and bound
 * to the application context. The view-change notifier is set to null while the instance is built
 * and then restored.
 */
package ru.wm.biblecenter.model.library;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryModelImpl_
    extends LibraryModelImpl
{
    private Context context_;
    private static LibraryModelImpl_ instance_;

    private LibraryModelImpl_(Context context) {
        context_ = context;
    }

    public static LibraryModelImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the passed context, since the instance
            // outlives its first caller.
            instance_ = new LibraryModelImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
