/*
 * Shows one book of a Bible text in a ViewPager, with one page per chapter or one page per
 * structure element, and a tab strip that is moved into the host's bottom toolbar. setState reads
 * a position string in one of three forms: a chapter, a fragment path, or verse references joined
 * by "__". It records the target book and page and picks a matching adapter. checkPagesCreation
 * then loads the book structure on an io thread and delivers it on the main thread.
 * onStructureResponse fills the adapter and works out the page index, and updateView attaches the
 * adapter and moves to that page. Page changes are reported to a NavigationListener, and getState
 * writes the current position back out as a string.
 */
package ru.wm.biblecenter.fragment.bible;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.VerseRefParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BibleContentFragment extends ToolbarHolderFragment {
    private final static String LOG_TAG = BibleContentFragment.class.getName();
    /**
     * Splits an exact-reference state: the text before it is parsed as the main reference and any
     * text after it as the first verse.
     */
    public static final String REF_SEPARATOR = "__";

    /**
     * setState only acts once both this and mReadingPositionModel are non-null; until then the
     * state string is parked in mPendingState.
     */
    protected IBibleInfo mBibleInfo;
    protected IBibleReadingPositionModel mReadingPositionModel;
    protected SearchOptions searchOptions;
    protected AppContext appContext;

    private NavigationListener mListener;
    private PagerAdapter mAdapter;
    private View mCurrentView;
    private ViewPager mViewPager;
    private TabLayout mTitlePageIndicator;
    /**
     * Pager index to select after the adapter is attached: chapterNo - 1 in chapter mode, the
     * matched element's index in fragment mode, or -1 when no element matched.
     */
    private int mPendingIndex;
    private IBookInfo mBookInfo;
    private IBookStructure mBookStructure;
    private List<String> mFragmentPath;
    /**
     * Non-null only in exact-reference mode; it routes onStructureResponse to the sibling lookup
     * and makes getState return ref.toString().
     */
    private AbstractVerseRef ref;
    private AbstractVerseRef firstVerse;
    private boolean newState = true;
    /**
     * Empty means nothing is waiting; otherwise it holds a state string that arrived before the
     * models were set, and checkPagesCreation replays it.
     */
    private String mPendingState = "";
    /**
     * The scroll of a state being restored, handed to the page that state opens on.
     */
    private int mPendingScrollPosition;
    /**
     * Recreated in onCreateView and nulled in onDestroyView, so posted tab scrolls never outlive
     * the view they target.
     */
    private Handler handler = new Handler();
    /**
     * Static, so the flag is shared by every instance; setUserVisibleHint writes it and onResume
     * reads it before re-attaching the tab strip.
     */
    private static boolean active;

    /**
     * Holds the structure-load subscriptions; onDestroyView clears it so a late response cannot
     * touch views that are gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The three formats are tried in order and the first match wins; a state that matches none and
     * has no parsable first reference changes nothing.
     */
    public void setState(String state) {
        newState = true;
        if (mReadingPositionModel != null && mBibleInfo != null) {
            ref=null;
            // In the chapter form, group 1 is the book code, group 2 the chapter number and group
            // 3 the scroll offset.
            Matcher matcher = IBibleReadingPositionModel.PATTERN_CHAPTER.matcher(state);
            if (matcher.find()) {
                String bookCode = matcher.group(1);
                // A book code written as the literal text "null" or as NO_BOOK_ID is turned into a
                // null code before lookup.
                if ("null".equals(bookCode) || IBibleReadingPositionModel.NO_BOOK_ID.equals(bookCode)) {
                    bookCode = null;
                }
                int chapterNo = Integer.parseInt(matcher.group(2));
                int scr = Integer.parseInt(matcher.group(3));
                mPendingScrollPosition = scr;
                setBookAndChapter(bookCode,chapterNo,scr);
                return;
            }
            Matcher matcherF = IBibleReadingPositionModel.PATTERN_FRAGMENT.matcher(state);
            if (matcherF.find()) {
                String bookCode = matcherF.group(1);
                if ("null".equals(bookCode) || IBibleReadingPositionModel.NO_BOOK_ID.equals(bookCode)) {
                    bookCode = null;
                }
                int scr = Integer.parseInt(matcherF.group(3));
                // The path group is split on dots, so "2.5.1" becomes ["2", "5", "1"]; this
                // mirrors getState, which joins mFragmentPath with ".".
                String[] strings = matcherF.group(2).split("[.]");
                mPendingScrollPosition = scr;
                setBookAndFragmentPath(bookCode, Arrays.asList(strings), scr);
                return;
            }

            // If neither pattern matched, the state is treated as "ref" or "ref__firstVerse", and
            // only the first two pieces are used.
            String[] refs = StringUtils.splitByWholeSeparator(state, REF_SEPARATOR);
            if (refs.length > 0) {
                AbstractVerseRef ref = VerseRefParser.parse(refs[0]);
                if (ref != null) {
                    // Cleared first so that a state without a second piece does not keep the first
                    // verse from an earlier state.
                    firstVerse = null;
                    if (refs.length > 1) {
                        firstVerse = VerseRefParser.parse(refs[1]);
                    }
                    setExactRef(ref, firstVerse);
                }
            }
        } else {
            mPendingState = state;
        }
    }

    /**
     * Exact-reference mode: the FragmentsAdapter carries the reference, so the structure response
     * picks the element closest to it and shows that element's siblings.
     */
    private void setExactRef(AbstractVerseRef verseRef, AbstractVerseRef firstVerse) {
        ref = verseRef;
        this.firstVerse = firstVerse;
        mBookInfo = mBibleInfo.getBookById(ref.getBookId());
        mReadingPositionModel.setReadingPosition(verseRef, mBookInfo);
        mAdapter = new FragmentsAdapter(mBookInfo, ref);
        checkPagesCreation();
    }

    /**
     * A parked state is replayed first; setState then calls back into this method through one of
     * the setters, with mPendingState already emptied.
     */
    private void checkPagesCreation() {
        if (mPendingState.length() > 0 && mReadingPositionModel != null && mBibleInfo != null) {
            String s = mPendingState;
            mPendingState = "";
            setState(s);
            return;
        }
        // do only if we have a book
        if (mViewPager != null && mBookInfo != null) {
            // subscribeOn(io) runs the load off the main thread, while observeOn(mainThread) makes
            // onStructureResponse run where views may be changed.
            compositeDisposable.add(appContext.getBookStructureProcessor(mBibleInfo).doRequest(mBookInfo.getBookCode())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(this::onStructureResponse,this::onStructureFailure));
        }
    }

    /**
     * Returns 0 when there is no current page or the page is not a BaseContentPageView.
     */
    private int getScrollPosition(){
        if(mCurrentView instanceof BaseContentPageView){
            return ((BaseContentPageView) mCurrentView).getScrollPosition();
        }
        return 0;
    }

    private void setScrollPosition(int listViewVerticalScroolPosition){
        if(mCurrentView instanceof BaseContentPageView){
            ((BaseContentPageView) mCurrentView).setScrollPosition(listViewVerticalScroolPosition);
        }
    }

    /**
     * A back press first scrolls the current page to the top and consumes the event; a second
     * press at the top returns false so the caller handles it.
     */
    public boolean goBack() {
        if (getScrollPosition() != 0) {
            setScrollPosition(0);
            return true;
        }
        return false;
    }

    public String getActivePageTitle() {
        if (mAdapter == null) {
            return "";
        }
        // Both adapters extend ContentAdapter, so the cast holds whenever an adapter has been set.
        return ((ContentAdapter) mAdapter).getFullName(mViewPager.getCurrentItem());
    }

    /**
     * Only logs the error: the adapter stays without elements or structure and the pager is not
     * updated.
     */
    public void onStructureFailure(Throwable throwable) {
        Log.e(LOG_TAG, "Book structure has failed to load, can't proceed without it...");
    }

    /**
     * There are three branches: exact reference (FragmentsAdapter with ref), fragment path (any
     * other non-chapter adapter), and chapters, where the index set by setBookAndChapter is kept.
     */
    private void onStructureResponse(IBookStructure structure) {
        mBookStructure = structure;
        if (mAdapter instanceof FragmentsAdapter && ref != null) {
            IBookStructureElement appropriateElement = structure.getClosestElement(ref);
            List<IBookStructureElement> siblings = structure.getSiblings(appropriateElement);

            int ind = 0;
            mPendingIndex = -1;
            if (siblings != null) {
                for (IBookStructureElement se : siblings) {
                    // Matching uses identity (==), so the index is found only if getSiblings
                    // returns the same object that getClosestElement returned; otherwise
                    // mPendingIndex stays -1.
                    if (appropriateElement == se) {
                        mPendingIndex = ind;
                        break;
                    }
                    ind++;
                }
            }
            ((FragmentsAdapter) mAdapter).setElements(siblings);
        } else if (!(mAdapter instanceof ChaptersAdapter)) {
            List<IBookStructureElement> structureElements = new ArrayList<>();
            // A non-empty path lets the structure fill structureElements with the pages to show
            // and return the index of the one on the path; an empty path shows the top-level
            // children with no selection.
            if (mFragmentPath.size() > 0) {
                mPendingIndex = structure.getNavStructureForFragmentPath(mFragmentPath, structureElements);
            } else {
                mPendingIndex = -1;
                structureElements = structure.getChildren();
            }
            ((FragmentsAdapter) mAdapter).setElements(structureElements);
        }else{
            ((ChaptersAdapter) mAdapter).setBookStructure(structure);
            Log.e(LOG_TAG, "onStructureResponse index "+mPendingIndex);
        }
        updateView();
    }

    @Override
    protected List<String> getFragmentPath() {
        if (mAdapter instanceof ContentAdapter) {
            BaseContentPageView view = ((ContentAdapter) mAdapter).getView(mViewPager.getCurrentItem());
            if (view == null) {
                return null;
            }
            return view.getStructureFragmentPath();
        } else {
            return null;
        }
    }

    public void setListener(NavigationListener listener) {
        mListener = listener;
    }

    /**
     * The exact reference wins when it is set. Otherwise the result is "<code> <chapter> <scroll>"
     * for chapter pages, or "<code> [<path>] <scroll>" for fragment pages. For example, code X,
     * path [2, 5] and scroll 120 give "X [2.5] 120". With no book the result is "".
     */
    public String getState() {
        if (ref != null) {
            return ref.toString();
        }
        int chapterNo = -1;
        if (mCurrentView instanceof BaseContentPageView) {
            chapterNo = ((BaseContentPageView) mCurrentView).getChapterNo();
        }
        return mBookInfo == null ? "" : (mBookInfo.getBookCode() + " " +
                (chapterNo > 0 ? chapterNo : "[" + StringUtils.join(mFragmentPath, ".") + "]") + " " +
                getScrollPosition());
    }

    @Override
    public View getBottomToolbarContentView() {
        return mTitlePageIndicator;
    }

    @Override
    protected IBookStructure getBookStructure() {
        return mBookStructure;
    }

    @Override
    protected IBookInfo getBookInfo() {
        return mBookInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.bible_content_fragment, container, false);
        mViewPager = view.findViewById(R.id.pager);
        // The tab strip is taken out of the inflated layout because a view can have only one
        // parent, and setBottomControl places it in the toolbar.
        mTitlePageIndicator = view.findViewById(R.id.pager_indicator);
        ((ViewGroup) mTitlePageIndicator.getParent()).removeView(mTitlePageIndicator);
        // onDestroyView drops the handler with the old view, so a new view gets its own.
        handler = new Handler();
        // The pager now exists, so a book set before the view was created can start its structure
        // load.
        checkPagesCreation();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops pending tab-scroll posts before the handler is released, then disposes of any
        // structure request still in flight.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public boolean hasToolBarCustomizations() {
        return true;
    }

    @Override
    public View getToolbarCaptionView() {
        // A caption is built only in chapter or fragment-path mode; in exact-reference mode it
        // returns null and updateView leaves the caption unchanged.
        if (ref == null) {
            if (mBibleInfo != null && mBookInfo != null) {
                IBookInfo bookInfo = mBibleInfo.getBookById(mBookInfo.getBookCode());
                return getToolbarCaptionView(getContext(), bookInfo);
            }
            return null;
        } else {
            return null;
        }
    }

    private void updateView() {
        // Sets the pager's private first-layout flag through reflection before the adapter is
        // attached and the page is selected.
        setFirstLayout(mViewPager, true);
        mViewPager.setAdapter(mAdapter);
        mTitlePageIndicator.setupWithViewPager(mViewPager);
        Log.e(LOG_TAG, "updateView index="+mPendingIndex);
        // Posted rather than called directly, so the tab scroll runs after the current main-thread
        // work, once setupWithViewPager has rebuilt the tabs.
        handler.post(() ->mTitlePageIndicator.setScrollPosition(mPendingIndex,0,true));
        mViewPager.setCurrentItem(mPendingIndex, true);
        // The tab strip and the caption are pushed to the toolbar only when a toolbar listener is
        // present.
        if (getToolBarLayoutChangeListener() != null) {
            getToolBarLayoutChangeListener().setBottomControl(mTitlePageIndicator);
            View caption = getToolbarCaptionView();
            if (caption != null) {
                getToolBarLayoutChangeListener().setCaption(caption);
            }
        }
    }

    public void scrollUp() {
        if(mCurrentView instanceof BaseContentPageView){
           ((BaseContentPageView) mCurrentView).scrollUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the tab strip only if it is detached, a book is loaded and the static active
        // flag says the fragment is visible.
        if (getToolBarLayoutChangeListener() != null && mTitlePageIndicator.getParent() == null
                && mBookInfo != null && active) {
            getToolBarLayoutChangeListener().setBottomControl(mTitlePageIndicator);
            View caption = getToolbarCaptionView();
            if (caption != null) {
                getToolBarLayoutChangeListener().setCaption(caption);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current page's scroll into the reading-position model, so the position
        // survives the pause.
        mReadingPositionModel.setScrollPosition(getScrollPosition());
        if (getToolBarLayoutChangeListener() != null) {
            getToolBarLayoutChangeListener().onNeedReinit();
        }
    }

    /**
     * The search methods forward to the current page; mCurrentView is assigned only in
     * setPrimaryItem, whose objects come from instantiateItem, so the cast holds.
     */
    public void prepareToSearch() {
        if (mCurrentView != null) {
            ((BaseContentPageView) mCurrentView).prepareToSearch();
        }
    }

    public void search() {
        if (mCurrentView != null) {
            ((BaseContentPageView) mCurrentView).search();
        }
    }

    public void showNextSearch() {
        if (mCurrentView != null) {
            ((BaseContentPageView) mCurrentView).showNextSearch();
        }
    }

    public void showPrevSearch() {
        if (mCurrentView != null) {
            ((BaseContentPageView) mCurrentView).showPrevSearch();
        }
    }

    public void clearSearch() {
        if (mCurrentView != null) {
            ((BaseContentPageView) mCurrentView).clearSearch();
        }
    }

    /**
     * Reports the page the pager settled on through the listener's "InContent" callbacks, and is
     * driven by the adapters' setPrimaryItem. Chapter pages are 0-based, so page 0 is chapter 1.
     */
    private void updateReadingsPositionLocal() {
        if (mListener != null) {
            if (mViewPager.getAdapter() instanceof ChaptersAdapter) {
                int chapterNo = mViewPager.getCurrentItem() + 1;
                Log.e(LOG_TAG, "updateReadingsPositionLocal chapter "+chapterNo);
                mListener.onChapterSelectedInContent(mBookInfo.getBookCode(), chapterNo);
            } else if (mViewPager.getAdapter() instanceof FragmentsAdapter) {
                List<IBookStructureElement> elements = ((FragmentsAdapter) mViewPager.getAdapter()).mElements;
                // The bounds check skips the report when the current item lies past the element
                // list, for example while the list is still empty.
                if (elements != null && elements.size() > mViewPager.getCurrentItem()) {
                    String fragmentId = elements.get(mViewPager.getCurrentItem()).getId();
                    // Stores the full path of the shown element so that getState and later
                    // structure responses use it.
                    mFragmentPath = mBookStructure.getElementFullPath(fragmentId);
                    mListener.onFragmentPathSelectedInContent(mBookInfo.getBookCode(), mFragmentPath, mBookStructure);
                }
            }
        }
    }

    /**
     * Same lookup as updateReadingsPositionLocal but reports through onChapterSelected and
     * onFragmentPathSelected; it is public and called from outside rather than on page change.
     */
    public void updateReadingsPosition() {
        if (mListener != null) {
            if (mViewPager.getAdapter() instanceof ChaptersAdapter) {
                int chapterNo = mViewPager.getCurrentItem() + 1;
                mListener.onChapterSelected(mBookInfo.getBookCode(), chapterNo);
            } else if (mViewPager.getAdapter() instanceof FragmentsAdapter) {
                List<IBookStructureElement> elements = ((FragmentsAdapter) mViewPager.getAdapter()).mElements;
                if (elements != null && elements.size() > mViewPager.getCurrentItem()) {
                    String fragmentId = elements.get(mViewPager.getCurrentItem()).getId();
                    mFragmentPath = mBookStructure.getElementFullPath(fragmentId);
                    mListener.onFragmentPathSelected(mBookInfo.getBookCode(), mFragmentPath, mBookStructure);
                }
            }
        }
    }

    public class ChaptersAdapter extends ContentAdapter {
        /**
         * Last reported position; starting at -1 makes the first setPrimaryItem always report, and
         * later repeated calls for the same page are ignored.
         */
        private int pos = -1;
        private IBookInfo mBookInfo;
        private IBookStructure mBookStructure;

        ChaptersAdapter(IBookInfo bookInfo) {
            mBookInfo = bookInfo;
        }

        @Override
        public int getCount() {
            // Reports zero pages until setBookStructure runs, so the pager shows nothing before
            // the structure arrives.
            return mBookInfo == null || mBookStructure == null ? 0 : mBookInfo.getChaptersCount();
        }

        @Override
        public String getPageTitle(int position) {
            return mBookInfo.getShortName() + " " + (position + 1);
        }

        @Override
        public String getFullName(int position) {
            return mBookInfo.getBookName() + ", Глава " + (position + 1);
        }

        public void setBookStructure(IBookStructure bookStructure) {
            mBookStructure = bookStructure;
            notifyDataSetChanged();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
            if (position != pos) {
                pos = position;
                updateReadingsPositionLocal();
            }
        }

        @Override
        protected BaseContentPageView createView(ViewGroup container, int position) {
            // Chapter numbers are 1-based, so the page at position 2 renders chapter 3.
            return new BibleContentChapterPageView(getActivity(), mBookInfo, mBookStructure, position + 1, appContext.getBookProcessor(mBibleInfo),searchOptions);
        }
    }

    abstract class ContentAdapter extends PagerAdapter {

        /**
         * Maps each position to its live page view; getView returns null for positions that are
         * not created.
         */
        private Map<Integer, BaseContentPageView> activeViews = new HashMap<>();

        public BaseContentPageView getView(int position) {
            return activeViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            activeViews.remove(position);
            if (object instanceof BaseContentPageView) {
                ((BaseContentPageView) object).onDestroy();
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseContentPageView view = createView(container, position);
            // A pending scroll is applied once, only to the page at mPendingIndex, and then
            // zeroed. For "X 3 250", page 2 opens at 250 and later pages open at 0.
            if (position == mPendingIndex && mPendingScrollPosition > 0) {
                view.restoreScrollPosition(mPendingScrollPosition);
                mPendingScrollPosition = 0;
            }
            activeViews.put(position, view);
            // The page's "next" action advances the pager by one page.
            view.setOnNextClickListener(this::onNextClick);
            container.addView(view);
            return view;
        }

        private void onNextClick() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }

        abstract String getFullName(int position);

        protected abstract BaseContentPageView createView(ViewGroup container, int position);
    }

    public class FragmentsAdapter extends ContentAdapter {
        private IBookInfo mBookInfo;
        private AbstractVerseRef ref;
        /**
         * Set by setElements; getCount is 0 while it is null.
         */
        private List<IBookStructureElement> mElements;
        private int pos = -1;


        FragmentsAdapter(IBookInfo bookInfo, AbstractVerseRef ref) {
            this(bookInfo);
            this.ref = ref;
        }

        FragmentsAdapter(IBookInfo bookInfo) {
            mBookInfo = bookInfo;
        }

        @Override
        public int getCount() {
            return mElements == null ? 0 : mElements.size();
        }

        @Override
        public String getPageTitle(int position) {
            return " " + mElements.get(position).getShortName(mBookInfo) + " ";
        }

        @Override
        public String getFullName(int position) {
            // A negative position is clamped to 0; an index past the list, or a null list or
            // element, gives "".
            if (position < 0) {
                position = 0;
            }
            if (mElements != null && position < mElements.size()) {
                IBookStructureElement structureElement = mElements.get(position);
                return structureElement == null ? "" : structureElement.getFullName(mBookInfo);
            } else {
                return "";
            }
        }

        /**
         * Does not notify the pager; updateView attaches the adapter right after this, and the
         * pager reads the new list then.
         */
        void setElements(List<IBookStructureElement> elements) {
            mElements = elements;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;

            // The adapter's ref is cleared on the first report, so only pages created before the
            // first setPrimaryItem call receive the verse reference.
            if (position != pos) {
                pos = position;
                updateReadingsPositionLocal();
                ref = null;
            }
        }

        @Override
        protected BaseContentPageView createView(ViewGroup container, int position) {
            // Each page also gets the element that follows it, or null for the last page.
            return new BibleContentFragmentPageView(container.getContext(), mBookInfo, mElements.get(position),
                    (position == getCount() - 1) ? null : mElements.get(position + 1),
                    appContext.getBookProcessor(mBibleInfo),
                    searchOptions,
                    ref);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof BaseContentPageView) {
                ((BaseContentPageView) object).onDestroy();
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        private void onNextClick() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    // Sets ViewPager's private mFirstLayout flag through reflection
    public void setFirstLayout(ViewPager viewPager, boolean firstLayout) {
        // Any failure, such as the field not existing, is only logged and the pager is used
        // unchanged.
        try {
            Field f2 = viewPager.getClass().getDeclaredField("mFirstLayout");
            f2.setAccessible(true);
            f2.set(viewPager, firstLayout);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Fragment-path mode: the adapter has no reference, so onStructureResponse resolves the page
     * from mFragmentPath.
     */
    public void setBookAndFragmentPath(String bookCode, List<String> fragmentPath, int position) {
        mBookInfo = mBibleInfo.getBookById(bookCode);
        mFragmentPath = fragmentPath;
        mReadingPositionModel.setReadingPosition(bookCode, fragmentPath, mBibleInfo == null ? null : mBibleInfo.getBookById(bookCode), mBookStructure);
        mReadingPositionModel.setScrollPosition(position);
        ref = null;
        mAdapter = new FragmentsAdapter(mBookInfo);
        checkPagesCreation();
    }

    public void setBibleInfo(IBibleInfo bibleInfo) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Writes the shared static flag that onResume checks before re-attaching the tab strip.
        active = isVisibleToUser;
    }

    /**
     * Chapter mode: chapter 3 gives mPendingIndex 2, which updateView selects once the structure
     * has loaded.
     */
    public void setBookAndChapter(String bookCode, int chapterNo, int scrollPosition) {
        mBookInfo = mBibleInfo.getBookById(bookCode);
        mPendingIndex = chapterNo - 1;
        Log.e(LOG_TAG, "setBookAndChapter index="+mPendingIndex);
        mReadingPositionModel.setReadingPosition(bookCode, chapterNo, mBookInfo);
        mReadingPositionModel.setScrollPosition(scrollPosition);
        ref = null;
        mAdapter = new ChaptersAdapter(mBookInfo);
        checkPagesCreation();
    }

}
