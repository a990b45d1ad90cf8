/*
 * Lists the FAQ entries of one section in a RecyclerView through FaqListAdapter, and searches only
 * the entry questions. A section requested before the model is injected is parked and replayed
 * from onCreate; the section id is saved and restored in onViewCreated. Matches are counted by
 * splitting each question on the regex from SearchOptions. The next and previous methods turn a
 * global 0-based match index into an entry index plus a position inside that entry, hand both to
 * the adapter and scroll to the entry.
 */
package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.Bean;
import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.faq.FaqEntry;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.model.faq.FaqModelImpl;
import ru.wm.biblecenter.model.faq.FaqSection;
import ru.wm.biblecenter.ui.DividerItemDecoration;
import ru.wm.biblecenter.view.FaqListAdapter;
import ru.wm.biblecenter.view.ListenerProvider;

public class FaqSectionViewFragment extends BaseFaqFragment {
    private static final String LOG_TAG = FaqSectionViewFragment.class.getName();
    /**
     * Handed to each FaqListAdapter this fragment creates.
     */
    protected ListenerProvider mListenerProvider;
    @Bean(FaqModelImpl.class)
    FaqModel faqModel;
    @Bean
    SearchOptions searchOptions;
    /**
     * Id of the shown section; saved even when null.
     */
    private String sectionId;
    private FaqSection section;
    private FaqListAdapter adapter;
    private RecyclerView listView;
    /**
     * Section id requested while faqModel was null; cleared to empty once applied.
     */
    private String pendingSectionId;

    @Override
    public void clearSearch() {
        // Rebinds every row so items redraw from the current adapter and SearchOptions state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getCaption() {
        return (section != null) ? section.name : DataType.FAQ.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isNotEmpty(pendingSectionId)) {
            // Posted because setSectionById needs listView, which exists only after onCreateView.
            new Handler().post(() -> setSectionById(pendingSectionId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.recycler_view, container, false);
        listView = view.findViewById(R.id.scroll_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getResources().getDrawable(R.drawable.rv_divider_8dp), true, true);
        listView.addItemDecoration(dividerItemDecoration);
        listView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(FAQ_SECTION_ID, sectionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Restored here rather than in onCreate because setSectionById sets the adapter on
        // listView.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(FAQ_SECTION_ID) != null) {
                setSectionById(savedInstanceState.getString(FAQ_SECTION_ID));
            }
        }
    }

    @Override
    public void prepareToSearch() {
    }

    public void scrollUp() {
        listView.scrollToPosition(0);
    }

    @Override
    public void search() {
        // Needs an adapter, so a section must already be set before searching.
        String splitRegExp = searchOptions.getSearchRegExPreserveSubQueries();

        int countTotal = 0;
        int count;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FaqEntry entry = adapter.getItem(i);
            // Splitting on the query gives n+1 pieces for n matches: "a x b x c" split on x gives
            // 3 pieces, so 2 matches. The limit -1 keeps the empty piece after a match at the very
            // end of a question.
            String[] queryMatches = entry.question.split(splitRegExp, -1);
            count = queryMatches.length - 1;
            countTotal += count;
        }
        searchOptions.setTotalResultsCount(countTotal);
        if (countTotal > 0) {
            // Setting the current item to the total makes showNextSearch wrap to index 0. With 4
            // matches, 4 >= 4 resets it to 0, the first match is activated and 1 is stored.
            searchOptions.setCurrentItem(countTotal);
            showNextSearch();
        }
    }

    public void setSectionById(String sectionId) {
        // Before injection the request is only remembered.
        if (faqModel == null) {
            this.pendingSectionId = sectionId;
            return;
        }

        this.pendingSectionId = "";
        this.sectionId = sectionId;
        this.section = faqModel.getSectionById(sectionId);
        // A new adapter is built on each call, so the active entry and selection position start
        // over.
        adapter = new FaqListAdapter(sectionId, faqModel.getEntries(section), mListenerProvider, searchOptions);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNextSearch() {
        // 1-based current item read as the 0-based index of the next match; wraps to 0 once it
        // reaches the total.
        int itemToScroll = searchOptions.getCurrentItem();
        if (itemToScroll >= searchOptions.getTotalResultsCount()) {
            itemToScroll = 0;
        }
        int currentMatch;
        int countTotal = 0;
        String splitRegExp = searchOptions.getSearchRegExPreserveSubQueries();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            FaqEntry entry = adapter.getItem(i);
            String[] queryMatches = entry.question.split(splitRegExp, -1);
            currentMatch = queryMatches.length - 1;
            // Entry i owns the global match indices from countTotal up to, but not including,
            // countTotal + currentMatch. With counts 2, 0, 3 and index 3: entry 0 owns 0 to 1,
            // entry 1 owns none, entry 2 owns 2 to 4, so entry 2 becomes active at position 1.
            if (countTotal <= itemToScroll && (countTotal + currentMatch > itemToScroll)) {
                adapter.setActiveEntryIndex(i);
                adapter.setActiveSelectionPosition(itemToScroll - countTotal);
                adapter.notifyDataSetChanged();
                break;
            } else {
                countTotal += currentMatch;
                // The activity's search controls are refreshed once for each entry passed over
                // before the match.
                if (getActivity() instanceof AbstractBaseActivity) {
                    ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
                }
            }
        }

        itemToScroll += 1;
        searchOptions.setCurrentItem(itemToScroll);
        // If no entry took the index, for example with zero matches, the adapter's earlier active
        // entry is scrolled to.
        listView.smoothScrollToPosition(adapter.getActiveEntryIndex());
        listView.invalidate();
    }

    @Override
    public void showPrevSearch() {
        // Steps back one match from the 1-based current item. With 5 matches, current 1 gives -1,
        // which wraps to index 4, and 5 is stored.
        int itemToScroll = searchOptions.getCurrentItem() - 2;
        if (itemToScroll < 0) {
            itemToScroll = searchOptions.getTotalResultsCount() - 1;
        }

        int currentMatch;
        int countTotal = 0;
        String splitRegExp = searchOptions.getSearchRegExPreserveSubQueries();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FaqEntry entry = adapter.getItem(i);
            String[] queryMatches = entry.question.split(splitRegExp, -1);

            currentMatch = queryMatches.length - 1;
            if (countTotal <= itemToScroll && (countTotal + currentMatch > itemToScroll)) {
                adapter.setActiveEntryIndex(i);
                adapter.setActiveSelectionPosition(itemToScroll - countTotal);
                adapter.notifyDataSetChanged();
                break;
            } else {
                countTotal += currentMatch;
            }
        }

        itemToScroll += 1;
        searchOptions.setCurrentItem(itemToScroll);
        listView.smoothScrollToPosition(adapter.getActiveEntryIndex());
        listView.invalidate();
    }

    @Override
    public void updateTextSize() {
        if (adapter != null) {
            // Posted so the rebind runs after the current call returns, letting rows pick up the
            // new text size.
            new Handler().post(() -> adapter.notifyDataSetChanged());
        }
    }
}
