/*
 * Shows the FAQ entries of one section in a RecyclerView. Each row shows the entry's question,
 * rendered from HTML. In local search mode, the query is highlighted, and only the row at
 * activeEntryIndex gets activeSelectionPosition; other rows get -1. Tapping a row sends the
 * section id and the entry id to the listener taken from ListenerProvider.
 */
package ru.wm.biblecenter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.faq.FaqEntry;

public class FaqListAdapter extends RecyclerView.Adapter<FaqListAdapter.ViewHolder> {

    private static final String LOG_TAG = FaqListAdapter.class.getName();

    private final List<FaqEntry> mItems;
    private ListenerProvider mListenerProvider;
    private SearchOptions searchOptions;

    private String sectionId;

    /**
     * Defaults to 0, so the first row gets the selection position until a caller sets another
     * index.
     */
    private int activeEntryIndex;
    private int activeSelectionPosition;

    public FaqListAdapter(String sectionId, final List<FaqEntry> items, ListenerProvider listenerProvider, SearchOptions searchOptions) {
        mItems = items;
        this.sectionId = sectionId;
        mListenerProvider = listenerProvider;
        this.searchOptions = searchOptions;
    }

    public int getActiveEntryIndex() {
        return activeEntryIndex;
    }

    public int getActiveSelectionPosition() {
        return activeSelectionPosition;
    }

    public FaqEntry getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // -1 is passed to every row except the active one.
        int itemSelectionPosition = -1;
        if (position == activeEntryIndex) {
            itemSelectionPosition = getActiveSelectionPosition();
        }
        holder.bindData(mItems.get(position), itemSelectionPosition, searchOptions);
        // The listener is looked up at tap time, and the id comes from the holder's currently
        // bound entry. A recycled holder therefore reports the entry it shows now.
        holder.itemView.setOnClickListener(view -> mListenerProvider.getFaqEntrySelectedListener().onFaqEntrySelected(sectionId, holder.getEntryId()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_items_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only stores the value. Rows show it once they are rebound, for example after a notify call
     * on the adapter.
     */
    public void setActiveEntryIndex(int activeEntryIndex) {
        this.activeEntryIndex = activeEntryIndex;
    }

    public void setActiveSelectionPosition(int activeSelectionPosition) {
        this.activeSelectionPosition = activeSelectionPosition;
    }

    public interface OnItemSelectedListener {
        void onFaqEntrySelected(String sectionId, String entryId);
    }

    /**
     * Holds a FAQ entry view.
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemDescription;
        private FaqEntry entry;

        ViewHolder(View itemView) {
            super(itemView);
            tvItemDescription = itemView.findViewById(R.id.item_content);
        }

        void bindData(FaqEntry entry, int selectionPosition, SearchOptions searchOptions) {
            this.entry = entry;
            // The question is normalized by Util.normalizeStr before HTML parsing, and heading
            // tags become line breaks.
            tvItemDescription.setText(HtmlCompat.fromHtml(Util.normalizeStr(entry.question), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
            if (searchOptions.isInLocalSearchMode()) {
                // The position is wrapped in a new MutableInt because highlightTextView takes one,
                // so the adapter's field is not changed by that call.
                MutableInt mutableInt = new MutableInt(selectionPosition);
                searchOptions.highlightTextView(tvItemDescription, searchOptions.getQuery(), mutableInt);
            }
            // Applies the activity's zoom level to the row when the row sits in a
            // ZoomableBaseActivity.
            if (itemView.getContext() instanceof ZoomableBaseActivity) {
                ((ZoomableBaseActivity) itemView.getContext()).updateTextSize(itemView);
            }
        }

        /**
         * Returns an empty string before bindData has run.
         */
        String getEntryId() {
            if (entry != null) {
                return entry.id;
            } else {
                return "";
            }
        }
    }
}
