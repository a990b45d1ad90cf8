/*
 * Builds a scrollable list of reading cards and searches the text inside it. onCreateView puts a
 * lead card for the model's first item on top, then adds one card per reading program that has an
 * item, and each tappable card reports its program to the listener provider. The search methods
 * pass the scroll view to SearchOptions, which counts and highlights matches in its TextViews and
 * returns the view holding a match to scroll to. search() stores the total that showNextSearch and
 * showPrevSearch wrap against, so it has to run before them.
 */
package ru.wm.biblecenter.fragment.readings;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.language.TimeParsingAndFormattingStrategy;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.ReadingsModel;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.view.ListenerProvider;
import ru.wm.biblecenter.view.ReadingItemListFirstView;
import ru.wm.biblecenter.view.ReadingItemListView;

public class ReadingsItemsListFragment extends Fragment implements SearchableContent {
    private static final String LOG_TAG = ReadingsItemsListFragment.class.getName();
    /**
     * These collaborators are assigned from outside before onCreate, and onCreateView dereferences
     * mReadingsModel, so the view cannot be built until they are set.
     */
    ReadingsModel mReadingsModel;
    ListenerProvider mListViewsListenersProvider;
    TimeParsingAndFormattingStrategy timeParsingAndFormattingStrategy;
    BooksModel booksModel;
    NotesModel notesModel;
    SearchOptions searchOptions;
    /**
     * Set in onCreateView. scrollUp guards against null, but the search methods pass it straight
     * to SearchOptions.
     */
    private NestedScrollView mScrollView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflated view is not attached to container here because the fragment manager
        // attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.reading_items, container, false);

        mScrollView = contentView.findViewById(R.id.scroll_view);

        ViewGroup root = contentView.findViewById(R.id.reading_item_pager_root);

        ReadingItemListFirstView readingItemListFirstView = new ReadingItemListFirstView(
                booksModel, timeParsingAndFormattingStrategy, notesModel, mReadingsModel, getContext(), root);
        readingItemListFirstView.updateWithItemInfo(mReadingsModel.getFirstItem());


        readingItemListFirstView.setOnClickListener(v -> {
            // Both the provider and its listener are looked up on every click, so a listener set
            // after the view is built is still used, and a missing one makes the tap do nothing.
            if (mListViewsListenersProvider != null && mListViewsListenersProvider.getReadingItemSelectedListener() != null)
                mListViewsListenersProvider.getReadingItemSelectedListener().onReadingItemSelected(Program.MAIN, null);
        });
        readingItemListFirstView.setClickable(true);
        root.addView(readingItemListFirstView);

        // Program cards follow the lead card in the order getReadingPrograms returns, and programs
        // with no item get no card.
        for (Program program : Program.getReadingPrograms()) {
            ReadingItem currentItem = mReadingsModel.getReadingItem(program);
            if (currentItem == null) {
                continue;
            }

            ReadingItemListView card = new ReadingItemListView(booksModel, getContext(), root);
            card.updateWithItemInfo(currentItem);
            root.addView(card);


            // A card whose item has no verses is still shown but has no click handler.
            if (currentItem.verses != null) {

                // Each pass of the enhanced for loop has its own program variable, so every card
                // reports the program it was built for.
                card.setOnClickListener(v -> {
                    if (mListViewsListenersProvider != null && mListViewsListenersProvider.getReadingItemSelectedListener() != null)
                        mListViewsListenersProvider.getReadingItemSelectedListener().onReadingItemSelected(program, null);
                });
                card.setClickable(true);
            }

        }

        return contentView;
    }

    public void scrollUp() {
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Walks up from child to mainParent, adding each view's left and top to accumulatedOffset,
     * which gives child's position inside mainParent. For example, a TextView at top 40 inside a
     * group at top 100 gives y = 140. The offset of mainParent itself is never added, and child
     * must sit somewhere below mainParent because the walk stops only on reaching it.
     */
    private void getDeepChildOffset(final View mainParent,
                                    ViewParent parent,
                                    final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup,
                accumulatedOffset);
    }


    private void scrollToView(NestedScrollView scrollView, View view) {
        Point childOffset = new Point();
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        // Only the vertical offset is used, because the list scrolls only vertically.
        scrollView.smoothScrollTo(0, childOffset.y);
    }

    @Override
    public void clearSearch() {
        if (searchOptions != null) {
            // The highlight pass is re-run after the query is cleared, so it works from the empty
            // query rather than the old one.
            searchOptions.setQuery("");
            searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(0));
        }
    }

    @Override
    public void prepareToSearch() {
    }

    @Override
    public void search() {
        // The total is stored first so that next and previous can wrap against it. Highlighting
        // starts at index 0, and the view it returns holds the first match.
        int count = searchOptions.getCountFromTextViews(mScrollView);
        searchOptions.setTotalResultsCount(count);
        TextView firstView = searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(0));
        if (count > 0 && firstView != null) {
            scrollToView(mScrollView, firstView);
        }
    }

    @Override
    public void showNextSearch() {

        // The current item is 1-based, and the value passed as the index is the 0-based position
        // of the next match. With a total of 3 and a current item of 3, the index wraps to 0 and
        // the current item becomes 1.
        int prevPos = searchOptions.getCurrentItem();
        if (prevPos >= searchOptions.getTotalResultsCount()) {
            prevPos = 0;
        }
        searchOptions.setCurrentItem(prevPos + 1);
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(prevPos));
    }

    @Override
    public void showPrevSearch() {
        // Subtracting 2 from the 1-based current item gives the 0-based index of the previous
        // match. A current item of 3 gives index 1 and stores 2, while a current item of 1 gives
        // -1, which wraps to total - 1, the last match.
        int prevPos = searchOptions.getCurrentItem();
        prevPos -= 2;
        if (prevPos < 0) {
            prevPos = searchOptions.getTotalResultsCount() - 1;
        }
        searchOptions.setCurrentItem(prevPos + 1);
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(prevPos));
        // The view returned by this pass is the one scrolled into sight.
        TextView view = searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(prevPos));
        if (view != null) {
            scrollToView(mScrollView, view);
        }
    }

}
