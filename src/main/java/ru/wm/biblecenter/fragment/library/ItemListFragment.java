/*
 * Shows a vertical list of library items, either books or articles, in a RecyclerView and picks
 * which list to show from the current item type. onCreateView restores the type from saved state,
 * builds the list with a divider and an adapter, and then posts setType so the list is filled
 * after the view has been returned. setType reads the matching list from the model and hands it to
 * the adapter. The model, listenerProvider and searchOptions fields must be set before
 * onCreateView runs, because the adapter and setType use them.
 */
package ru.wm.biblecenter.fragment.library;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.library.ItemType;
import ru.wm.biblecenter.model.library.LibraryItem;
import ru.wm.biblecenter.model.library.LibraryModel;
import ru.wm.biblecenter.ui.DividerItemDecoration;
import ru.wm.biblecenter.view.LibraryListAdapter;
import ru.wm.biblecenter.view.ListenerProvider;

public class ItemListFragment extends AbstractFragment {
	private final static String LOG_TAG = ItemListFragment.class.getName();
	
	/**
	 * Bundle key for the type's ordinal. Restoring uses ItemType.values()[ordinal], so reordering
	 * the ItemType constants would map older saved states to a different type.
	 */
	public final static String ACTIVE_LIBRARY_TYPE = "ActiveLibraryType";
	
	/**
	 * Null until setType is called or a saved state restores it. While it is null, onCreateView
	 * leaves the list empty.
	 */
	ItemType type;

	RecyclerView recyclerView;
	
	ListenerProvider listenerProvider;

	SearchOptions searchOptions;

	LibraryModel model;

	LibraryListAdapter adapter;

	@Override
	public String getCaption() {
		// Only ARTICLE gets the articles caption. BOOK and any other value fall through to the
		// books caption.
		switch (type) {
		case ARTICLE:
			return getString(R.string.library_section_articles);
		default:
			return getString(R.string.library_section_books);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(savedInstanceState != null){
			if(savedInstanceState.containsKey(ACTIVE_LIBRARY_TYPE)){
				// Turns the saved ordinal back into the enum constant. The key is checked first,
				// so a state saved with no type leaves the field as it was.
				type = ItemType.values()[savedInstanceState.getInt(ACTIVE_LIBRARY_TYPE)];
			}
		}
		
		Log.e(LOG_TAG, "CREATE View!!!");
		
		View v = inflater.inflate(R.layout.recycler_view, container, false);

		recyclerView = v.findViewById(R.id.scroll_view);
		// The manager is declared with the general type, so the cast is needed to set a vertical
		// orientation.
		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

		DividerItemDecoration decorator = new DividerItemDecoration(getResources().getDrawable(R.drawable.rv_divider_8dp), true, true);
		recyclerView.addItemDecoration(decorator);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new LibraryListAdapter(getContext(), listenerProvider, searchOptions);
		recyclerView.setAdapter(adapter);

		// The post delays filling until the current main-thread work, including this method, has
		// finished, so the adapter is attached before items arrive.
		if (type!= null) {
			new Handler().post(()->{
				setType(type);
			});
		}

		return v;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The type is saved only when one is set, so a fragment that never got a type also
		// restores with none.
		if(type != null){
			outState.putInt(ACTIVE_LIBRARY_TYPE, type.ordinal());
		}
		
		super.onSaveInstanceState(outState);
	}

	public void setType(ItemType type){
		this.type = type;
		List<LibraryItem> items = null;
		// For any type other than BOOK or ARTICLE, items stays null and null is passed to the
		// adapter.
		switch (type) {
		case BOOK:
			items = model.getBooks();
			break;
		case ARTICLE:
			items = model.getArticles();
			break;
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Re-reads the model's list for the current type, so type must already be set.
	 */
	public void update(){
		setType(type);
	}

	public void updateTextSize() {
		if(adapter != null) {
			// Redraws the existing rows without re-reading the model; it does nothing before the
			// view has created the adapter.
			new Handler().post(()->adapter.notifyDataSetChanged());
		}
	}
}
