/*
 * Base class for RecyclerView adapters that work with SearchOptions, passed to subclasses through
 * a protected field. It also keeps two integers, an active entry index and an active selection
 * position, which callers set and read back. Neither value is checked or acted on here.
 */
package ru.wm.biblecenter.view;

import androidx.recyclerview.widget.RecyclerView;

import ru.wm.biblecenter.model.SearchOptions;

public abstract class SearchableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SearchOptions searchOptions;

    /**
     * Both values start at 0 and are stored as given, with no bounds check against the adapter's
     * item count.
     */
    private int activeEntryIndex;
    private int activeSelectionPosition;

    protected SearchableAdapter(SearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }

    public int getActiveEntryIndex() {
        return activeEntryIndex;
    }

    public int getActiveSelectionPosition() {
        return activeSelectionPosition;
    }

    public void setActiveEntryIndex(int index) {
        this.activeEntryIndex = index;
    }

    public void setActiveSelectionPosition(int position) {
        this.activeSelectionPosition = position;
    }

}
