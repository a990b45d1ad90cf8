/*
 * Shows library items in a RecyclerView, with each row's title and author rendered from HTML. What
 * a tap does depends on the item. An ARTICLE opens by its id through the article-select listener.
 * Any other item with a non-empty data list goes to the download listener. All other items get no
 * tap action. After binding, each row's text size follows the zoom of the context, if that context
 * is a ZoomableBaseActivity.
 */
package ru.wm.biblecenter.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.library.ItemType;
import ru.wm.biblecenter.model.library.LibraryItem;

public class LibraryListAdapter extends RecyclerView.Adapter<LibraryListAdapter.ViewHolder> {

    private Context context;

    /**
     * Starts empty, so the count is 0 until setItems is called.
     */
    private List<LibraryItem> items = new ArrayList<>();

    private ListenerProvider listenerProvider;
    private SearchOptions searchOptions;

    @Getter
    @Setter
    private int activeEntryIndex;

    @Getter
    @Setter
    private int activeSelectionPosition;

    public LibraryListAdapter(Context context, ListenerProvider listenerProvider, SearchOptions searchOptions) {
        this.context = context;
        this.listenerProvider = listenerProvider;
        this.searchOptions = searchOptions;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bound row is then resized to the current zoom level.
        holder.bindData(getItems().get(position), listenerProvider);
        updateTextSize(holder.itemView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_item, parent, false);
        return new ViewHolder(view);
    }

    public List<LibraryItem> getItems() {
        return items;
    }

    /**
     * Only replaces the list reference. The caller must notify the adapter so rows are rebound.
     */
    public void setItems(List<LibraryItem> items) {
        this.items = items;
    }

    public void updateTextSize(View itemView) {
        if (getContext() instanceof ZoomableBaseActivity) {
            ((ZoomableBaseActivity) getContext()).updateTextSize(itemView);
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Holds a library item view.
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView viewTitle;
        private TextView viewAuthor;

        ViewHolder(View itemView) {
            super(itemView);
            viewTitle = itemView.findViewById(R.id.title);
            viewAuthor = itemView.findViewById(R.id.author);
        }

        void bindData(LibraryItem item, ListenerProvider listenerProvider) {
            viewTitle.setText(Html.fromHtml(item.getTitle()));
            viewAuthor.setText(Html.fromHtml(item.getAuthor()));

            if (item.getType() == ItemType.ARTICLE) {
                itemView.setOnClickListener(view -> listenerProvider.getLibraryArticleSelectListener().onArticleSelected(item.getId()));
            } else {
                // The data list must be non-null here, because size() is called on it.
                if (item.getData().size() > 0) {
                    itemView.setOnClickListener(view -> listenerProvider.getLibraryFileDownloadListener().processItemDownload(item));
                } else {
                    // The listener is cleared explicitly because holders are recycled. Without
                    // this, a row could keep the tap action of an item bound to it earlier.
                    itemView.setOnClickListener(null);
                }
            }
        }
    }
}
