/*
 * Callback that takes a single message string; implementers decide what to do with it.
 */
package ru.wm.biblecenter.common;

public interface LinkClickListener {
    void onClick(String message);
}
