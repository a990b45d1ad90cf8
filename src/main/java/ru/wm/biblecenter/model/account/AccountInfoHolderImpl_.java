/*
 * Supplies the single AccountInfoHolderImpl instance, creating it on the first request. It is
 * bound to the application context rather than the caller's, so holding it does not keep an
 * activity alive. Later calls return the same instance.
 */
package ru.wm.biblecenter.model.account;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountInfoHolderImpl_
    extends AccountInfoHolderImpl
{

    private Context context_;
    private static AccountInfoHolderImpl_ instance_;

    public static AccountInfoHolderImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier while constructing and restores the previous one
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountInfoHolderImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private AccountInfoHolderImpl_(Context context) {
        context_ = context;
    }

    private void init_() {
    }


}
