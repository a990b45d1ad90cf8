/*
 * Shows a single-choice list of Bible book groups and writes the chosen group into the shared
 * SearchOptions. The adapter holds the keys of BookGroups.getBookGroupsMap() but displays each
 * key's mapped value. Tapping a row stores that key as the subset and goes back. When the view is
 * built, the row whose key matches the current subset, ignoring case, is checked. searchOptions
 * must be set before onCreateView runs, because both the click handler and the restore loop read
 * it.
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

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.books.BookGroups;

public class BibleSectionListFragment extends BaseSearchOptionsFragment {
	
	private static final String LOG_TAG = BibleSectionListFragment.class.getName();
	
	private BookGroupsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.search_options_list, container, false);
		this.listView = view.findViewById(R.id.search_options_list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Stores the map key, not the displayed text.
				String bookGroup = adapter.getItem(position);
				searchOptions.setSubset(bookGroup);
				// Without an attached activity only the subset is updated and the screen stays
				// open.
				if (getActivity() != null && isAdded()) {
					getActivity().onBackPressed();
				}
			}
		});
		this.adapter = new BookGroupsAdapter(getContext(), R.layout.search_options_item, new ArrayList<String>(
				BookGroups.getBookGroupsMap().keySet()));
		this.listView.setAdapter(this.adapter);
		
		// restore data
		for (int index = 0; index < adapter.getCount(); index++) {
			if (StringUtils.equalsIgnoreCase(adapter.getItem(index), searchOptions.getSubset())) {
				listView.setItemChecked(index, true);
				break;
			}
		}
		
		return view;
	}
	
	private class BookGroupsAdapter extends ArrayAdapter<String> {
		
		public BookGroupsAdapter(Context context, int layoutId, Collection<String> data) {
			super(context, layoutId, new ArrayList<String>(data));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflated = convertView;
			
			if (inflated == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				inflated = inflater.inflate(R.layout.search_options_item, parent, false);
			}
			
			String bookGroup = this.getItem(position);
			
			((TextView) inflated).setText(BookGroups.getBookGroupsMap().get(bookGroup));
			return inflated;
		}
	}
	
}
