/*
 * Callback that asks the host to save the current account data.
 */
package ru.wm.biblecenter.fragment.account;

public interface AccountSaveRequestListener {

    void onSaveAccount();
}
