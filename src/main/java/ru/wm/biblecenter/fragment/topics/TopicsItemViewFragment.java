/*
 * Shows one topic inside a scroll view, with a title built from its predl and a description
 * rendered from its HTML text, and searches that text. The topic id is written to the saved state
 * and reapplied when the view is recreated. search, showNextSearch and showPrevSearch share
 * searchOptions, whose current item holds the 1-based number of the match on show. They redraw
 * highlights through highlightTextView and then ask an AbstractBaseActivity host to update its
 * search controls.
 */
package ru.wm.biblecenter.fragment.topics;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.topics.TopicEntry;
import ru.wm.biblecenter.model.topics.TopicsModel;
import ru.wm.biblecenter.view.SelectionCallback;

public class TopicsItemViewFragment extends Fragment implements SearchableContent {

    private static final String LOG_TAG = TopicsItemViewFragment.class.getName();

    private static final String SAVE_STATE_TOPIC_ID = "saveState_TOPIC_ID";

    /**
     * Not assigned in this class; TopicsItemViewFragment_ sets this and searchOptions in its
     * init_.
     */
    TopicsModel mTopicsModel;

    SearchOptions searchOptions;

    private NestedScrollView mScrollView;

    private TextView tvTitle;
    private TextView tvDescription;

    private String mTopicId;

    private TopicEntry topic;

    String caption;

    public String getCaption() {
        return caption;
    }

    public TopicsItemViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(LOG_TAG, "TopicsItemViewFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(LOG_TAG, "TopicsItemViewFragment onCreateView");
        View view = inflater.inflate(R.layout.full_topic_view, container, false);

        mScrollView = view.findViewById(R.id.scroll_view);
        tvTitle = view.findViewById(R.id.item_title);
        tvDescription = view.findViewById(R.id.item_description);
        if (getActivity() != null) {
            tvDescription.setCustomSelectionActionModeCallback(new SelectionCallback(tvDescription, getActivity().getApplicationContext()));
        }
        tvDescription.setTextIsSelectable(true); //show copy dialog
        Util.removeUnderlines(tvDescription);
        Util.removeUnderlines(tvTitle);

        if (savedInstanceState != null) {
            setTopicById(savedInstanceState.getString(SAVE_STATE_TOPIC_ID));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_STATE_TOPIC_ID, mTopicId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Needs the views from onCreateView and a non-null mTopicsModel. The id is stored first so it
     * is saved even when no entry matches; an unknown id leaves the views unchanged.
     */
    public void setTopicById(String id) {
        Log.e(LOG_TAG, "TopicsItemViewFragment setTopicById");
        mTopicId = id;
        if (mTopicId != null) {
            topic = mTopicsModel.getEntryByAlias(id);
            if (topic == null)
                return;
            String preposition = " ";

            // The initial blank is always replaced: " об " before a predl that Util.startWithVowel
            // accepts, " о " otherwise. The caption trims and capitalizes it, giving "Об" or "О",
            // a space and predl.
            if(Util.startWithVowel(topic.predl)) {
                preposition = " об ";
            }
            else
                preposition = " о ";
            tvTitle.setText(getString(R.string.topic_item_title, preposition, topic.predl));
            caption = StringUtils.capitalize(preposition.trim()) + " " + topic.predl;

            tvDescription.setText(Html.fromHtml(Util.normalizeStr(topic.text)));
            Util.removeUnderlines(tvDescription);
            mScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Sums the lengths of the pieces between matches up to piece index, which counts the
     * characters before match index while leaving out the matched text itself. For piece lengths
     * 10, 5 and 7 and index 1 it returns 15; indexes past the last piece add nothing.
     */
    private int getPositionInTextByIndex(String plainText, int index) {
        //разделяем текст на слова
        String[] parts = plainText.split(searchOptions.getSearchRegExPreserveSubQueries());
        int allLen = 0;
        for (int i = 0; i <= index; i++) {
            if (i < parts.length)
                allLen += parts[i].length();
        }
        return allLen;
    }

    private void scrollToIndex(int index) {
        String plainText = tvDescription.getText().toString();

        // Maps the character position to a y offset in proportion to the text's height, then moves
        // up five lines so the match is not at the top edge. With height 2000, position 300 of
        // 1200 characters and line height 40, this gives 500 - 200 = 300.
        int endY = (tvDescription.getHeight() * getPositionInTextByIndex(plainText, index)) / plainText.length();

        endY -= tvDescription.getLineHeight() * 5;

        mScrollView.setSmoothScrollingEnabled(true);
        mScrollView.smoothScrollTo(0, endY);
    }


    @Override
    public void prepareToSearch() {
    }


    @Override
    public void search() {
        // Clearing first drops the spans of an earlier query before counting and highlighting from
        // match 0.
        clearSearch();

        int res = searchOptions.getCountFromTextViews(mScrollView);
        searchOptions.setTotalResultsCount(res);
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(0));

        if (getActivity() instanceof AbstractBaseActivity)
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
    }

    /**
     * Resetting the title to its plain string strips its spans. The description is rebuilt from
     * the topic's HTML, which drops highlights, so underlines are removed again.
     */
    @Override
    public void clearSearch() {
        //убираем выделения поиска
        tvTitle.setText(tvTitle.getText().toString());
        if(topic != null) {
            tvDescription.setText(Html.fromHtml(Util.normalizeStr(topic.text)));
            Util.removeUnderlines(tvDescription);
        }
    }

    @Override
    public void showNextSearch() {
        //выделяем следующее совпадение
        int nextItem = searchOptions.getCurrentItem();
        // The current item doubles as the zero-based index of the next match and wraps to 0 past
        // the end. With 3 results and current item 3, the first match is shown and the current
        // item becomes 1.
        if (nextItem >= searchOptions.getTotalResultsCount())
            nextItem = 0;

        searchOptions.setCurrentItem(Math.min((nextItem + 1), searchOptions.getTotalResultsCount()));

        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(nextItem));

        scrollToIndex(nextItem);
        if (getActivity() instanceof AbstractBaseActivity)
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
    }

    @Override
    public void showPrevSearch() {

        // Subtracting 2 turns the 1-based current item into the index of the match before it,
        // wrapping to the last match from the first. With 3 results and current item 1, index 2 is
        // shown and the current item becomes 3.
        int indexToSelect = searchOptions.getCurrentItem() - 2;
        if (indexToSelect < 0) {
            indexToSelect = searchOptions.getTotalResultsCount() - 1;
        }
        searchOptions.setCurrentItem(indexToSelect + 1);
        searchOptions.highlightTextView(mScrollView, searchOptions.getQuery(), new MutableInt(indexToSelect));

        scrollToIndex(indexToSelect);
        if (getActivity() instanceof AbstractBaseActivity)
            ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
    }

    public void scrollUp() {
        mScrollView.smoothScrollTo(0, 0);
    }
}
