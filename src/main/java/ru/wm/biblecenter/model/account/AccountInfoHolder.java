/*
 * Exposes the current account; being logged in means an account is held.
 */
package ru.wm.biblecenter.model.account;

public interface AccountInfoHolder {
    AccountInfo getAccountInfo();

    boolean isLoggedIn();

    void setAccountInfo(AccountInfo accountInfo);
}
