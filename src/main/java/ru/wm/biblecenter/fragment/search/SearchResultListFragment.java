/*
 * Shows search results in a RecyclerView with a trailing footer row. The results are held as a
 * JSON object whose results array holds entries with header and body text. updateData replaces or
 * appends result pages, and the footer's show-more button is shown only while
 * isMoreResultsAvailable finds that the category total exceeds the loaded count; the button calls
 * loadMore, which asks the listener for the next page. search counts regex matches across all
 * entries into searchOptions, and showNextSearch and showPrevSearch move a shared match index,
 * marking the active entry and match in the adapter. Tapping a row opens a web link, a category
 * screen or an exact Bible reference.
 */
package ru.wm.biblecenter.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.activities.FaqActivity_;
import ru.wm.biblecenter.activities.TopicsActivity_;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.search.SearchMode;
import ru.wm.biblecenter.view.ListenerProvider;

public class SearchResultListFragment extends Fragment implements SearchableContent {
	
	/**
	 * Keys read from the search result JSON and from the saved-state bundle.
	 */
	public static final String ITEM_ID_KEY = "itemId";
	public static final String HEADER_LINK_KEY = "headerLink";
	public static final String EXACT_REFERENCE_KEY = "exactReference";
	public static final String CATEGORY_ID_KEY = "category";
	public static final String TOTAL_COUNT_KEY = "totalCount";
	public static final String INFO_KEY = "info";
	public static final String RESULTS_KEY = "results";
	public static final String SEARCH_RESULT_KEY = "searchResult";
	private static final String LOG_TAG = SearchResultListFragment.class.getName();
	
	/**
	 * The footer controls stay null until the adapter inflates the footer row, which is why
	 * updateData checks them.
	 */
	Button btnShowMore;
	ProgressBar progressBar;
	ListenerProvider listenerProvider;
	View footerView;
	TextView emptyView;
	protected SearchResultAdapter adapter;
	protected RecyclerView listView;
	protected JSONObject searchResult;
	/**
	 * After the first page this is the array stored inside searchResult, so appended pages also
	 * become part of searchResult and are saved with it.
	 */
	protected JSONArray results = new JSONArray();
	SearchOptions searchOptions;
	
	RecyclerView getListView() {
		return this.listView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.search_results_list, container, false);
		this.listView = view.findViewById(R.id.search_results_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.listView.setLayoutManager(layoutManager);
		this.emptyView = view.findViewById(R.id.search_result_empty);
		
		this.adapter = new SearchResultAdapter();
		this.listView.setAdapter(this.adapter);
		
		// get data from saved state
		if (savedInstanceState != null && savedInstanceState.containsKey(SEARCH_RESULT_KEY)) {
			
			// recreate search result
			JSONObject searchResult;
			try {
				searchResult = new JSONObject(savedInstanceState.getString(SEARCH_RESULT_KEY));
				updateData(searchResult, true);
			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved before the first result arrives.
		if (this.searchResult != null) {
			outState.putString(SEARCH_RESULT_KEY, this.searchResult.toString());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void clearSearch() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void prepareToSearch() {
		
	}
	
	@Override
	public void search() {
		// Stores the total match count, then shows the first match through showNextSearch. For
		// example, entries with 2, 3 and 1 matches give a total of 6.
		int totalCount = 0;
		String regExpr = this.searchOptions.getSearchRegExPreserveSubQueries();
		
		try {
			if (this.results != null) {
				for (int i = 0; i < this.results.length(); i++) {
					JSONObject entry = this.results.getJSONObject(i);
					// Header and body are joined by a space so that a match cannot span the two.
					String data = entry.getString("header") + " " + entry.getString("body");
					// The number of parts minus one is the number of regex matches. For example,
					// "a x b x c" split on "x" gives 3 parts, so 2 matches. The limit -1 keeps the
					// empty part after a match at the very end of the text, so it is counted too.
					String[] splitParts = data.split(regExpr, -1);
					totalCount += splitParts.length - 1;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		this.searchOptions.setTotalResultsCount(totalCount);
		showNextSearch();
	}
	
	@Override
	public void showNextSearch() {
		int currentItem = this.searchOptions.getCurrentItem();
		int totalResultsCount = this.searchOptions.getTotalResultsCount();
		
		// Wraps to the first match after the last one. With a total of 0 this stays 0, which no
		// entry's range contains, so no entry is marked active.
		if (currentItem >= totalResultsCount) {
			currentItem = 0;
		}
		
		String regExpr = this.searchOptions.getSearchRegExPreserveSubQueries();
		try {
			int counter = 0;
			for (int i = 0; i < this.results.length(); i++) {
				JSONObject entry = this.results.getJSONObject(i);
				String data = entry.getString("header") + " " + entry.getString("body");
				String[] splitParts = data.split(regExpr, -1);
				// currentItem is a global match index, and counter holds the matches found in
				// earlier entries. With entries of 2, 3 and 1 matches and currentItem 3, entry 0
				// covers 0..1 and entry 1 covers 2..4, so entry 1 is chosen with local position 3
				// - 2 = 1.
				if (counter <= currentItem && counter + splitParts.length - 1 > currentItem) {
					// store info about current item
					this.adapter.setActiveEntryIndex(i);
					this.adapter.setActiveSelectionPosition(currentItem - counter);
					this.adapter.notifyDataSetChanged();
					break;
				}
				counter += splitParts.length - 1;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		
		// Stores one past the shown match, so the next call advances. Showing match 4 stores 5.
		this.searchOptions.setCurrentItem(currentItem + 1);
		// Scrolls to the active entry; if no entry matched, this is the previous active entry.
		getListView().smoothScrollToPosition(this.adapter.getActiveEntryIndex());
		getListView().invalidate();
		
		Context context = getContext();
		// Lets the hosting activity refresh its match counter and navigation controls.
		if (context instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) context).updateSearchResultsAndControls();
		}
	}
	
	@Override
	public void showPrevSearch() {
		// The stored value is one past the shown match, so subtracting two gives the match before
		// it. A stored 5 means match 4 is shown, so match 3 is shown now.
		int currentItem = this.searchOptions.getCurrentItem() - 2;
		
		if (currentItem < 0) {
			// Going back from the first match wraps to the last. With no matches this gives -1,
			// which no entry's range contains.
			currentItem = this.searchOptions.getTotalResultsCount() - 1;
		}
		
		String regExpr = this.searchOptions.getSearchRegExPreserveSubQueries();
		try {
			int counter = 0;
			for (int i = 0; i < this.results.length(); i++) {
				JSONObject entry = this.results.getJSONObject(i);
				String data = entry.getString("header") + " " + entry.getString("body");
				String[] splitParts = data.split(regExpr, -1);
				if (counter <= currentItem && counter + splitParts.length - 1 > currentItem) {
					// store info about current item
					this.adapter.setActiveEntryIndex(i);
					this.adapter.setActiveSelectionPosition(currentItem - counter);
					this.adapter.notifyDataSetChanged();
					break;
				}
				counter += splitParts.length - 1;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		
		this.searchOptions.setCurrentItem(currentItem + 1);
		getListView().smoothScrollToPosition(this.adapter.getActiveEntryIndex());
		getListView().invalidate();
		
		Context context = getContext();
		if (context instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) context).updateSearchResultsAndControls();
		}
	}
	
	/**
	 * With resetSearchOptions true the page replaces the current result; otherwise its entries are
	 * appended to results. A null page only restores the footer's button after a failed load.
	 */
	public void updateData(JSONObject searchResult, boolean resetSearchOptions) {
		this.emptyView.setText(R.string.search_result_empty);
		
		if (resetSearchOptions) {
			this.searchResult = null;
		}
		
		if (searchResult == null) {
			this.progressBar.setVisibility(View.GONE);
			this.btnShowMore.setVisibility(View.VISIBLE);
			return;
		}
		
		// An exact reference opens the Bible screen at once through moveToItem, which reads
		// this.searchResult, so the field is set first.
		if (searchResult.has(EXACT_REFERENCE_KEY)) {
			this.searchResult = searchResult;
			this.emptyView.setText("Загрузка данных...");
			this.listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
			moveToItem(null);
		}
		
		try {
			// The first page becomes the result object itself; later pages only add their entries.
			if (this.searchResult == null) {
				this.searchResult = searchResult;
				this.results = this.searchResult.optJSONArray(RESULTS_KEY);
			} else {
				for (int index = 0; index < searchResult.getJSONArray(RESULTS_KEY).length(); index++) {
					this.results.put(searchResult.getJSONArray(RESULTS_KEY).get(index));
				}
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			if (this.btnShowMore != null) {
				// The button is hidden once the loaded count reaches the category total from the
				// info array.
				this.btnShowMore.setVisibility(isMoreResultsAvailable() ? View.VISIBLE : View.GONE);
			}
			this.listView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
			
			this.adapter.notifyDataSetChanged();
			// An empty or missing results array overrides the visibility set just above and shows
			// the empty text instead.
			if (this.results == null || this.results.length() == 0) {
				if (this.btnShowMore != null) {
					this.btnShowMore.setVisibility(View.GONE);
				}
				this.listView.setVisibility(View.GONE);
				this.emptyView.setText(R.string.search_result_empty);
				this.emptyView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the info entry whose category matches the result's category, ignoring case, and
	 * compares its total with the loaded count. For example, a total of 50 with 20 loaded returns
	 * true. Only the first matching entry is checked, and any error gives false.
	 */
	protected boolean isMoreResultsAvailable() {
		try {
			if (this.searchResult != null && this.searchResult.has(CATEGORY_ID_KEY)) {
				String currentCategoryName = this.searchResult.getString(CATEGORY_ID_KEY);
				JSONArray summary = this.searchResult.getJSONArray(INFO_KEY);
				for (int index = 0; index < summary.length(); index++) {
					JSONObject entry = summary.getJSONObject(index);
					String categoryName = entry.getString(CATEGORY_ID_KEY);
					if (StringUtils.equalsIgnoreCase(currentCategoryName, categoryName)) {
						int totalCount = entry.getInt(TOTAL_COUNT_KEY);
						if (totalCount > this.results.length()) {
							return true;
						}
						break;
					}
				}
			}
		} catch (Exception exc) {
			Log.e(LOG_TAG, exc.getMessage());
		}
		return false;
	}
	
	protected void loadMore() {
		// The next page starts at the number of entries already loaded; -1 is passed as the
		// maximum.
		this.listenerProvider.getSearchLoadMoreListener().onLoadMore(this.results.length(), -1);
	}
	
	/**
	 * Maps a category name, ignoring case, to the screen that shows its items. Any other category
	 * gives null, which moveToItem treats as nothing to open.
	 */
	protected Class getActivityClassByCategory(String category) {
		if (SearchMode.TOPIC.toString().equalsIgnoreCase(category)) {
			return TopicsActivity_.class;
		} else if (SearchMode.FAQ.toString().equalsIgnoreCase(category)) {
			return FaqActivity_.class;
		} else if (SearchMode.TEXT.toString().equalsIgnoreCase(category)) {
			return BibleActivity_.class;
		}
		return null;
	}
	
	/**
	 * The exact-reference branch ignores model, which is why updateData can pass null. Category
	 * branches read the link or item id from model, and any error is only logged.
	 */
	protected void moveToItem(JSONObject model) {
		try {
			if (this.searchResult == null) {
				return;
			}
			
			Intent intent = null;
			
			if (this.searchResult.has(EXACT_REFERENCE_KEY)) {
				String itemId = this.searchResult.getString(EXACT_REFERENCE_KEY);
				Context context = getContext();
				intent = new Intent(context, BibleActivity_.class);
				intent.putExtra(EXACT_REFERENCE_KEY, itemId);
			} else if (this.searchResult.has(CATEGORY_ID_KEY)) {
				String categoryName = this.searchResult.getString(CATEGORY_ID_KEY);
				
				// Note results are opened by their header link in a viewer for the URL.
				if (SearchMode.NOTE.toString().equals(categoryName)) {
					String url = model.getString(HEADER_LINK_KEY);
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else {
					Class activityClass = getActivityClassByCategory(categoryName);
					if (activityClass == null) {
						return;
					}
					String itemId = model.getString(ITEM_ID_KEY);
					
					intent = new Intent(getContext(), activityClass);
					// The item id is passed under the search navigation key for the target screen
					// to open.
					intent.putExtra(SearchOptions.SEARCH_NAVIGATION_KEY, itemId);
					startActivity(intent);
					return;
				}
			} else {
				return;
			}
			
			startActivity(intent);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}
	
	/**
	 * Adapts the fragment's results array and adds one footer row after the last entry. It also
	 * remembers which entry and which match inside it are highlighted.
	 */
	private class SearchResultAdapter extends RecyclerView.Adapter {
		
		/**
		 * The default view type is 0, so this value separates the footer from result rows.
		 */
		static final int FOOTER_VIEW = 1;
		
		/**
		 * activeEntryIndex is the index of the entry holding the current match, and
		 * activeSelectionPosition is the match's index inside that entry.
		 */
		private int activeEntryIndex;
		private int activeSelectionPosition;
		
		int getActiveEntryIndex() {
			return this.activeEntryIndex;
		}
		
		public int getActiveSelectionPosition() {
			return this.activeSelectionPosition;
		}
		
		/**
		 * Returns null before any result is set or when the position is out of range.
		 */
		public Object getItem(int position) {
			if (searchResult != null) {
				try {
					return results.get(position);
				} catch (JSONException e) {
					Log.e(LOG_TAG, e.getMessage());
				}
			}
			return null;
		}
		
		@Override
		public int getItemCount() {
			// No array means no rows at all, not even the footer; an empty array still shows the
			// footer alone.
			if (results == null) {
				return 0;
			}
			
			if (results.length() == 0) {
				return 1;
			}
			
			return results.length() + 1;
		}
		
		@Override
		public int getItemViewType(final int position) {
			// The footer always sits at index results.length(), right after the last entry.
			if (position == results.length()) {
				return FOOTER_VIEW;
			}
			return super.getItemViewType(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The footer needs no binding; its controls are wired when it is created.
			if (holder instanceof FooterTagHolder) {
				return;
			}
			final TagHolder tagHolder = (TagHolder) holder;
			
			JSONObject searchResultItem = (JSONObject) getItem(position);
			if (searchResultItem == null) {
				return;
			}
			
			try {
				// site url is shown for notes only
				String category = SearchResultListFragment.this.searchResult.getString(CATEGORY_ID_KEY);
				
				int siteUrlVisibility = SearchMode.NOTE.toString().equals(category) ? View.VISIBLE : View.GONE;
				tagHolder.siteUrl.setVisibility(siteUrlVisibility);
				
				// In local search mode bold tags are removed and superscripts are shrunk and
				// coloured; highlighting is then applied by searchOptions over the row's views.
				if (searchOptions.isInLocalSearchMode()) {
					String header = "\u200b"
							+ searchResultItem.getString("header").replaceAll("<b>", "").replaceAll("</b>", "");
					String body = "\u200b"
							+ searchResultItem.getString("body").replaceAll("<b>", "").replaceAll("</b>", "")
									.replaceAll("<sup>", "<font color=\"##9CA7AF\"><small><sup>")
									.replaceAll("</sup>", "</sup></small></font>");
					tagHolder.caption.setText(Html.fromHtml(header));
					tagHolder.content.setText(Html.fromHtml(body));
					
					if (searchOptions.isInLocalSearchMode()) {
						// Only the active entry receives its match position; every other row gets
						// Integer.MAX_VALUE in its place.
						searchOptions.highlightTextView(
								tagHolder.container,
								searchOptions.getQuery(),
								new MutableInt(position == this.activeEntryIndex ? this.activeSelectionPosition
										: Integer.MAX_VALUE));
					}
				} else {
					// Bold tags from the server become sel tags, which the TagHandler turns into
					// styles.
					String header = "\u200b"
							+ searchResultItem.getString("header").replaceAll("<b>", "<sel>").replaceAll("</b>", "</sel>");
					String body = "\u200b"
							+ searchResultItem.getString("body").replaceAll("<b>", "<sel>").replaceAll("</b>", "</sel>")
									.replaceAll("<sup", "<font color='##9CA7AF'><small><sup")
									.replaceAll("</sup>", "</sup></small></font>")
									.replaceAll("(\\s+(?![^<]*>))", "<sup> </sup>");
					tagHolder.caption.setText(Html.fromHtml(header, null, new TagHandler()));
					tagHolder.content.setText(Html.fromHtml(body, null, new TagHandler()),
							TextView.BufferType.SPANNABLE);
				}
				
				tagHolder.container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Reads the holder's position at click time rather than the bound
						// position, so the click follows the row if items have shifted.
						JSONObject item = (JSONObject) getItem(holder.getAdapterPosition());
						SearchResultListFragment.this.moveToItem(item);
					}
				});
			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Creating the footer also assigns the fragment's btnShowMore, progressBar and
			// footerView fields.
			if (viewType == FOOTER_VIEW) {
				SearchResultListFragment.this.footerView = LayoutInflater.from(SearchResultListFragment.this.getContext())
						.inflate(R.layout.search_results_footer, viewGroup, false);
				SearchResultListFragment.this.btnShowMore = SearchResultListFragment.this.footerView
						.findViewById(R.id.show_more);
				SearchResultListFragment.this.btnShowMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Shows loading state before the request; updateData later hides the
						// progress bar and decides whether the button returns.
						SearchResultListFragment.this.progressBar.setVisibility(View.VISIBLE);
						SearchResultListFragment.this.btnShowMore.setVisibility(View.GONE);
						SearchResultListFragment.this.emptyView.setText(R.string.search_preload_message);
						loadMore();
					}
				});
				SearchResultListFragment.this.progressBar = SearchResultListFragment.this.footerView
						.findViewById(R.id.progress);
				
				return new FooterTagHolder(SearchResultListFragment.this.footerView);
			}
			View rowView = LayoutInflater.from(SearchResultListFragment.this.getContext()).inflate(
					R.layout.search_results_item, viewGroup, false);
			TagHolder tag = new TagHolder(rowView);
			tag.caption = rowView.findViewById(R.id.caption);
			tag.content = rowView.findViewById(R.id.content);
			tag.container = rowView.findViewById(R.id.item_container);
			tag.siteUrl = rowView.findViewById(R.id.site_url);
			// The holder is also stored as the view's tag.
			rowView.setTag(tag);
			return tag;
		}
		
		void setActiveEntryIndex(int activeEntryIndex) {
			this.activeEntryIndex = activeEntryIndex;
		}
		
		public void setActiveSelectionPosition(int activeSelectionPosition) {
			this.activeSelectionPosition = activeSelectionPosition;
		}
		
	}
	
}
