/*
 * Base class for the search option pickers, holding the list, the shared SearchOptions and the
 * listener provider that subclasses work with.
 */
package ru.wm.biblecenter.fragment.search;

import android.content.Context;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.view.ListenerProvider;

public abstract class BaseSearchOptionsFragment extends Fragment {
	
	protected ListView listView;
	protected SearchOptions searchOptions;
	protected ListenerProvider mListViewsListenersProvider;
	
	/**
	 * Returns the hosting activity, so this is null while the fragment is not attached.
	 */
	@Override
	public Context getContext() {
		return this.getActivity();
	}
	
}
