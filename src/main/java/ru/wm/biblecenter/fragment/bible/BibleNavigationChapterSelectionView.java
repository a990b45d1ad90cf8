/*
 * Shows the chapters of one book as a ListView of rows, each row a fixed number of equal-width
 * chapter buttons sized from screen width and font scale. setBookInfo splits the chapter count
 * into row ranges and installs the adapter; setChapterNo records the selected chapter and redraws.
 * A button is checked only for the selected chapter in the book the reading position model points
 * at, and a tap reports the chapter number to the listener. The fragment button asks the mode
 * switch listener to switch to fragment selection.
 */
package ru.wm.biblecenter.fragment.bible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;

@SuppressLint("ViewConstructor")
public class BibleNavigationChapterSelectionView extends BaseNavigationSelectionView	{
	private static final String LOG_TAG = BibleNavigationChapterSelectionView.class.getCanonicalName();
	private final int mItemsPerRow;
	private ListView mList;
	private OnChapterSelectedListener mListener;
	/**
	 * -1 until setChapterNo runs, which matches no button since chapter numbers start at 1.
	 */
	private int mSelectedChapterNo = -1;
	/**
	 * Null until setBookInfo; getView calls equals on it.
	 */
	private String mSelectedBookId = null;

	public BibleNavigationChapterSelectionView(Context context, WindowManager windowManager, IBibleReadingPositionModel readingPositionModel) {
		super(context, readingPositionModel);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		float scale = getResources().getConfiguration().fontScale;

		double width = displaymetrics.widthPixels;
		double bookWidth = 80.0f * scale * displaymetrics.density;
		// Example: 1080 pixels wide at density 3 and font scale 1 gives 80 * 3 = 240 pixels per
		// chapter, 1080 / 240 = 4.5, rounded to 5 buttons per row.
		mItemsPerRow = (int) Math.round(width / bookWidth);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.bible_navigation_chapter_selection_view, this, false);
		mList = (ListView) rootView.findViewById(R.id.base_list);
		float mRaisedZ = getContext().getResources().getDimension(R.dimen.default_button_elevation);

		mChapterSelectionButton = (CheckedTextView) rootView.findViewById(R.id.chapter_selection_button);
		mFragmentSelectionButton = (CheckedTextView) rootView.findViewById(R.id.fragment_selection_button);
		// Chapter mode starts active: its button checked and flat, the fragment button raised
		// where elevation exists (API 21 and up).
		mChapterSelectionButton.setChecked(true);
		mFragmentSelectionButton.setClickable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mFragmentSelectionButton.setElevation(mRaisedZ);
			mChapterSelectionButton.setElevation(0);
		}
		// Only the listener changes the mode; this view resets its own check states so the chapter
		// button stays checked.
		mFragmentSelectionButton.setOnClickListener(v -> {
			if (modeSwitchListener != null)
				modeSwitchListener.onModeSwitch(BookContentSelectionModeSwitchListener.BookContentSelectionMode.FRAGMENT_SELECT);
			mFragmentSelectionButton.setChecked(false);
			mChapterSelectionButton.setChecked(true);
		});
		addView(rootView);
	}

	private void onChapterSelected(int chapterNo) {
		if (mListener != null)
			mListener.onChapterSelected(chapterNo);
	}

	@Override
	public void setBookInfo(IBookInfo bookInfo) {
		int chaptersCount = bookInfo.getChaptersCount();
		double booksCount = chaptersCount;
		double booksPerRow = mItemsPerRow;
		int rowsCount = (int) Math.ceil(booksCount / booksPerRow);

		ArrayList<ChaptersRow> rows = new ArrayList<>(rowsCount);
		// Each row starts at r * perRow + 1 and its chapterTo is the next row's start, capped at
		// the chapter count: 10 chapters at 4 per row give 1..5, 5..9 and 9..10.
		for(int r = 0; r < rowsCount; r++) {
			ChaptersRow sourceRow = new ChaptersRow();
			sourceRow.chapterFrom = r * mItemsPerRow + 1;
			sourceRow.chapterTo = sourceRow.chapterFrom + mItemsPerRow;
			if (sourceRow.chapterTo > chaptersCount) sourceRow.chapterTo = chaptersCount;
			rows.add(sourceRow);
		}
		ChaptersListAdapter adapter = new ChaptersListAdapter(rows);
		// Stored before setAdapter so the first getView never compares against null.
		mSelectedBookId = bookInfo.getBookCode();
		mList.setAdapter(adapter);
	}

	public void setChapterNo(final int chapterNo) {
		mSelectedChapterNo = chapterNo;

		// setBookInfo must have run first, since the adapter is read and used here.
		BaseAdapter adapter = (BaseAdapter) mList.getAdapter();
		// Posted: the text pager reports its page from its measure, after this page was measured,
		// and a layout request made then would be cleared with the list never laid out again.
		mList.post(adapter::notifyDataSetChanged);
	}

	protected void setListener(OnChapterSelectedListener listener) {
		mListener = listener;
	}

	protected interface OnChapterSelectedListener {
		void onChapterSelected(int chapterNo);
	}

	/**
	 * Range of chapters one list row shows, filled by setBookInfo.
	 */
	static class ChaptersRow {
		int chapterFrom;
		int chapterTo;
	}

	/**
	 * Buttons of one row, kept in the row's tag so recycled rows skip inflation.
	 */
	static class ChapterRowViewHolder {
		ArrayList<CheckedTextView> buttons;
	}

	private class ChaptersListAdapter extends ArrayAdapter<ChaptersRow> {
		public ChaptersListAdapter(List<ChaptersRow> objects) {
			// getView is overridden and builds its own rows, so only the row list given here is
			// used.
			super(mContext, android.R.layout.simple_list_item_1, objects);
		}

		private LinearLayout createRow() {
			return new LinearLayout(mContext) {{
				setOrientation(HORIZONTAL);
				setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}};
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
			View rowView = convertView;
			final ChapterRowViewHolder holder;
			// New rows get mItemsPerRow buttons once; recycled rows reuse them through the tag.
			if(rowView == null) {
				rowView = createRow();
				holder = new ChapterRowViewHolder();
				holder.buttons = new ArrayList<>();
				LinearLayout.LayoutParams innerButtonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				for(int i = 0; i < mItemsPerRow; i++) {
					View buttonView = LayoutInflater.from(mContext).inflate(R.layout.bible_navigation_chapter_selection_chapter_element_view, parent, false);
					CheckedTextView button = (CheckedTextView) buttonView.findViewById(R.id.element_button);
					holder.buttons.add(button);
					buttonView.setLayoutParams(innerButtonLayoutParams);
					((ViewGroup)rowView).addView(buttonView);
				}
				rowView.setTag(holder);
			} else {
				holder = (ChapterRowViewHolder) rowView.getTag();
			}
			final ChaptersRow chaptersRow = getItem(position);

			ArrayList<CheckedTextView> buttons = holder.buttons;
			for(int i = 0, len = buttons.size(); i < len; i++) {
				CheckedTextView button = buttons.get(i);
				// At most mItemsPerRow buttons exist, so the row 1..5 shows chapters 1 to 4, while
				// the capped last row 9..10 shows 9 and 10 and hides the other two.
				if (chaptersRow == null || i > chaptersRow.chapterTo - chaptersRow.chapterFrom) {
					button.setVisibility(View.INVISIBLE);
					continue;
				}
				final int chapterNo = chaptersRow.chapterFrom + i;
				button.setVisibility(View.VISIBLE);
				// Listener, text and check are set on every bind because buttons move between rows
				// when rows are recycled.
				button.setOnClickListener(v -> onChapterSelected(chapterNo));
				button.setText(String.valueOf(chapterNo));
				// A button is checked when it is the selected chapter and this book is the reading
				// position model's current book.
				button.setChecked(chapterNo == mSelectedChapterNo && mSelectedBookId.equals(mReadingPositionModel.getBookId()));
			}
			return rowView;
		}
	}
}
