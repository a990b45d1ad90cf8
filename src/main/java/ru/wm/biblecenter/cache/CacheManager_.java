/*
 * Subclasses the cache manager as a lazily created single instance that holds the application
 * context. getInstance_ builds it on the first call and returns the same object afterwards.
 */
package ru.wm.biblecenter.cache;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CacheManager_
        extends CacheManager
{
        private Context context_;

        private CacheManager_(Context context)
        {
                context_ = context;
        }

        public static CacheManager_ getInstance_(Context context)
        {
                if (instance_ == null)
                {
                        // The current view-change notifier is detached during construction and
                        // restored afterwards.
                        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
                        // The application context is kept instead of the caller's context.
                        instance_ = new CacheManager_(context.getApplicationContext());
                        instance_.init_();
                        OnViewChangedNotifier.replaceNotifier(previousNotifier);
                }
                return instance_;
        }

        private static CacheManager_ instance_;

        private void init_()
        {
        }

}
