/*
 * Row view holder for a RecyclerView; the constructor only hands the row to the base and leaves
 * all four fields null.
 */
package ru.wm.biblecenter.fragment.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class TagHolder extends RecyclerView.ViewHolder {
    TextView caption;
    TextView content;
    TextView siteUrl;
    View container;

    TagHolder(View view) {
        super(view);
    }
}
