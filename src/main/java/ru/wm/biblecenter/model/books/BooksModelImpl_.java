/*
 * Holds one shared model instance, created lazily on the first getInstance_ call and bound to the
 * application context. During construction the view-change notifier is set to null, and the
 * previous notifier is restored afterwards.
 */
package ru.wm.biblecenter.model.books;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BooksModelImpl_
    extends BooksModelImpl
{
    private Context context_;
    private static BooksModelImpl_ instance_;

    private BooksModelImpl_(Context context) {
        context_ = context;
    }

    public static BooksModelImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the context passed in. This keeps the
            // long-lived instance from holding the caller's own context.
            instance_ = new BooksModelImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
