/*
 * Lets the user pick a place in a Bible through three views shown on a ViewPager that cannot be
 * swiped: a book list, a chapter grid and a tree of book fragments. Choosing a book gives its info
 * to the chapter and fragment views and moves the pager to whichever of those two pages was used
 * last. Chosen chapters and fragment paths go to the NavigationListener together with the current
 * book id. The position is saved as a text state and restored from it. Restoring waits in
 * mPendingState until both the pager adapter, built in onCreateView, and the Bible info, given by
 * setBibleInfo, exist.
 */
package ru.wm.biblecenter.fragment.bible;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.fragment.ToolbarContentHolder;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.view.DisabledViewPager;

public class BibleNavigationFragment extends ToolbarHolderFragment implements BibleNavigationBookSelectionView.OnBookSelectedListener, BookContentSelectionModeSwitchListener {

    private static final String LOG_TAG = BibleNavigationFragment.class.getName();

    /**
     * Full state such as "abc 1 0 {x.y}": book id, pager page, book selection mode ordinal, and
     * the fragment view's state made of word characters and dots. Both patterns are used with
     * find(), so they may match anywhere in the string.
     */
    private static final Pattern FRAGMENT_PATTERN = Pattern.compile("(\\w+) (\\d+) (\\d+) \\{([\\w.]*)\\}");
    /**
     * Fallback state with only a book id and a number; setState uses it only when FRAGMENT_PATTERN
     * does not match.
     */
    private static final Pattern CHAPTER_PATTERN = Pattern.compile("(\\w+) (\\d+)");
    /**
     * An optional digit from 1 to 4 followed by two to four lowercase letters, covering the whole
     * string.
     */
    private static final Pattern BOOK_ID_PATTERN = Pattern.compile("^[1-4]?[a-z]{2,4}$");
    /**
     * These values are both pager page indexes and selection modes, so onCreateView must add the
     * pages in this same order.
     */
    public static final int SELECTING_BOOK = 0;

    public static final int SELECTING_CHAPTER = 1;
    public static final int SELECTING_FRAGMENT = 2;

    /**
     * Remembers which of the chapter or fragment pages was shown last. Only those two values are
     * ever stored here, so choosing a book returns to that page.
     */
    private int mSelectionPage = SELECTING_CHAPTER;
    /**
     * Mode the controls are in now; it also decides whether the next page switch is animated.
     */
    private int mCurrentSelectionMode = SELECTING_BOOK;

    protected AppContext appContext;

    BCPrefs_ prefs;

    protected NavigationViewsPagerAdapter mAdapter;
    private DisabledViewPager mPager;

    private BibleNavigationBookSelectionView mBookSelectionView;
    private BibleNavigationChapterSelectionView mChapterSelectionView;
    private BibleNavigationFragmentSelectionView mFragmentSelectionView;

    protected IBibleReadingPositionModel mReadingPositionModel;
    protected IBibleInfo mBibleInfo;
    private String mCurrentBookId;

    /**
     * State kept until both the adapter and the Bible info exist; an empty string means nothing is
     * waiting.
     */
    private String mPendingState = "";

    private NavigationListener mListener;

    private boolean isValidBookId(String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            return false;
        }
        return BOOK_ID_PATTERN.matcher(bookId).matches();
    }

    /**
     * Shows the page for the given mode and records the mode. The page change is animated only
     * when leaving book selection. Book mode leaves mSelectionPage alone, so the last chapter or
     * fragment choice survives a trip back to the book list. A mode outside 0–2 matches no case
     * but is still stored.
     */
    private void setSelectionModeForControls(int mode) {
        boolean smooth = mCurrentSelectionMode == SELECTING_BOOK;

        switch (mode) {
            case SELECTING_BOOK:
                mBookSelectionView.setSelectedBook(mCurrentBookId);
                mPager.setCurrentItem(SELECTING_BOOK);
                break;
            case SELECTING_CHAPTER:
                mSelectionPage = SELECTING_CHAPTER;
                mPager.setCurrentItem(SELECTING_CHAPTER, smooth);
                mChapterSelectionView.updatePosition();
                break;
            case SELECTING_FRAGMENT:
                mSelectionPage = SELECTING_FRAGMENT;
                mPager.setCurrentItem(SELECTING_FRAGMENT, smooth);
                mFragmentSelectionView.updatePosition();
                break;
        }
        mCurrentSelectionMode = mode;

        if (mListener != null) {
            mListener.onBookSelected(mCurrentBookId);
        }
    }

    /**
     * Returns the page view at the pager's current index, or null before onCreateView has built
     * the pager and adapter.
     */
    View getActiveView() {
        View result = null;
        if (mPager != null && mAdapter != null) {
            result = mAdapter.pages.get(mPager.getCurrentItem());
        }
        return result;
    }

    @Override
    protected IBookInfo getBookInfo() {
        return mBibleInfo.getBookById(mCurrentBookId);
    }

    public BookSelectionModeSwitchListener getBookSelectionModeSwitchListener() {
        return mBookSelectionView;
    }

    @Override
    protected IBookStructure getBookStructure() {
        return mFragmentSelectionView.getBookStructure();
    }

    @Override
    public View getBottomToolbarContentView() {
        // Each page view must implement ToolbarContentHolder; otherwise this cast throws
        // ClassCastException.
        ToolbarContentHolder activeView = (ToolbarContentHolder) getActiveView();

        if (activeView == null) {
            return null;
        }

        return activeView.getBottomContentView();
    }

    @Override
    protected List<String> getFragmentPath() {
        return mFragmentSelectionView.getFragmentsHistory();
    }

    // Format: "<bookId> <pager page> <book selection mode> {<fragment selection state>}"
    public String getState() {

        String fragmentSelectionState = "";

        if (mCurrentSelectionMode == SELECTING_FRAGMENT) {
            fragmentSelectionState = mFragmentSelectionView.getState();
        }

        return String.format("%s %d %d {%s}", !isValidBookId(mCurrentBookId) ? "none" : mCurrentBookId, mPager.getCurrentItem(), mBookSelectionView.getBookSelectionMode().ordinal(), fragmentSelectionState);
    }

    @Override
    public View getToolbarCaptionView() {

        // A caption is built only in fragment mode. A null result makes the page listener ask the
        // toolbar to reinitialise.
        if ((mCurrentSelectionMode != SELECTING_BOOK) && (mCurrentSelectionMode != SELECTING_CHAPTER)) {
            return getToolbarCaptionView(getContext(), mBibleInfo.getBookById(mCurrentBookId));
        } else {
            return null;
        }
    }

    /**
     * Returns false on the book page so the caller can handle back itself. On the fragment page
     * the fragment view first tries to go up one level. If it cannot, control falls through to the
     * chapter case and the pager returns to the book list.
     */
    public boolean goBack() {
        switch (mPager.getCurrentItem()) {
            case SELECTING_FRAGMENT:
                if (mFragmentSelectionView.goBack()) {
                    return true;
                }
            case SELECTING_CHAPTER:
                setBookSelectionMode();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hasToolBarCustomizations() {
        return true;
    }

    public boolean isInitialState() {
        // Also true before onCreateView has created the pager.
        return mPager == null || mPager.getCurrentItem() == SELECTING_BOOK;
    }

    @Override
    public void onBookSelected(String book) {
        // The id is stored even when the Bible info or the book is missing. In that case the
        // method returns early, and the views and page are not updated.
        mCurrentBookId = book;

        if (mBibleInfo == null) {
            return;
        }

        IBookInfo bookInfo = mBibleInfo.getBookById(mCurrentBookId);

        if (bookInfo == null) {
            return;
        }

        mChapterSelectionView.setBookInfo(bookInfo);
        mFragmentSelectionView.setBookInfo(bookInfo);

        // mSelectionPage holds SELECTING_CHAPTER or SELECTING_FRAGMENT, so this re-opens the page
        // that was used last; its initial value makes the first book open the chapter grid.
        setSelectionModeForControls(mSelectionPage != SELECTING_CHAPTER ? SELECTING_FRAGMENT : SELECTING_CHAPTER);

        if (mListener != null) {
            mListener.onBookSelected(book);
        }
    }

    /**
     * Moves the reading position to the chapter within the model's own book id, not
     * mCurrentBookId. It then redraws the chapter grid and tells the book list that the position
     * changed.
     */
    public void onChapterSelected(int chapterNo) {
        mReadingPositionModel.setReadingPosition(mReadingPositionModel.getBookId(), chapterNo, mBibleInfo == null ? null : mBibleInfo.getBookById(mReadingPositionModel.getBookId()));
        mChapterSelectionView.setChapterNo(chapterNo);
        mChapterSelectionView.invalidate();

        mBookSelectionView.positionChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.bible_navigation_fragment, container, false);

        mPager = (DisabledViewPager) result.findViewById(R.id.base_pager);
        // Paging is off, so the page changes only through setCurrentItem calls made in this class.
        mPager.setPagingEnabled(false);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //
                // Показать заголовок или сказать что его нужно изменить
                //
                if (getToolBarLayoutChangeListener() != null) {
                    // Refreshes the toolbar on every page change: it shows the caption when there
                    // is one and otherwise asks the toolbar to reinitialise.
                    View toolbarCaptionView = getToolbarCaptionView();

                    if (toolbarCaptionView != null) {
                        getToolBarLayoutChangeListener().setCaption(toolbarCaptionView);
                    } else {
                        getToolBarLayoutChangeListener().onNeedReinit();
                    }
                }
            }
        });

        List<View> pages = new ArrayList<View>();

        // The page views are created only while the fragment is attached to an activity. Otherwise
        // the adapter gets an empty page list.
        if ((getActivity()) != null && isAdded()) {
            mBookSelectionView = new BibleNavigationBookSelectionView(getContext(), getActivity().getWindowManager(), prefs, mReadingPositionModel);
            mChapterSelectionView = new BibleNavigationChapterSelectionView(getContext(), getActivity().getWindowManager(), mReadingPositionModel);
            mChapterSelectionView.setListener(new BibleNavigationChapterSelectionView.OnChapterSelectedListener() {
                @Override
                public void onChapterSelected(int chapterNo) {
                    // Chapter taps are forwarded only after a book has been chosen, since the
                    // listener needs a book id.
                    if (mListener != null) {
                        if (mCurrentBookId != null) {
                            mListener.onChapterSelected(mCurrentBookId, chapterNo);
                        }
                    }
                }
            });

            mChapterSelectionView.setModeSwitchListener(this);

            mFragmentSelectionView = new BibleNavigationFragmentSelectionView(getContext(), getActivity().getWindowManager(), mReadingPositionModel, appContext.getBookStructureProcessor(mBibleInfo));
            mFragmentSelectionView.setListener(new BibleNavigationFragmentSelectionView.OnFragmentSelectedListener() {
                @Override
                public void onFragmentSelected(String node, IBookStructure structure) {
                    if (mListener != null) {
                        if (mCurrentBookId != null) {
                            // The forwarded path is the fragment view's history with the chosen
                            // node added at the end, so the listener receives the full path from
                            // the top level.
                            List<String> pathIncludingTopLevel = new ArrayList<String>();
                            pathIncludingTopLevel.addAll(mFragmentSelectionView.getFragmentsHistory());
                            pathIncludingTopLevel.add(node);
                            mListener.onFragmentPathSelected(mCurrentBookId, pathIncludingTopLevel, structure);
                        }
                    }
                }
            });
            mFragmentSelectionView.setModeSwitchListener(this);

            mBookSelectionView.setListener(this);
            // If the Bible info arrives later, setBibleInfo passes it to the book view.
            if (mBibleInfo != null) {
                mBookSelectionView.setBibleInfo(mBibleInfo);
            }

            pages.add(mBookSelectionView);
            pages.add(mChapterSelectionView);
            pages.add(mFragmentSelectionView);
        }

        if (mBibleInfo != null) {
            if (mBibleInfo.hasStructure()) {
                Log.d(LOG_TAG, "Bible has structure");
            } else {
                Log.w(LOG_TAG, "Bible has NO structure");
            }
        }

        mAdapter = new NavigationViewsPagerAdapter(pages);
        mPager.setAdapter(mAdapter);

        // A state given before the view existed is applied here. setState stores it again if the
        // Bible info is still missing.
        if (StringUtils.isNotEmpty(mPendingState)) {
            setState(mPendingState);
        }

        return result;
    }

    public void onFragmentSelected(List<String> fragmentPath, IBookStructure structureOverride) {
        // Like onChapterSelected, this uses the model's book id. structureOverride is passed on to
        // the reading position model.
        mReadingPositionModel.setReadingPosition(mReadingPositionModel.getBookId(), fragmentPath, mBibleInfo == null ? null : mBibleInfo.getBookById(mReadingPositionModel.getBookId()), structureOverride);
        mFragmentSelectionView.updatePosition();

        mBookSelectionView.positionChanged();
    }

    @Override
    public void onModeSwitch(BookContentSelectionMode mode) {
        mCurrentSelectionMode = -1; // not SELECTING_BOOK, so the page switch below is not animated
        setSelectionModeForControls(mode == BookContentSelectionMode.CHAPTER_SELECT ? SELECTING_CHAPTER : SELECTING_FRAGMENT);

        if (getToolBarLayoutChangeListener() != null) {
            getToolBarLayoutChangeListener().setCaption(getToolbarCaptionView());
        }
    }

    public void setBibleInfo(IBibleInfo bibleInfo) {
        mBibleInfo = bibleInfo;
        if (mBookSelectionView != null) {
            mBookSelectionView.setBibleInfo(mBibleInfo);
        }
        // A state deferred until now is applied once: setState clears it when it applies a state.
        if (mPendingState.length() > 0) {
            setState(mPendingState);
        }
    }

    /**
     * mSelectionPage is left unchanged, so the next book choice reopens the chapter or fragment
     * page used before.
     */
    public void setBookSelectionMode() {
        mPager.setCurrentItem(SELECTING_BOOK, true);
        mCurrentSelectionMode = SELECTING_BOOK;
    }

    public void setListener(NavigationListener listener) {
        mListener = listener;
    }

    public void setState(String state) {
        // Called too early, the state is only kept; setBibleInfo or onCreateView applies it later.
        if ((mAdapter == null) || (mBibleInfo == null)) {
            mPendingState = state;
            return;
        } else {
            mPendingState = "";
            Matcher matcher = FRAGMENT_PATTERN.matcher(state);
            Matcher chapterMatcher = CHAPTER_PATTERN.matcher(state);
            if (matcher.find()) {
                String bookId = matcher.group(1);

                if (isValidBookId(bookId)) {
                    onBookSelected(bookId);
                }

                // Trace for "abc 2 0 {x.y}": the book abc is selected, the pager moves to page 2,
                // the controls enter fragment mode, book selection mode 0 is set, and the fragment
                // view receives "x.y".
                int currentPager = Integer.parseInt(matcher.group(2));

                mPager.setCurrentItem(currentPager);
                int selectionMode = Integer.parseInt(matcher.group(3));

                // This also records the restored page as the current mode, and page 0 shows the
                // book list again.
                setSelectionModeForControls(currentPager);

                // Ordinals outside the enum's range are ignored, and the book view keeps its
                // current mode.
                if (selectionMode >= 0 && selectionMode < BibleNavigationBookSelectionView.BookSelectionMode.values().length) {
                    mBookSelectionView.setBookSelectionMode(BibleNavigationBookSelectionView.BookSelectionMode.values()[selectionMode]);
                }

                String fragmentSelectionState = matcher.group(4);

                // This runs even for an empty "{}", so the fragment view always receives the saved
                // part of the state.
                mFragmentSelectionView.setState(fragmentSelectionState);
            } else if (chapterMatcher.find()) {
                String bookId = chapterMatcher.group(1);

                // A short state like "abc 5" only selects the book and shows the chapter page; the
                // number is not used.
                if (isValidBookId(bookId)) {
                    onBookSelected(bookId);
                    mPager.setCurrentItem(SELECTING_CHAPTER);
                }
            }
        }
    }

    /**
     * Serves a fixed list of page views that are created once and reused. Each view is added to
     * the container when shown and removed when the pager drops it.
     */
    private static class NavigationViewsPagerAdapter extends PagerAdapter {
        List<View> pages;

        NavigationViewsPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public void addPage(View view) {
            pages.add(view);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View cv = pages.get(position);

            // The same View instance is returned as the page key, so isViewFromObject can match it
            // by equals.
            container.addView(cv, 0);
            return cv;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v.equals(o);
        }
    }
}
