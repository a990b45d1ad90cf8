/*
 * Holds the footer row so the adapter can tell it from result rows.
 */
package ru.wm.biblecenter.fragment.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class FooterTagHolder extends RecyclerView.ViewHolder {
	
	FooterTagHolder(final View itemView) {
		super(itemView);
	}
	
}
