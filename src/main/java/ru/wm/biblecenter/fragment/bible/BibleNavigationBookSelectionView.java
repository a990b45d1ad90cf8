/*
 * Builds the book picker of the Bible navigation screen: a vertical RecyclerView whose first row
 * is a spacer under a card with the last reading position, followed by one card per book group.
 * Each group shows its books either as a grid of short names or as a list of full names, chosen by
 * a compact flag loaded from and saved to preferences. Tapping a book passes its code to the
 * registered listener; tapping the card opens BibleActivity_ with the stored position strings.
 * Scrolling slides the card out and back, and changes of data, mode or card visibility rebuild the
 * adapter so the spacer height is read again.
 */
package ru.wm.biblecenter.fragment.bible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.BibleActivity_;
import ru.wm.biblecenter.fragment.ToolbarContentHolder;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookGroupInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bible.impl.BibleReadingPositionModel;

/**
 * Built only in code, with the window manager, preferences and reading position model passed in;
 * the card and the list are inflated once, from the constructor.
 */
@SuppressLint("ViewConstructor")
public class BibleNavigationBookSelectionView extends FrameLayout implements BookSelectionModeSwitchListener, ToolbarContentHolder {
	/**
	 * Length in milliseconds of each slide of the last position card.
	 */
	public static final int DURATION_MILLIS = 500;
	/**
	 * Text the card shows until updateLastPos replaces it with the position name.
	 */
	public static final String LAST_POS = "LAST POS";
	private static final String LOG_TAG = BibleNavigationBookSelectionView.class.getCanonicalName();
	BCPrefs_ prefs;
	/**
	 * Books per row in tile mode, fixed at construction from screen width and font scale.
	 */
	private final int mItemsPerRow;
	private Context mContext;
	private CardView lastPosContainer;
	private TextView lastReadPosView;
	/**
	 * True for the tile grid, false for the full-name list; read by the adapter on every bind.
	 */
	private boolean mPreferredCompactView;
	private RecyclerView mList;
	private OnBookSelectedListener mListener;
	private IBibleInfo mBibleInfo;
	private IBibleReadingPositionModel mReadingPositionModel;
	private String mSelectedBookId = "";

	public BibleNavigationBookSelectionView(Context context, WindowManager windowManager, BCPrefs_ _prefs, IBibleReadingPositionModel model) {
		super(context);
		mContext = context;
		prefs = _prefs;

		mReadingPositionModel = model;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		float scale = getResources().getConfiguration().fontScale;

		double width = displaymetrics.widthPixels;
		double bookWidth = 85.0f * scale * displaymetrics.density;
		// Rounded, not floored: on a 1080-pixel-wide screen with density 3 and font scale 1 a book
		// cell is 255 pixels, 1080 / 255 = 4.24, so 4 per row; at font scale 1.3 it is 331.5
		// pixels, giving 3.26, so 3.
		mItemsPerRow = (int) Math.round(width / bookWidth);
		// Only setupActualMode writes this preference back.
		mPreferredCompactView = _prefs.PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW().get();
		createView();
	}

	private void createView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without attaching so it is added once, at the end of this method, after the
		// card state is set.
		View rootView = inflater.inflate(R.layout.bible_navigation_book_selection_view, this, false);
		mList = (RecyclerView) rootView.findViewById(R.id.base_list);
		mList.setLayoutManager(new LinearLayoutManager(mContext) {{ setOrientation(VERTICAL); }});
		// Scrolling hides the position card and brings it back; HidingScrollListener decides when
		// each is called.
		mList.addOnScrollListener(new HidingScrollListener() {
			@Override public void onHide() {	hideViews();}
			@Override public void onShow() {	showViews();}
		});
		lastPosContainer = (CardView) rootView.findViewById(R.id.last_reading_pos_card);
		lastReadPosView = (TextView) rootView.findViewById(R.id.last_reading_pos);
		lastReadPosView.setText(LAST_POS);
		// The text view's tag holds the content position and its parent's tag the navigation
		// position, both written by updateLastPos; they go as extras to a new BibleActivity_.
		lastReadPosView.setOnClickListener(v -> {
			String contentPos = (String) lastReadPosView.getTag();
			String navigationPos = (String) ((View) lastReadPosView.getParent()).getTag();
			Intent intent = new Intent(getContext(), BibleActivity_.class);
			intent.putExtra("bookmark-position-data", contentPos);
			intent.putExtra("bookmark-navigation-data", navigationPos);
			getContext().startActivity(intent);
		});
		ImageView closeLastPosView = (ImageView) rootView.findViewById(R.id.last_reading_pos_close);
		// Dismissing clears the model and the tag, so later scrolls no longer animate the card,
		// then hides the card and rebuilds the adapter on the card's handler so the spacer row
		// drops to zero height.
		closeLastPosView.setOnClickListener(v -> {
			Log.d(LOG_TAG, "close last Pos!!!");
			mReadingPositionModel.reinit();
			lastReadPosView.setTag(null);
			lastPosContainer.getHandler().post(() -> {
				lastPosContainer.setVisibility(GONE);
				updateListAdapter();
				(((View) lastPosContainer.getParent())).invalidate();
			});
		});

		// Hidden from the start when there is no position; updateLastPos shows it once one exists.
		if (!mReadingPositionModel.hasReadingPosition()) {
			lastPosContainer.setVisibility(GONE);
		}

		addView(rootView);
	}

	private void hideViews() {
		// A null tag means no position is shown, so nothing animates and the card stays as it is.
		if (lastReadPosView.getTag() == null) return;
		// Slides the card up by its own height; with fill-after off it would snap back at the end,
		// hence the GONE in onAnimationEnd.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(DURATION_MILLIS);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {	lastPosContainer.setVisibility(GONE); }
			@Override public void onAnimationRepeat(Animation animation) {}
		});

		lastPosContainer.startAnimation(animation);
	}

	private void showViews() {
		// Made visible first, then slid down from one card height above into place.
		if (lastReadPosView.getTag() == null) return;
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, -0.0f);
		animation.setDuration(DURATION_MILLIS);
		animation.setFillAfter(false);

		lastPosContainer.setVisibility(VISIBLE);
		lastPosContainer.startAnimation(animation);
	}

	/**
	 * Ignored while no listener has been set.
	 */
	private void onBookSelected(String bookId) {
		if (mListener != null)
			mListener.onBookSelected(bookId);
	}

	/**
	 * Refreshes the card from the reading position model: the full name as text, the content state
	 * in the text's tag and the navigation position derived from it in the parent's tag, which the
	 * card's click handler reads back.
	 */
	private void updateLastPos() {
		Log.d(LOG_TAG, "update last pos!!!");
		if (mReadingPositionModel.hasReadingPosition()) {
			lastPosContainer.setVisibility(VISIBLE);
			lastReadPosView.setText(mReadingPositionModel.getPositionFullName());

			String positionCode = mReadingPositionModel.createContentState();
			String navigationPosition = BibleReadingPositionModel.getNavigationPositionFromContentPosition(positionCode);

			lastReadPosView.setTag(positionCode);
			((View)lastReadPosView.getParent()).setTag(navigationPosition);
		} else {
			lastPosContainer.setVisibility(GONE);
		}
		// Posted to this thread's looper so the adapter, and the spacer height it reads from the
		// card, is rebuilt after the visibility change above rather than within this call.
		new Handler().post(this::updateListAdapter);
	}

	/**
	 * A fresh adapter each time so onCreateViewHolder runs again and the spacer takes the card's
	 * current height; mBibleInfo must be set first, as getItemCount reads it.
	 */
	private void updateListAdapter() {
		mList.setAdapter(new BookGroupsAdapter(mBibleInfo));
	}

	/**
	 * Flips the menu item's check and takes it as the new compact flag, then updates icon and
	 * preference and redraws the list in the new mode.
	 */
	@Override
	public void OnModeSwitch(MenuItem item) {
		item.setChecked(!item.isChecked());
		mPreferredCompactView = item.isChecked();
		setupActualMode(item);
		updateListAdapter();
	}

	/**
	 * Compact means TILE, otherwise LIST.
	 */
	public BookSelectionMode getBookSelectionMode() {
		return mPreferredCompactView ? BookSelectionMode.TILE : BookSelectionMode.LIST;
	}

	/**
	 * Neither toolbar content view is supplied here; both getters return null.
	 */
	@Override
	public View getBottomContentView() {
		return null;
	}

	@Override
	public View getCaptionView() {
		return null;
	}

	public void positionChanged() { updateLastPos(); }

	/**
	 * Redraws both the groups and the card; updateLastPos then rebuilds the adapter a second time
	 * when its post runs.
	 */
	public void setBibleInfo(final IBibleInfo bibleInfo) {
		mBibleInfo = bibleInfo;
		updateListAdapter();
		updateLastPos();
	}

	/**
	 * Any mode other than LIST counts as compact; unlike OnModeSwitch this does not write the
	 * preference.
	 */
	public void setBookSelectionMode(final BookSelectionMode bookSelectionMode) {
		mPreferredCompactView = bookSelectionMode != BookSelectionMode.LIST;
		updateListAdapter();
	}

	protected void setListener(OnBookSelectedListener listener) {
		mListener = listener;
	}

	public void setSelectedBook(final String bookId) {
		mSelectedBookId = bookId;
	}

	/**
	 * Also stores the current flag in preferences, so every call from OnModeSwitch saves the new
	 * mode.
	 */
	@Override
	public void setupActualMode(MenuItem item) {
		// The icon shows the mode the user would switch to, not the current one. The check mark
		// follows the current mode, since OnModeSwitch flips it to switch.
		item.setChecked(mPreferredCompactView);
		item.setIcon(mPreferredCompactView ? R.drawable.view_book_list : R.drawable.view_book_tile);
		prefs.edit().PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW().put(mPreferredCompactView).apply();
	}

	/**
	 * Holder for a group card: its caption and the layout that receives the book rows or buttons,
	 * found once when the adapter creates it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView groupCaptionView;
		LinearLayout groupContent;

		private ViewHolder(View itemView) {	super(itemView);	}
	}

	/**
	 * Holder for the spacer row at position 0; it has nothing to bind.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		private HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Position 0 is the spacer and position n is book group n - 1, so three groups give four
	 * items.
	 */
	class BookGroupsAdapter extends RecyclerView.Adapter {
		private static final int TYPE_ITEM = 1;
		private static final int TYPE_HEADER = 2;
		IBibleInfo bibleInfo;

		BookGroupsAdapter(IBibleInfo bInfo) {
			bibleInfo = bInfo;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if(viewType == TYPE_ITEM) {
				View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bible_navigation_book_selection_book_group_card, parent, false);
				BibleNavigationBookSelectionView.ViewHolder vh = new BibleNavigationBookSelectionView.ViewHolder(listItem);
				vh.groupCaptionView = (TextView) listItem.findViewById(R.id.book_group_caption);
				vh.groupContent = (LinearLayout) listItem.findViewById(R.id.book_group_content);
				return vh;
			} else {
				View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bible_navigation_book_selection_header_stub, parent, false);

				// Spacer height is the card's measured height plus its top and bottom margins, so
				// the first group card starts below the position card; it is zero when the card is
				// gone.
				int headerHeight = lastPosContainer.getMeasuredHeight();
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lastPosContainer.getLayoutParams();
				int margins = params.bottomMargin + params.topMargin;
				headerHeight+= margins;
				if (lastPosContainer.getVisibility() == GONE) {
					headerHeight = 0;
				}

				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
				listItem.setLayoutParams(lp);

				return new HeaderViewHolder(listItem);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// The spacer has no content to bind.
			if (isPositionHeader(position))
				return;

			// The mode is read at bind time, so a mode change shows only after the rows are bound
			// again.
			if (mPreferredCompactView)
				onBindViewHolderTile((BibleNavigationBookSelectionView.ViewHolder) holder, position);
			else
				OnBindViewHolderList((BibleNavigationBookSelectionView.ViewHolder) holder, position);
		}

		@Override
		public int getItemViewType(int position) {
			if (isPositionHeader(position)) {
			    return TYPE_HEADER;
            } else {
			    return TYPE_ITEM;
            }
		}

		@Override
		public int getItemCount() {
			// One extra item for the spacer; bibleInfo is dereferenced, so it must not be null.
			return bibleInfo.getBookGroupsCount() + 1;
		}

		/**
		 * Full-width horizontal row; each child's width comes from its weight.
		 */
		private LinearLayout createRow() {
			return new LinearLayout(mContext) {{
				setOrientation(HORIZONTAL);
				setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}};
		}

		private boolean isPositionHeader(int position) {
			return position == 0;
		}

		private void onBindViewHolderTile(@NonNull ViewHolder holder, int position) {
			// Shifted by one to skip the spacer.
			IBookGroupInfo bookGroup = bibleInfo.getBookGroupAtIndex(position-1);

			holder.groupCaptionView.setText(bookGroup.getBookGroupName());
			// Cleared first because a recycled holder still carries the previous group's rows.
			holder.groupContent.removeAllViews();
			ArrayList<CheckedTextView> buttonsList = new ArrayList<>();

			double booksCount = bookGroup.getBooksCount();
			double booksPerRow = mItemsPerRow;
			// Example: 5 books at 4 per row give ceil(1.25) = 2 rows, the second with one book and
			// three blank views.
			int rowsCount = (int) Math.ceil(booksCount / booksPerRow);
			// Zero width with weight 1 splits a row into equal cells; one params object is shared
			// by every cell.
			LinearLayout.LayoutParams innerButtonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			Iterator<IBookInfo> iterator = bookGroup.getBooksIterator();
			for(int r = 0; r < rowsCount; r++) {
				ViewGroup row = createRow();
				for(int i = 0; i < mItemsPerRow; i++) {
					View bookView;
					if (iterator.hasNext()) {
						bookView = LayoutInflater.from(mContext).inflate(R.layout.bible_navigation_book_selection_book_element_view_compact, null);

						CheckedTextView button = (CheckedTextView) bookView.findViewById(R.id.element_button);
						buttonsList.add(button);
						IBookInfo bookInfo = iterator.next();
						// Each button captures its own book, so a tap reports that book's code.
						button.setOnClickListener(v -> onBookSelected(bookInfo.getBookCode()));
						button.setText(bookInfo.getShortName());
					} else {
						// Blank filler keeps the last row's cells as wide as those of full rows.
						bookView = new View(mContext);
					}
					bookView.setLayoutParams(innerButtonLayoutParams);
					row.addView(bookView);
				}
				holder.groupContent.addView(row);
			}
		}

		/**
		 * One full-width element per book with the full book name; the group content is cleared
		 * first since holders are reused.
		 */
		private void OnBindViewHolderList(@NonNull ViewHolder holder, int position) {
			IBookGroupInfo bookGroup = bibleInfo.getBookGroupAtIndex(position-1);
			holder.groupCaptionView.setText(bookGroup.getBookGroupName());
			Iterator<IBookInfo> iterator = bookGroup.getBooksIterator();
			holder.groupContent.removeAllViews();

			while (iterator.hasNext()) {
				View bookView = LayoutInflater.from(mContext).inflate(R.layout.bible_navigation_book_selection_book_element_view_wide, null);

				holder.groupContent.addView(bookView);

				IBookInfo bookInfo = iterator.next();

				CheckedTextView button = (CheckedTextView) bookView.findViewById(R.id.element_button);
				button.setText(bookInfo.getBookName());

				button.setOnClickListener(v -> onBookSelected(bookInfo.getBookCode()));
			}
		}
	}

	public enum BookSelectionMode {	TILE, LIST }

	protected interface OnBookSelectedListener {
		void onBookSelected(String bookId);
	}
}
