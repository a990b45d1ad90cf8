/*
 * Shows a book's structure as a stack of sliding lists: the root list holds top-level elements,
 * and entering an element appends a list of its children and slides to it. setBookInfo loads the
 * structure asynchronously and adds the root list on the thread that called it; setState and
 * setFragmentPath then open levels by id through onFragmentEntered, which pushes each id onto the
 * history stack. The stack and the animator's displayed index move together, so the dotted string
 * from getState names exactly the levels shown. Tapping a row either reports a selection to the
 * listener or enters a deeper level.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;
import ru.wm.biblecenter.model.structure.IBookStructureProcessor;

public class BibleNavigationFragmentSelectionView extends BaseNavigationSelectionView {
	private static final String LOG_TAG = BibleNavigationFragmentSelectionView.class.getName();

	/**
	 * Holds one list per level. Child 0 is the root list; children after the displayed one are
	 * levels left by goBack, kept until the next enter trims them.
	 */
	private ViewAnimator mViewAnimator;
	/**
	 * Ids of entered elements, one per level below the root; its size always equals the animator's
	 * displayed index.
	 */
	private Stack<String> mHistoryStack;
	private Animation mFwdInAnimation, mFwdOutAnimation, mBwdInAnimation, mBwdOutAnimation;
	private IBookStructure mBookStructure;
	private IBookStructureProcessor mStructureProcessor;
	private OnFragmentSelectedListener mListener;
	private IBookInfo bookInfo;
	/**
	 * State requested by setState before the structure loaded; the load handler replays it once
	 * and then clears it.
	 */
	private String desiredState;

    public BibleNavigationFragmentSelectionView(Context context, WindowManager wm, IBibleReadingPositionModel bibleReadingPositionModel, IBookStructureProcessor structureProcessor) {
        super(context, bibleReadingPositionModel);
		mStructureProcessor = structureProcessor;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.bible_navigation_fragment_selection_view, this, false);
		float navigationBarButtonElevation = getContext().getResources().getDimension(
				R.dimen.default_button_elevation);

		mViewAnimator = (ViewAnimator) rootView.findViewById(R.id.base_container);

		mChapterSelectionButton = (CheckedTextView) rootView.findViewById(R.id.chapter_selection_button);
		mFragmentSelectionButton = (CheckedTextView) rootView.findViewById(R.id.fragment_selection_button);

		mFragmentSelectionButton.setChecked(true);

		// setElevation exists only from Lollipop; the chapter button is raised while the fragment
		// button lies flat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mChapterSelectionButton.setElevation(navigationBarButtonElevation);
			mFragmentSelectionButton.setElevation(0);
		}
		
		// Switching to chapter mode notifies the listener first, then flips the checked states of
		// the two buttons.
		mChapterSelectionButton.setOnClickListener(view -> {
			if (modeSwitchListener != null) {
				modeSwitchListener.onModeSwitch(BookContentSelectionModeSwitchListener.BookContentSelectionMode.CHAPTER_SELECT);
			}
			mFragmentSelectionButton.setChecked(true);
			mChapterSelectionButton.setChecked(false);
		});

		mHistoryStack = new Stack<String>();

		// Forward entry slides in from one parent width to the right, and forward exit slides one
		// width to the left. The backward pair mirrors these, and exits run 50 ms shorter than
		// entries.
		mFwdInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mFwdInAnimation.setDuration(250);

		mFwdOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mFwdOutAnimation.setDuration(200);

		mBwdInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mBwdInAnimation.setDuration(250);

		mBwdOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mBwdOutAnimation.setDuration(200);

		this.addView(rootView);
	}

    private View createViewFor(List<IBookStructureElement> structureElements) {
		ListView listView = new ListView(mContext);
		listView.setAdapter(new FragmentsListAdapter(structureElements));
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		// setDivider(null) resets the divider height, so the height is set after it; with no
		// drawable, the height only leaves a blank gap between rows.
		listView.setDivider(null);
		// Sizes are given in dp and converted with the system density; at density 2.0 the row gap
		// is 10 px and each padding is 32 px.
		float density = getResources().getSystem().getDisplayMetrics().density;
		listView.setDividerHeight((int)(5 * density));
		// With clipping off, rows scroll through the padding instead of being cut at its edge.
		listView.setClipToPadding(false);
		listView.setPadding((int)(16 * density), (int)(16 * density), (int)(16 * density), (int)(16 * density));
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		return listView;
	}
    
    /**
     * Opens one level deeper: views past the displayed one are dropped, a list of the element's
     * children is appended, and the animator slides forward to it. Example: with root, A and B
     * present and the root displayed after two goBack calls, entering C removes A and B, so C's
     * list becomes child 1 and the stack holds just C.
     */
    private void onFragmentEntered(String fragmentId) {
		// Getting rid of later reference frames when choosing a new one
		while ((mViewAnimator.getDisplayedChild() + 1) < mViewAnimator.getChildCount()) {
			mViewAnimator.removeViewAt(mViewAnimator.getDisplayedChild() + 1);
		}

		mViewAnimator.addView(createViewFor((getBookStructure().getElementById(fragmentId).getChildren())));
		// The forward pair must be set before showNext, since goBack leaves the backward pair
		// installed.
		mViewAnimator.setInAnimation(mFwdInAnimation);
        mViewAnimator.setOutAnimation(mFwdOutAnimation);
		mHistoryStack.push(fragmentId);
		mViewAnimator.showNext();
	}

	/**
	 * Hands a tapped row's id to the listener together with the current structure; does nothing
	 * when no listener is set.
	 */
	private void onFragmentSelected(String fragmentId) {
		if (mListener != null) {
			mListener.onFragmentSelected(fragmentId, mBookStructure);
		}
	}

	public IBookStructure getBookStructure() {
		return mBookStructure;
	}

	/**
	 * Returns list of fragments which have been entered in order of process
	 */
	public List<String> getFragmentsHistory() {
		// Returns the stack itself, so callers see later pushes and pops.
		return mHistoryStack;
	}

	public String getState() {
		// Joins ids with dots, so a stack of 3 then 7 gives "3.7"; an empty stack gives an empty
		// string, which setState ignores.
		return StringUtils.join(mHistoryStack, ".");
	}

	/**
	 * Go back to last previous level of fragments browsing
	 * @return false if current level is already the top one
	 */
	public boolean goBack() {
		// Index 0 is the root list, so there is nothing to go back to from there. The pop keeps
		// the stack size equal to the displayed index, and the deeper view stays attached until
		// the next enter trims it.
		if (mViewAnimator.getDisplayedChild() > 0) {
			mViewAnimator.setInAnimation(mBwdInAnimation);
			mViewAnimator.setOutAnimation(mBwdOutAnimation);
			mViewAnimator.showPrevious();
			mHistoryStack.pop();
			return true;
		}

		return false;
	}

	public void invalidateList() {
		View currentView = mViewAnimator.getCurrentView();
		// Only a list is refreshed: notifyDataSetChanged makes its adapter rebind the rows, then
		// the list and the animator are redrawn, the last call also from other threads.
		if (currentView != null && currentView instanceof ListView) {
			ListView lv = (ListView) (currentView);
			((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();

			lv.invalidateViews();
			lv.invalidate();
		}

		mViewAnimator.invalidate();
		mViewAnimator.postInvalidate();
	}

	/**
	 * Resets the browser for a new book and starts loading its structure; until the handler runs,
	 * getBookStructure returns null, setFragmentPath does nothing and setState only stores its
	 * state.
	 */
	@Override
	public void setBookInfo(IBookInfo bookInfo) {
		// Removing all views from browser
		mViewAnimator.removeAllViews();
		mHistoryStack.clear();
		this.bookInfo = bookInfo;
		// The previous book's structure goes with its views, so a state or path given before the
		// new one loads waits for it instead of being read against the wrong book.
		mBookStructure = null;

		// A no-argument Handler binds to the calling thread's Looper, so the structure is applied
		// and the root list added there even when the future completes on another thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The structure counts as loaded only here, on this thread, with the root level
				// shown. A state requested before then opens its levels after it, once.
				mBookStructure = (IBookStructure) msg.obj;
				mViewAnimator.addView(createViewFor((getBookStructure().getChildren())));
				if (StringUtils.isNotEmpty(desiredState)) {
					setState(desiredState);
					desiredState = null;
				}
			}
		};
		
		final String bookId = bookInfo.getBookCode();
		// Loading is keyed by the book code. With the direct executor, the callback runs on
		// whichever thread completes the future and only hands the result to the handler.
		final ListenableFuture<IBookStructure> future = mStructureProcessor.processRequest(bookId);

		Futures.addCallback(future, new FutureCallback<IBookStructure>() {
			@Override
			public void onFailure(Throwable t) {
				// On failure no structure is set and no list is added.
				Log.e(LOG_TAG, "Structure for book with id '" + bookId + "' has failed to load.");
			}

			@Override
			public void onSuccess(IBookStructure bookStructure) {
				Log.d(LOG_TAG, "Structure for book with id '" + bookId + "' has been loaded with " +
						bookStructure.getChildrenCount() + " children");
				handler.obtainMessage(0, bookStructure).sendToTarget();
			}
		}, MoreExecutors.directExecutor());
	}

	/**
	 * Rebuilds the browser to show the given element as a row in its parent's list. Only the last
	 * id of fragmentPath is used; the full path from the structure is stored as the reading
	 * position. Example: full path a, b, c gives the root list, then a's children, then b's
	 * children, where c appears as a row.
	 */
	public void setFragmentPath(String bookCode, List<String> fragmentPath) {
		if (fragmentPath == null || fragmentPath.isEmpty())
			return;

		// Unlike setState, a call made before the structure loads is dropped, not deferred.
		if (getBookStructure() == null)
			return;

		// Removing all views from browser
		mViewAnimator.removeAllViews();
		mHistoryStack.clear();

		String fragmentId = fragmentPath.get(fragmentPath.size() - 1);
		List<String> fullFragmentPath = getBookStructure().getElementFullPath(fragmentId);

		mReadingPositionModel.setReadingPosition(bookCode, fullFragmentPath,
				bookInfo, mBookStructure);

		mViewAnimator.addView(createViewFor(getBookStructure().getChildren()));
		// Stops before the last id, so that element is shown as a row rather than opened.
		for (int i = 0; i < fullFragmentPath.size() - 1; ++i) {
			onFragmentEntered(fullFragmentPath.get(i));
		}

		invalidateList();
	}
	
	protected void setListener(OnFragmentSelectedListener listener) {
		mListener = listener;
	}

	protected interface OnFragmentSelectedListener {
		/**
		 * Method is to be called by UI when one fragment is chosen by user
		 * @param fragmentId
		 * @param bookStructure
		 */
		void onFragmentSelected(String fragmentId, IBookStructure bookStructure);
	}

    /**
     * Opens the levels named by a dotted id string such as "3.7", entering each in turn on top of
     * the current view without clearing it. Before the structure loads, the string is kept for the
     * load handler instead.
     */
    public void setState(String state) {
		if (getBookStructure() == null) {
			desiredState = state;
			return;
		}

		if (state.length() == 0)
			return;

		// split takes a regex, so the dot is bracketed to match it literally.
		String[] fragments = state.split("[.]");
		for (String f : fragments) {
			onFragmentEntered(f);
		}
	}

	@Override
	public void updatePosition() {
		// Posting to the calling thread's looper runs the refresh after the current work on that
		// thread finishes.
		new Handler().post(()-> {
			Log.e("BIBBLE", "invalidate on select");
			invalidateList();
		});
	}

	/**
	 * Binds one level's elements to rows; each item id is simply the row position.
	 */
	private class FragmentsListAdapter extends BaseAdapter {
		List<IBookStructureElement> structureElements;

		public FragmentsListAdapter(List<IBookStructureElement> structureElements) {
			this.structureElements = structureElements;
		}

		@Override
		public int getCount() {
			return structureElements.size();
		}

		@Override
		public Object getItem(int i) {
			return structureElements.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			FragmentElementViewHolder holder = null;

			// Rows are recycled through the holder stored in the tag, so every bind below resets
			// the text, tag and click listeners instead of relying on the freshly inflated state.
			if (convertView == null ) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.bible_navigation_fragment_selection_structure_element_view, viewGroup, false);

				holder = new FragmentElementViewHolder();
				holder.selectButton = (CheckedTextView) (convertView.findViewById(R.id.select_button));
				holder.enterButton = (ImageButton) convertView.findViewById(R.id.enter_button);
				holder.enterButtonContainer = (ViewGroup) convertView.findViewById(R.id.enter_button_container);

				convertView.setTag(holder);
			} else {
				holder = (FragmentElementViewHolder) convertView.getTag();
			}

			final IBookStructureElement structureElement = (IBookStructureElement) getItem(i);
			final String fragmentId = structureElement.getId();
			holder.selectButton.setText(structureElement.getTitle());
			holder.selectButton.setTag(fragmentId);

			holder.selectButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onFragmentSelected(fragmentId);
				}
			});

			// Only elements with children can be entered. For a leaf the enter control is detached
			// from its parent, so the row shows just the select button.
			if (structureElement.getChildrenCount() > 0) {
				// A row last used for a leaf gets its enter control back, at the end of the row.
				if (holder.enterButtonContainer != null && holder.enterButtonContainer.getParent() == null) {
					((ViewGroup) convertView).addView(holder.enterButtonContainer);
				}
				holder.enterButton.setVisibility(VISIBLE);
				holder.enterButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onFragmentEntered(fragmentId);
					}
				});
			} else {
				if (holder.enterButtonContainer != null
						&& holder.enterButtonContainer.getParent() != null) {
					((ViewGroup) holder.enterButtonContainer.getParent()).removeView(holder.enterButtonContainer);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class FragmentElementViewHolder {
		CheckedTextView selectButton;
		ImageButton enterButton;
		ViewGroup enterButtonContainer;
	}
}
