/*
 * Lists every topic entry in a RecyclerView and searches them. The text each entry is matched
 * against is its predl, a space and its annotation, split with the query regex from searchOptions.
 * search counts matches over all entries. The two navigation methods turn a running match index
 * into an entry and a match position inside it, hand both to the adapter and scroll to that row.
 * mTopicsModel and searchOptions are never assigned in this class, and mTopicsModel must be set
 * before onCreateView reads its entries.
 */
package ru.wm.biblecenter.fragment.topics;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.topics.TopicEntry;
import ru.wm.biblecenter.model.topics.TopicsModel;
import ru.wm.biblecenter.ui.DividerItemDecoration;
import ru.wm.biblecenter.view.ListenerProvider;
import ru.wm.biblecenter.view.TopicsListAdapter;

public class TopicsItemsListFragment extends Fragment implements SearchableContent {

    TopicsModel mTopicsModel;

    public TopicsItemsListFragment() {
    }

    RecyclerView listView;

    SearchOptions searchOptions;

    ListenerProvider mListenerProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    TopicsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        listView = view.findViewById(R.id.scroll_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.rv_divider_8dp), true, true);
        listView.addItemDecoration(dividerItemDecoration);
        listView.setLayoutManager(layoutManager);

        // The adapter gets the model's entries once; later searches read rows back through
        // adapter.getItem.
        adapter = new TopicsListAdapter(getContext(), mListenerProvider, mTopicsModel.getEntries(), searchOptions);

        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void prepareToSearch() {

    }

    /**
     * Only rebinds the rows; the adapter is null before onCreateView, hence the check.
     */
    @Override
    public void clearSearch() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void showNextSearch() {
        // The 1-based current item equals the zero-based index of the next match, wrapping to 0
        // past the end.
        int resultIndexToSelect = searchOptions.getCurrentItem();
        int totalResults = searchOptions.getTotalResultsCount();
        if (resultIndexToSelect >= totalResults)
            resultIndexToSelect = 0;
        String query = searchOptions.getSearchRegExPreserveSubQueries();

        int currentMatches = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TopicEntry entry = adapter.getItem(i);
            String text = entry.predl + " " + entry.annotation;
            // Splitting around n matches gives n+1 parts, so length−1 is the match count. The
            // limit -1 keeps the empty part after a match that ends the text.
            String[] withSeparators = text.split(query, -1);

            // Picks the entry whose range of global match indexes holds the target. With match
            // counts 2, 0 and 3 and target 3, the first entry covers 0 to 1, the second covers
            // none and the third covers 2 to 4. Entry 2 is therefore made active at position 1.
            if (currentMatches <= resultIndexToSelect && currentMatches + withSeparators.length - 1 > resultIndexToSelect) {
                adapter.setActiveEntryIndex(i);
                adapter.setActiveSelectionPosition(resultIndexToSelect - currentMatches);
                adapter.notifyDataSetChanged();
                break;
            }
            currentMatches += withSeparators.length - 1;
        }

        // Stores the 1-based number of the shown match so the next call moves one further.
        searchOptions.setCurrentItem(resultIndexToSelect + 1);
        getListView().smoothScrollToPosition(adapter.getActiveEntryIndex());
        getListView().invalidate();
    }

    @Override
    public void showPrevSearch() {
        // Steps back two from the 1-based current item to reach the previous match, wrapping to
        // the last one below 0. With 4 results and current item 1, it picks index 3.
        int resultIndexToSelect = searchOptions.getCurrentItem()-2;

        if (resultIndexToSelect < 0) {
            resultIndexToSelect = searchOptions.getTotalResultsCount() - 1;
        }

        String query = searchOptions.getSearchRegExPreserveSubQueries();

        int currentMatches = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TopicEntry entry = adapter.getItem(i);
            String text = entry.predl + " " + entry.annotation;
            String[] withSeparators = text.split(query, -1);

            // Same range test as in showNextSearch, applied to the previous match index.
            if (currentMatches <= resultIndexToSelect && currentMatches + withSeparators.length - 1 > resultIndexToSelect) {
                adapter.setActiveEntryIndex(i);
                adapter.setActiveSelectionPosition(resultIndexToSelect - currentMatches);
                adapter.notifyDataSetChanged();
                break;
            }
            currentMatches += withSeparators.length - 1;
        }

        searchOptions.setCurrentItem(resultIndexToSelect + 1);
        getListView().smoothScrollToPosition(adapter.getActiveEntryIndex());
        getListView().invalidate();
    }

    protected RecyclerView getListView() {
        return listView;
    }

    /**
     * Sets the current item to the total so showNextSearch wraps to 0 and shows the first match;
     * with 4 matches the current item ends at 1.
     */
    @Override
    public void search() {

        String query = searchOptions.getSearchRegExPreserveSubQueries();

        int currentMatches = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TopicEntry entry = adapter.getItem(i);
            String text = entry.predl + " " + entry.annotation;
            String[] withSeparators = text.split(query, -1);
            currentMatches += withSeparators.length - 1;
        }

        searchOptions.setTotalResultsCount(currentMatches);
        searchOptions.setCurrentItem(currentMatches);

        showNextSearch();
    }

    /**
     * Posts the rebind to a Handler on the calling thread's Looper, so it runs on a later pass of
     * that loop rather than at once.
     */
    public void updateTextSize() {
        if(adapter != null) {
            Handler handler = new Handler();
            handler.post(()-> adapter.notifyDataSetChanged());
        }
    }

    public void scrollUp() {
        getListView().scrollToPosition(0);
    }
}
