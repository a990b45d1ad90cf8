/*
 * Shows one FAQ entry's question and answer as HTML in a scroll view, reading entries from the
 * injected FaqModel. An entry requested before injection is parked in pendingEntryId and replayed
 * from onCreate. Saved state keeps the section and entry ids, and onCreateView reloads them.
 * Search works on the shared SearchOptions: search counts matches and marks the first one. The
 * next and previous methods move a 1-based current item cyclically, highlight the matching text
 * and ask the hosting activity to refresh its search controls.
 */
package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import org.androidannotations.annotations.Bean;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.language.TimeParsingAndFormattingStrategy;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.faq.FaqEntry;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.model.faq.FaqModelImpl;
import ru.wm.biblecenter.model.faq.FaqSection;
import ru.wm.biblecenter.view.SelectionCallback;

public class FaqItemViewFragment extends BaseFaqFragment {
    private static final String SAVE_STATE_FAQ_ID = "saveState_FAQ_ID";
    private static final String LOG_TAG = FaqItemViewFragment.class.getName();
    /**
     * Entry id asked for while mFaqModel was still null; an empty string means nothing is pending.
     */
    String pendingEntryId = "";
    /**
     * Section of the shown entry; while null, getCaption falls back to the FAQ title.
     */
    FaqSection section;
    /**
     * These beans are assigned by FaqItemViewFragment_.init_ before super.onCreate runs.
     */
    @Bean
    protected TimeParsingAndFormattingStrategy mTimeFormatter;
    @Bean(FaqModelImpl.class)
    protected FaqModel mFaqModel;
    @Bean
    protected SearchOptions searchOptions;
    /**
     * Id of the entry on screen; null until an entry is first set, and while null nothing is saved
     * in onSaveInstanceState.
     */
    private String mFaqEntryId;
    private TextView mQuestion;
    private TextView mAnswer;
    private NestedScrollView mScrollView;

    @Override
    public void clearSearch() {
        // Re-renders the entry from the model so highlight spans from an earlier search are
        // replaced; does nothing if no entry has been shown.
        if (!TextUtils.isEmpty(mFaqEntryId) && mFaqModel != null) {
            FaqEntry faqEntry = mFaqModel.getEntryById(mFaqEntryId);
            if (faqEntry != null) {
                mQuestion.setText(HtmlCompat.fromHtml(Util.normalizeStr(faqEntry.question), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
                mAnswer.setText(HtmlCompat.fromHtml(Util.normalizeStr(faqEntry.answer), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
            } else {
                mQuestion.setText("");
                mAnswer.setText("");
            }

            Util.removeUnderlines(mQuestion);
            Util.removeUnderlines(mAnswer);
        }
    }

    @Override
    public String getCaption() {
        return (section != null) ? section.name : DataType.FAQ.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(LOG_TAG, "CREATE!!!");
        if (mFaqModel == null) {
            Log.e(LOG_TAG, "mFaqModel not injected!!!" + toString());
        }

        // Posted instead of called directly because the views that the two-argument overload
        // touches are created only later, in onCreateView.
        if (StringUtils.isNotEmpty(pendingEntryId)) {
            new Handler().post(() -> setFaqEntryById(pendingEntryId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(LOG_TAG, "CREATE View!!!");
        final View view = inflater.inflate(R.layout.faq_item, container, false);

        mScrollView = view.findViewById(R.id.scroll_view);

        mQuestion = view.findViewById(R.id.question);
        mAnswer = view.findViewById(R.id.answer);

        if (getActivity() != null) {
            // Selection callbacks and selectable text are set up only while attached to an
            // activity, since they need its application context.
            mQuestion.setCustomSelectionActionModeCallback(new SelectionCallback(mQuestion, getActivity().getApplicationContext()));
            mQuestion.setTextIsSelectable(true);

            mAnswer.setCustomSelectionActionModeCallback(new SelectionCallback(mAnswer, getActivity().getApplicationContext()));
            mAnswer.setTextIsSelectable(true);
        }

        // Restores only when an entry id was saved; the section id may be absent, in which case
        // section becomes whatever getSectionById returns for null.
        if (savedInstanceState != null && (StringUtils.isNotEmpty(savedInstanceState.getString(SAVE_STATE_FAQ_ID)))) {
            setFaqEntryById(savedInstanceState.getString(FAQ_SECTION_ID), savedInstanceState.getString(SAVE_STATE_FAQ_ID));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (mFaqEntryId != null) {
            if (section != null) {
                // Section id is written only when known, so a restore can see an entry id without
                // one.
                outState.putString(FAQ_SECTION_ID, section.id);
            }
            outState.putString(SAVE_STATE_FAQ_ID, mFaqEntryId);
        }
        super.onSaveInstanceState(outState);
    }

    public void scrollUp() {
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void search() {
        // Clearing first re-renders plain text, so the count and highlights start from unmarked
        // content.
        clearSearch();
        final int itemCount = searchOptions.getCountFromTextViews(mScrollView);
        searchOptions.setTotalResultsCount(itemCount);
        // Current item is 1-based: it becomes 0 when there are no matches and 1 otherwise.
        searchOptions.setCurrentItem(Math.min(1, searchOptions.getTotalResultsCount()));
        // A fresh counter of 0 makes highlighting start at the first match.
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(0));
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(0));

        if (getActivity() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
        }
    }

    public void setFaqEntryById(String entryId) {
        // Before injection the request is only remembered; onCreate replays it.
        if (mFaqModel == null) {
            this.pendingEntryId = entryId;
            return;
        }

        this.pendingEntryId = "";
        FaqSection faqSection = null;

        // Finds the entry's section by a case-insensitive id match. The break leaves only the
        // inner loop, so if several sections hold the id, the last one wins. If no section holds
        // it, the display is left unchanged.
        for (FaqSection section : mFaqModel.getSections()) {
            for (FaqEntry entry : mFaqModel.getEntries(section)) {
                if (entry.id.equalsIgnoreCase(entryId)) {
                    faqSection = section;
                    break;
                }
            }
        }
        if (faqSection != null) {
            setFaqEntryById(faqSection.id, entryId);
        }
    }

    public void setFaqEntryById(String sectionId, String entryId) {
        // Jumps to the top only when a different entry is shown, comparing ids case-insensitively.
        // Re-showing the same entry keeps the scroll position.
        if (!StringUtils.equalsIgnoreCase(mFaqEntryId, entryId)) {
            mScrollView.scrollTo(0, 0);
        }
        mFaqEntryId = entryId;
        // Needs mFaqModel and the views to exist; the one-argument overload guards only the model.
        FaqEntry faqEntry = mFaqModel.getEntryById(mFaqEntryId);
        this.section = mFaqModel.getSectionById(sectionId);

        if (faqEntry != null) {
            mQuestion.setText(HtmlCompat.fromHtml(Util.normalizeStr(faqEntry.question), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
            mAnswer.setText(HtmlCompat.fromHtml(Util.normalizeStr(faqEntry.answer), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
        } else {
            mQuestion.setText("");
            mAnswer.setText("");
        }

        Util.removeUnderlines(mQuestion);
        Util.removeUnderlines(mAnswer);
    }

    @Override
    public void showNextSearch() {
        // The stored 1-based current item equals the 0-based index of the next match. With 3
        // matches and current 1, index 1 is highlighted and 2 is stored. With current 3 it wraps
        // to index 0 and stores 1.
        int currentItem = this.searchOptions.getCurrentItem();
        if (currentItem >= searchOptions.getTotalResultsCount()) {
            currentItem = 0;
        }

        searchOptions.setCurrentItem(Math.min(currentItem + 1, searchOptions.getTotalResultsCount()));
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(currentItem));

        if (getActivity() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
        }
    }

    @Override
    public void showPrevSearch() {
        // Subtracting 2 turns the 1-based current item into the 0-based previous match. With 3
        // matches, current 3 gives index 1 and stores 2. Current 1 gives -1, wraps to index 2 and
        // stores 3.
        int currentItem = this.searchOptions.getCurrentItem() - 2;
        if (currentItem < 0) {
            currentItem = searchOptions.getTotalResultsCount() - 1;
        }

        searchOptions.setCurrentItem(currentItem + 1);
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(currentItem));

        if (getActivity() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
        }
    }

    /**
     * Nothing to resize here; the text keeps its layout-defined size.
     */
    @Override
    public void updateTextSize() {
    }
}
