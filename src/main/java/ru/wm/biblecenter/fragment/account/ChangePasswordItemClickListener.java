/*
 * Callback the profile screen invokes when its password field is tapped.
 */
package ru.wm.biblecenter.fragment.account;

public interface ChangePasswordItemClickListener {

    void OnChangePassword();
}
