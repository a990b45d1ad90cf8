/*
 * Callback receiving field values submitted by the two registration steps.
 */
package ru.wm.biblecenter.fragment.account;

public interface RegisterListener {

    void onStep1(String email, String name);
    void onStep2(String pwd1, String pwd2);
}
