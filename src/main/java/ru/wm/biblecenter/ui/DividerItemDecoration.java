package ru.wm.biblecenter.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable, as tall as its intrinsic height, across the list between the rows of a
 * vertical RecyclerView; optionally also above the first row and below the last one. Rows before
 * getFirstDividerPosition() get none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    /**
     * Adapter position of the first row with a divider above it; every later row has one too.
     * Row 0 has one only when the first divider is shown.
     */
    protected int getFirstDividerPosition() {
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = mDivider.getIntrinsicHeight();
        if (hasDividerAbove(position)) {
            outRect.top = height;
        }
        if (hasDividerBelow(position, state)) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int translationY = Math.round(child.getTranslationY());
            if (hasDividerAbove(position)) {
                int bottom = child.getTop() - params.topMargin + translationY;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
            if (hasDividerBelow(position, state)) {
                int top = child.getBottom() + params.bottomMargin + translationY;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
        }
    }

    private boolean hasDividerAbove(int position) {
        return position >= getFirstDividerPosition() && (position > 0 || mShowFirstDivider);
    }

    private boolean hasDividerBelow(int position, RecyclerView.State state) {
        return mShowLastDivider && position >= getFirstDividerPosition() && position == state.getItemCount() - 1;
    }
}
