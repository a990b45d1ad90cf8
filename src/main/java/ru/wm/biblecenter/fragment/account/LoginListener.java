/*
 * Callback receiving the email and password entered on the login screen.
 */
package ru.wm.biblecenter.fragment.account;

public interface LoginListener {

    void onLogin(String email, String password);
}
