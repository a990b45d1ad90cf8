/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager. It calls onHide after more than
 * 20 px of downward scrolling while controls show, and onShow after more than 20 px upward while
 * hidden, but only when the first visible position is below 1. Scrolling is summed only in the
 * direction that changes state.
 */
package ru.wm.biblecenter.fragment.bible;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // The sum is checked before the current step is added. Example: while visible, steps of 15
        // and 10 sum to 25, so the third callback hides the controls and resets the sum to zero.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible && firstVisibleItem < 1) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
