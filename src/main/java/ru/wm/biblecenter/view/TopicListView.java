/*
 * Inflates the topic row layout into this layout and fills it from a TopicEntry. Calling
 * updateWithItemInfo stores the entry's alias, which getEntryId then returns. It also writes the
 * title and annotation, and in local search mode it hands the row to the shared SearchOptions to
 * highlight the current query.
 */
package ru.wm.biblecenter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.topics.TopicEntry;

public class TopicListView extends RelativeLayout {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = TopicListView.class.getCanonicalName();

    private TextView mItemTitle, mItemDescription;
    private View container;
    /**
     * Stays null until updateWithItemInfo is first called.
     */
    private String mEntryId;
    private SearchOptions searchOptions;

    public TopicListView(Context context, ViewGroup parent, SearchOptions searchOptions) {
        super(context);
        this.searchOptions = searchOptions;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so that parent only supplies layout params; the view is
        // then added to this layout by addView below.
        View content = inflater.inflate(R.layout.topic_list_view, parent, false);

        this.container = content.findViewById(R.id.item_container);
        mItemTitle = content.findViewById(R.id.item_title);
        mItemDescription = content.findViewById(R.id.item_description);

        addView(content);
    }

    public String getEntryId() {
        return mEntryId;
    }

    public void updateWithItemInfo(TopicEntry entry, int position) {
	    mEntryId = entry.alias;
	    // Util.startWithVowel picks the prefix: a predl starting with a vowel gets "…об ", any
	    // other gets "…о ".
	    String prefix = Util.startWithVowel(entry.predl)?"…об ":"…о ";
	    mItemTitle.setText(prefix + entry.predl);
	    mItemDescription.setText(Util.normalizeStr(entry.annotation));

	    if (searchOptions.isInLocalSearchMode()) {
		    // A fresh MutableInt wraps the position on each call, so anything highlightTextView
		    // does to it does not carry over to the next update.
		    searchOptions.highlightTextView(container, searchOptions.getQuery(), new MutableInt(position));
	    }
    }
}
