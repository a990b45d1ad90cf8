/*
 * Shows one day's reading for a program as a swipeable pager with one tab per verse reference.
 * Each tab is backed by a verse fragment that is created when the tab is added and kept with its
 * tab data. setReadingsItem loads the reading from the readings model, rebuilds the tabs and picks
 * a start tab. The tab indicator and a category caption are handed to the hosting toolbars rather
 * than shown in this layout. Search calls go to the fragment of the current page, and paging is
 * locked while a search is active.
 */
package ru.wm.biblecenter.fragment.readings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.language.TimeParsingAndFormattingStrategy;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.ReadingsModel;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.view.DisabledViewPager;

public class ReadingsItemViewFragment extends Fragment implements SearchableContent {

    private static final String LOG_TAG = ReadingsItemViewFragment.class.getCanonicalName(); // Log cat tag
    private static final String REF = "ref";
    /**
     * Key under which the ordinal of the shown reading's Program is saved; only the program
     * survives recreation, not the selected verse.
     */
    private static final String SAVE_STATE_INDEX = "saveState_INDEX";

    /**
     * Reading currently shown; when it is null, setReadingItem does nothing and the existing tabs
     * stay.
     */
    private ReadingItem reading;

    private DisabledViewPager mViewPager;
    private TextIndicatorAdapter mAdapter;

    private TabLayout mTitlePageIndicator;

    /**
     * These are assigned by ReadingsItemViewFragment_ in onCreate, before onCreateView, which
     * already reads them when restoring state.
     */
    BooksModel mBooksModel;
    ReadingsModel mReadingsModel;
    NotesModel mNotesModel;
    TimeParsingAndFormattingStrategy mTimeFormatter;

    private View captionViewContainer;
    private TextView categoryCaption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.reading_item_pager, container, false);
        mViewPager = parent.findViewById(R.id.pager);

        if (getActivity() != null) {
            // The adapter uses the activity's fragment manager, not a child one; without an
            // activity the adapter stays null and the pager gets none.
            mAdapter = new TextIndicatorAdapter(getActivity().getSupportFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);

        // The indicator is shown in the bottom toolbar, so it is detached from the pager layout
        mTitlePageIndicator = parent.findViewById(R.id.reading_item_pager_indicator);
        ((ViewGroup) mTitlePageIndicator.getParent()).removeView(mTitlePageIndicator);

        // The caption view is inflated with attachToRoot false and is not added here;
        // getToolbarCaptionView hands it to the toolbar.
        captionViewContainer = inflater.inflate(R.layout.reading_item_toolbar_caption, container, false);
        categoryCaption = captionViewContainer.findViewById(R.id.reading_item_category);

        /*
         * Restore state
         */
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_INDEX)) {
            int ordinal = savedInstanceState.getInt(SAVE_STATE_INDEX);
            // The saved ordinal is bounds-checked against Program.values(), so an out-of-range
            // value is ignored instead of throwing.
            if (ordinal >= 0 && ordinal < Program.values().length) {
                Program program = Program.values()[ordinal];
                // A null verse makes setReadingItem fall back to the note-related tab or the first
                // one, since the selected verse is not saved.
                setReadingsItem(program, null);
            }
        }

        return parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (reading != null) {
            // Nothing is saved when the reading's programId maps to no Program, so a restore then
            // leaves the pager empty.
            Program readingProgram = Program.get(reading.programId);
            if (readingProgram != null) {
                outState.putInt(SAVE_STATE_INDEX, readingProgram.ordinal());
            }
        }
        super.onSaveInstanceState(outState);
    }

    private String getCategoryName() {
        if (reading != null) {
            Program readingProgram = Program.get(reading.programId);
            // The main program gets no caption text; any other program shows its name.
            return readingProgram != Program.MAIN ? readingProgram.getName() : "";
        } else {
            return "";
        }
    }

    /**
     * Заполняет вкладки ссылками чтения и выбирает стартовую вкладку:
     * совпадающую с verse, если он задан, иначе связанную с заметкой на день,
     * иначе первую.
     */
    private void setReadingItem(@Nullable AbstractVerseRef verse) {
        if (reading == null || reading.verses == null) {
            return;
        }

        // Old tabs are dropped first; each addTab below then creates a fresh verse fragment for
        // its position.
        mAdapter.clearAllTabs();

        int startPosition = 0;
        int tabIndex = 0;
        // The note is looked up by the reading's program and publication date and may be null.
        NoteItem note = mNotesModel.getNote(reading.programId, reading.pubDate);

        for (AbstractVerseRef verseRef : reading.verses) {
            mAdapter.addTab(mBooksModel.formatVersesRefShort(verseRef), verseRef, reading.programId);
            if (verse != null) {
                // Matching uses equals on the verse refs; a verse that matches no tab leaves the
                // start at 0.
                if (verseRef.equals(verse)) {
                    startPosition = tabIndex;
                }
            } else if (note != null) {
                // Each related tab overwrites startPosition, so the last one wins: verses [A, B,
                // C] with a note relating B and C start on index 2.
                if (note.relatedVerses != null && note.relatedVerses.contains(verseRef)) {
                    startPosition = tabIndex;
                }

            }
            tabIndex++;
        }

        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged drops all current
        // pages and reloads them from the new tab list, so setCurrentItem then addresses the new
        // tabs.
        mAdapter.updateFragments();
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(startPosition);
        // The indicator is bound through post, so setupTabIndicator runs later on the UI thread
        // rather than inside this call.
        mTitlePageIndicator.post(this::setupTabIndicator);
    }

    private void setupTabIndicator() {
        mTitlePageIndicator.setupWithViewPager(mViewPager);

        // The first child of the TabLayout is taken to be the strip of tab views with LinearLayout
        // params; a weight of 1 on each tab spreads them evenly across the width.
        ViewGroup tabStrip = (ViewGroup) mTitlePageIndicator.getChildAt(0);
        for (int i = 0; i < mTitlePageIndicator.getTabCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tab.getLayoutParams();
            p.weight = 1;
            tab.setLayoutParams(p);
        }
    }

    public void setReadingsItem(@Nullable Program program, @Nullable AbstractVerseRef verse) {
        // If the model returns no reading, setReadingItem returns early and the previous tabs stay
        // on screen.
        reading = mReadingsModel.getReadingItem(program);
        setReadingItem(verse);
    }

    @Override
    public void clearSearch() {
        // Paging is re-enabled first, undoing the lock that search sets so the user stays on the
        // page being searched.
        mViewPager.setPagingEnabled(true);
        if (mAdapter != null) {
            // getItem returns the stored fragment for the current tab index, so the call reaches
            // the page the user sees.
            SearchableContent fragment = (SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem());
            fragment.clearSearch();
        }
    }

    @Override
    public void prepareToSearch() {
    }

    @Override
    public void search() {
        SearchableContent fragment = (SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem());
        fragment.search();
        mViewPager.setPagingEnabled(false);
    }

    @Override
    public void showNextSearch() {
        SearchableContent fragment = (SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem());
        fragment.showNextSearch();
    }

    @Override
    public void showPrevSearch() {
        SearchableContent fragment = (SearchableContent) mAdapter.getItem(mViewPager.getCurrentItem());
        fragment.showPrevSearch();
    }

    public void scrollUp() {
        // The cast relies on every page being a ReadingsItemViewVerseFragment, which holds because
        // createFragment builds only those.
        ReadingsItemViewVerseFragment fragment = (ReadingsItemViewVerseFragment) mAdapter.getItem(mViewPager.getCurrentItem());
        fragment.scrollUp();
    }

    public View getBottomToolbarContentView() {
        // With one verse ref or none there is nothing to switch between, so no indicator is
        // offered to the bottom toolbar.
        if (mAdapter.getCount() > 1) {
            return mTitlePageIndicator;
        } else {
            return null;
        }
    }

    public View getToolbarCaptionView() {
        String categoryNameStr = getCategoryName();
        // An empty name, as for the main program, hides the caption instead of showing a blank
        // line.
        if (StringUtils.isEmpty(categoryNameStr)) {
            categoryCaption.setVisibility(View.GONE);
        } else {
            categoryCaption.setVisibility(View.VISIBLE);
            categoryCaption.setText(categoryNameStr);
        }
        return captionViewContainer;
    }

    /**
     * Pager adapter whose pages live in its own tab list: each TabInfo holds the tab title, verse
     * ref, program id and the fragment made for it, and getCount is the list size.
     */
    public static class TextIndicatorAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<TabInfo> mTabs = new ArrayList<>();

        FragmentManager mFragmentManager;

        TextIndicatorAdapter(FragmentManager manager) {
            super(manager);
            mFragmentManager = manager;
        }

        TabInfo addTab(String tabText, AbstractVerseRef verseRef, String programId) {
            TabInfo tab = new TabInfo(tabText, verseRef, programId);
            // getItem at index size() is past the end of the list, so here it always builds a new
            // fragment, which gets the tab's content before the tab is stored.
            final Fragment fragment = getItem(mTabs.size());
            tab.fragment = fragment;
            ((ReadingsItemViewVerseFragment) fragment).setContent(tab.verseRef, tab.programId);
            mTabs.add(tab);
            return tab;
        }

        void clearAllTabs() {
            // Only the list is cleared; the pager learns of the change on the next
            // notifyDataSetChanged.
            mTabs.clear();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged remove and
            // recreate all pages instead of keeping old ones by position.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        Fragment createFragment(int position) {
            return ReadingsItemViewVerseFragment_
                    .builder()
                    .build();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions inside the list return the tab's own fragment; positions beyond it get a
            // new fragment that no tab holds.
            if (mTabs.size() > position) {
                return mTabs.get(position).fragment;
            } else {
                return createFragment(position);
            }
        }

        @Override
        public String getPageTitle(int position) {
            // Supplies the tab labels that setupWithViewPager reads; the position must lie within
            // the list.
            return mTabs.get(position).tag;
        }

        /**
         * Pushes each tab's verse ref and program id to its fragment again, skipping tabs without
         * a fragment.
         */
        void updateFragments() {
            for (int i = 0; i < getCount(); i++) {
                TabInfo tab = mTabs.get(i);
                if (tab.fragment != null) {
                    ((ReadingsItemViewVerseFragment) tab.fragment).setContent(tab.verseRef, tab.programId);
                }
            }
        }

        static final class TabInfo {
            private final String tag;
            /**
             * The only mutable field; addTab fills it right after construction.
             */
            private Fragment fragment;
            private final AbstractVerseRef verseRef;
            private final String programId;

            TabInfo(String tag, AbstractVerseRef verseRef, String programId) {
                this.tag = tag;
                this.verseRef = verseRef;
                this.programId = programId;
            }
        }
    }
}
