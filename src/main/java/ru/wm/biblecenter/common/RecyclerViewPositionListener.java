/*
 * Callback that receives the first and last visible positions as a pair.
 */
package ru.wm.biblecenter.common;

public interface RecyclerViewPositionListener {
    void onPositionReady(int firstVisible, int lastVisible);
}
