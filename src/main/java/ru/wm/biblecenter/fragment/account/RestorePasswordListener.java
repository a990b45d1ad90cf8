/*
 * Callback receiving the email entered on the password-restore form.
 */
package ru.wm.biblecenter.fragment.account;

public interface RestorePasswordListener {

        void onRestorePassword(String email);
}
