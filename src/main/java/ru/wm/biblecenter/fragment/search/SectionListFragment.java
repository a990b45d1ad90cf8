/*
 * Shows a selectable list of search ranges, one row per SearchMode, each labelled from a string
 * resource. Picking a row stores the mode in searchOptions and passes it to the listener from
 * mListViewsListenersProvider. When the view is created, the row for the current mode is checked.
 * searchModeMap is filled in onCreate and must be filled before onCreateView builds the adapter
 * from its keys.
 */
package ru.wm.biblecenter.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.search.SearchMode;

public class SectionListFragment
    extends BaseSearchOptionsFragment
{

    public interface SearchSectionSelectListener {
        void OnSearchSectionSelected(SearchMode newMode);
    }
    /**
     * A LinkedHashMap keeps insertion order, so the order of the put calls in onCreate is the
     * order of the rows.
     */
    Map<SearchMode, Integer> searchModeMap = new LinkedHashMap<>();

    SectionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchModeMap.put(SearchMode.LOCAL, R.string.search_range_local);
        searchModeMap.put(SearchMode.TEXT, R.string.search_range_bible);
        searchModeMap.put(SearchMode.NOTE, R.string.search_range_notes);
        searchModeMap.put(SearchMode.FAQ, R.string.search_range_faq);
        searchModeMap.put(SearchMode.TOPIC, R.string.search_range_topic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_options_list, container, false);
        listView = view.findViewById(R.id.search_options_list);

        // The mode is saved in searchOptions before the listener is called, so the listener
        // already sees the new mode set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
                SearchMode searchMode = adapter.getItem(position);
                searchOptions.setSearchMode(searchMode);
                mListViewsListenersProvider.getOnSearchSectionSelectedListener().OnSearchSectionSelected(searchMode);
            }
        });

        adapter = new SectionListAdapter(getContext(), R.layout.search_options_item, new ArrayList<>(searchModeMap.keySet()));
        listView.setAdapter(adapter);

        // Checks the first row whose mode equals the current one; if none matches, no row is
        // checked.
        for(int i=0; i< adapter.getCount(); i++) {
            SearchMode searchMode = adapter.getItem(i);
            if(searchMode == searchOptions.getSearchMode()) {
                listView.setItemChecked(i, true);
                break;
            }
        }
        return view;
    }

    private class SectionListAdapter extends ArrayAdapter<SearchMode> {

        public SectionListAdapter(@NonNull Context context, int resource, Collection<SearchMode> searchModes) {
            super(context, resource, new ArrayList(searchModes));
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when one is given. The row layout's root is cast to TextView,
            // so it must be one.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_options_item, parent, false);
            }
            TextView textView = (TextView)convertView;
            // Every item comes from the map's keys, so this lookup always finds a label id.
            textView.setText(getResources().getString(searchModeMap.get(getItem(position))));
            return convertView;
        }
    }
}
