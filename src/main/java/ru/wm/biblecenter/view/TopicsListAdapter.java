/*
 * Adapts a list of TopicEntry to a RecyclerView, using the same row layout as TopicListView.
 * onCreateViewHolder inflates rows, and onBindViewHolder fills them through ViewHolder.bindData,
 * which also applies search highlighting. A row click sends the bound entry's alias to the
 * listener that ListenerProvider returns at click time. Text size follows the activity's zoom when
 * the constructor's context is a ZoomableBaseActivity.
 */
package ru.wm.biblecenter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.topics.TopicEntry;

public class TopicsListAdapter extends SearchableAdapter<TopicsListAdapter.ViewHolder> {

	private static final String LOG_TAG = TopicsListAdapter.class.getCanonicalName();

	/**
	 * Stored as passed, so getItem and getItemCount read the caller's list directly.
	 */
	private final List<TopicEntry> mItems;
	private Context mContext;
	private ListenerProvider listenerProvider;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private TextView mItemTitle, mItemDescription;

		/**
		 * Holds the last bound entry and is null before the first bindData, hence the fallback in
		 * getEntryId.
		 */
		private TopicEntry entry;

		ViewHolder(View itemView) {
			super(itemView);
			mItemTitle = itemView.findViewById(R.id.item_title);
			mItemDescription = itemView.findViewById(R.id.item_description);
		}

		void bindData(TopicEntry entry, int activePosition, SearchOptions searchOptions) {
			this.entry = entry;

			String prefix = Util.startWithVowel(entry.predl)?"…об ":"…о ";
			mItemTitle.setText(prefix + entry.predl);
			mItemDescription.setText(Util.normalizeStr(entry.annotation));

			if (searchOptions.isInLocalSearchMode()) {
				searchOptions.highlightTextView(itemView, searchOptions.getQuery(), new MutableInt(activePosition));
			}
		}

		/**
		 * Returns "" while no entry has been bound.
		 */
		String getEntryId() {
			if (entry != null) {
				return entry.alias;
			}
			return "";
		}

	}

	public TopicsListAdapter(Context context, ListenerProvider listenerProvider, final List<TopicEntry> items,
	                         SearchOptions searchOptions) {
		super(searchOptions);
		mItems = items;
		this.listenerProvider = listenerProvider;
		this.mContext = context;
	}

	private Context getContext() {
		return mContext;
	}

	public TopicEntry getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		// Only the row at the inherited active entry index gets the active selection position;
		// every other row gets -1. For example, with active index 3, position 3 gets the selection
		// position and position 4 gets -1.
		int activePosition = position == getActiveEntryIndex() ? getActiveSelectionPosition() : -1;

		viewHolder.bindData(mItems.get(position), activePosition, searchOptions);
		// Both the listener and the alias are read when the click happens, so a recycled holder
		// reports the entry it shows now, not the one it showed when bound.
		viewHolder.itemView.setOnClickListener( (v) -> this.listenerProvider.getTopicEntrySelectedListener().onTopicEntrySelected(viewHolder.getEntryId()));

		// Runs on every bind but changes text size only when the constructor's context is a
		// ZoomableBaseActivity.
		updateTextSize(viewHolder.itemView);
	}

	@Override
	public TopicsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated with attachToRoot false because RecyclerView attaches item views itself.
		View view = inflater.inflate(R.layout.topic_list_view, parent, false);

		return new TopicsListAdapter.ViewHolder(view);
	}

	public void updateTextSize(View itemView) {
		if (getContext() instanceof ZoomableBaseActivity) {
			((ZoomableBaseActivity) getContext()).updateTextSize(itemView);
		}
	}

	/**
	 * Receives the clicked row's alias, or "" if its holder had no entry.
	 */
	public interface OnItemSelectedListener {
		void onTopicEntrySelected(String entryId);
	}

}
