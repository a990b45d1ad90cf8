/*
 * Caches the views of a drawer menu row so each is looked up once, when the row is inflated, and
 * then reused through the row's tag.
 */
package ru.wm.biblecenter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
    LinearLayout backgroundView;
    ImageView iconView;
    View separatorLine;
    View spacer;
    public TextView textView;
    ImageView expandIndicatorView;
    TextView tvUpdateMark;
}
