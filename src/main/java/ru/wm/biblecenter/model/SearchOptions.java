package ru.wm.biblecenter.model;

import android.content.Context;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.fragment.bible.BibleNavigationBookSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationChapterSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragmentSelectionView;
import ru.wm.biblecenter.model.books.BookGroups;
import ru.wm.biblecenter.model.search.SearchMode;

/**
 * Holds the current search: the query, mode, exact flag and book subset, plus transient counters
 * used while stepping through matches and highlighting them.
 */
public class SearchOptions
{
    public static final String EXACT_REFERENCE_KEY = "exactReference";
    public static final String FIRST_VERSE_KEY = "SCROLL_TO VERSE";
    public static final String SEARCH_NAVIGATION_KEY = "navigationPosition";
    public static final String RETURN_BACK_KEY = "return back";


// <editor-fold defaultstate="collapsed" desc=" Private Fields ">

    /**
     * case insensitive +unicode support regexp prefix
     */
    private final transient String CASE_INSENSITIVE_PREFIX = "(?iu)";

    @Expose
    private String query = "";
    /**
     * Stored in JSON under "category", so renaming this field does not change saved data, but
     * renaming enum constants does.
     */
    @Expose
    @SerializedName("category")
    private SearchMode searchMode = SearchMode.NONE;
    @Expose
    private boolean exact;

    /**
     * количество результатов найденых с указанными настройками, ну или в единицу/0, если искали  поднаборы настроек
     */
    private transient int totalResultsCount = 0;
    /**
     * порядковый номер результата (если есть есть таблица в которой есть ячейка - то нумерует ячейки, а не таблицы)
     */
    private transient int currentItem = 0;
    /**
     * id книги подмножества в текущем запросе
     */
    @Expose
    private String subset = "";

    /**
     * These color ints stay 0 until SearchOptions_.init_ fills them from resources.
     */
    int clSearchRes;
    int clSearchResActive;

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" private methods ">

    /**
     * Recursively concatenates offsets of parent ViewGroups
     * from given childFrom up to topParent ViewGroup, returning result.
     *
     * @param topParent is scrollable ViewGroup
     * @param childFrom is parent of the current view in hierarchy
     * @param curr      is the view whose offset is added
     * @param point     returns offset of childFrom from topParent
     */
    private void getDeepChildOffset(final ViewGroup topParent, final ViewParent childFrom, //
                                    final View curr, final Point point)
    {
        // Each level adds curr's position inside its parent. topParent must be an ancestor of
        // curr; otherwise the climb passes it and reaches a parent that is not a ViewGroup, and
        // the cast fails.
        ViewGroup pp = (ViewGroup) childFrom;
        point.x += curr.getLeft();
        point.y += curr.getTop();
        if (pp.equals(topParent))
            return;
        else
            getDeepChildOffset(topParent, pp.getParent(), pp, point);
    }

    /**
     * Side effect: NONE, LOCAL and any other mode are switched to LOCAL here, so reading the label
     * can change the search mode.
     */
    private int getSearchModeStringId()
    {
        int res;
        switch (getSearchMode())
       {
            case TEXT:
                res = R.string.search_range_bible;
                break;
            case NOTE:
                res = R.string.search_range_notes;
                break;
            case TOPIC:
                res=R.string.search_range_topic;
                break;
            case FAQ:
                res=R.string.search_range_faq;
                break;
            case NONE:
            case LOCAL:
            default:
                setSearchMode(SearchMode.LOCAL);
                res = R.string.search_range_local;
                break;
        }
        return res;
    }

    /**
     * build regexp for one or more words search (with preservation and without, see note to method <b>getSearchRegExPreserveSubQueries</b>)
     *
     * @return string representing valid RegEx (prefixed by <b>CASE_INSENSITIVE_PREFIX</b>)
     */
    private String getSearchRegEx()
    {
        // Exact mode puts the whole query in one group between word boundaries. The query is
        // quoted, so brackets and other regex characters in it are matched as typed.
        StringBuilder res = new StringBuilder()// add border conditions
                .append(CASE_INSENSITIVE_PREFIX)
                .append("(\\b").append(Pattern.quote(getQuery())).append("\\b)");
        // Non-exact mode matches any single word of the query, without word boundaries. For
        // example, "bread of life" gives (?iu)(\Qbread\E)|(\Qof\E)|(\Qlife\E). An empty or blank
        // query yields "" here, but not in exact mode.
        if (!isExact())
        {
            if (StringUtils.isBlank(getQuery()))
                return "";
            String[] tokens = StringUtils.split(getQuery()); //separate each word, without empty ones
            res = new StringBuilder(CASE_INSENSITIVE_PREFIX);
            for (int i = 0; i < tokens.length; ++i)
            {
                res.append("(").append(Pattern.quote(tokens[i])).append(")");
                if (i < tokens.length - 1)
                    res.append("|");
            }
        }
        return res.toString();
    }

    private void scrollToView(NestedScrollView scrollViewParent, View view, int deltaY)
    {
        // Get deepChild Offset
        Point childOffset = new Point();
        // The offset is measured from the scroll view's content, and deltaY is added on top of the
        // view's own position.
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // Scroll to child.
        scrollViewParent.smoothScrollTo(0, childOffset.y + deltaY);
    }

// </editor-fold>

    public int decrCurrentItem()
    {
        // Never goes below 0.
        if (--currentItem < 0)
            currentItem = 0;
        return currentItem;
    }

    /**
     * routine for counting search matches in TextViews
     *
     * @param view - view to take text data from
     * @return number of matches found in the view and its children
     */
    public int getCountFromTextViews(final View view)
    {
        int counter = 0;
        // The toolbar title is never searched or counted, and toolbar and navigation groups are
        // skipped below.
        if ((view instanceof TextView)
                && !(view.getId() == R.id.toolbar_title))
        {
            TextView child = (TextView) view;
            String currentString = child.getText().toString();
            // Splitting around n matches gives n + 1 pieces, so the count is pieces minus one. The
            // limit -1 keeps the empty piece after a match that ends the text.
            String[] tokens = currentString.split(getSearchRegEx(), -1);
            counter += (tokens.length - 1);
        } else if ((view instanceof ViewGroup)
                &&  // skip toolbar and navigation views
                !((view.getId() == R.id.toolbar) || (view instanceof BibleNavigationBookSelectionView)
                        || (view instanceof BibleNavigationChapterSelectionView)
                        || (view instanceof NavigationView)
                        || (view instanceof BibleNavigationFragmentSelectionView)))
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int ii = 0; ii < viewGroup.getChildCount(); ii++)
            {
                View child = viewGroup.getChildAt(ii);
                counter += getCountFromTextViews(child);
            }
        }
        return counter;
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    public String getQuery()
    {
        return query;
    }

    public SearchMode getSearchMode()
    {
        return searchMode;
    }

    /**
     * In TEXT mode the label is the subset's group name. If that name is empty, the group name for
     * "" is used instead.
     */
    public String getSearchModeString(Context context)
    {
        if (SearchMode.TEXT == getSearchMode())
        {
            final String bookName = BookGroups.getGroupName(subset);
            return StringUtils.isEmpty(bookName)? BookGroups.getGroupName("") : bookName;
        } else
            return context.getResources().getString(getSearchModeStringId());
    }

    /**
     * These are the same patterns as getSearchRegEx, but as lookbehinds. The text is split just
     * after each match, so each piece ends with its match. highlightTextView pairs these pieces
     * with the getSearchRegEx pieces to find each match's bounds.
     */
    public String getSearchRegExPreserveSubQueries()
    {
        // main fired search query preserved
        StringBuilder res = new StringBuilder()
                .append(CASE_INSENSITIVE_PREFIX)
                .append("(?<=\\b").append(Pattern.quote(getQuery())).append("\\b)");
        if (!isExact())
        {
            if (StringUtils.isBlank(getQuery()))
                return "";
            String[] tokens = StringUtils.split(getQuery()); //separate each word, without empty ones
            res = new StringBuilder(CASE_INSENSITIVE_PREFIX);
            for (int i = 0; i < tokens.length; ++i)
            {
                res.append("(?<=").append(Pattern.quote(tokens[i])).append(")");
                if (i < tokens.length - 1)
                    res.append("|");
            }
        }
        return res.toString();
    }

    public String getSubset()
    {
        // Never returns null; a null subset reads as "".
        return subset == null ? "" : subset;
    }

    /**
     * Количество результатов поиска с учетом записанных в себе настроек (например в случае поиска по категории БИБЛИИ
     * количество совпадений на всю библию, в случае если было установлено подмножество в виде конкретной книги =>
     * количество совпадений в данной книге и т.д.)
     */
    public int getTotalResultsCount()
    {
        return totalResultsCount;
    }

    /**
     * этот метод обрабатывает TextView'shki на предмет совпадения регулярного выражения и подсвечивает соответствующие
     * фрагменты блоков
     *
     * @param view
     * @param searchQuery         пустой запрос => сброс прокрутки
     * @param currMatch           номер текущего совпадения
     */
    public TextView highlightTextView(final View view, String searchQuery, final MutableInt currMatch)
    {
        // Draw text highlight == BackgroundColor only
        TextView found = null;
        if ((view instanceof TextView) && !(view.getId() == R.id.toolbar_title))
        {
            TextView child = (TextView) view;
            String currentString = child.getText().toString();
            if (StringUtils.isEmpty(currentString))
                return null;
            // Example: with query "x", "a x b" splits into "a x" and " b" here, and into "a " and
            // " b" below. For piece i, the match runs from j plus the revised piece length to j
            // plus the original piece length, here 2 to 3. j is the summed length of the earlier
            // original pieces.
            final String[] originalTokens = currentString.split(getSearchRegExPreserveSubQueries(), -1);
            String[] revisedTokens = currentString.split(getSearchRegEx(), -1);
            // When the counts differ, this view is left unhighlighted and currMatch is not
            // decremented. Later views then number their matches as if this one had none.
            if (originalTokens.length != revisedTokens.length)
            {
                /*  Decided: in this case size mismatch cases no reason to try
                to refine current tokens using second array */
                return null;
            }
            Spannable spannable = new SpannableString(child.getText());
            // The marks of the previous pass go first, so an empty query clears them.
            for (BackgroundColorSpan mark : spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class))
                spannable.removeSpan(mark);
            if (originalTokens.length > 1)
            {
                //counter for revised tokens
                int j = 0;
                for (int i = 0; i < originalTokens.length - 1; i++)
                {   // highlight color: active for the current match
                    int color = clSearchRes;

                    // currMatch counts down over every match in traversal order across all views.
                    // The match at which it is 0 is the active one: it gets the active color and
                    // becomes found. At most one match per pass reaches 0.
                    if (currMatch.intValue() == 0)
                    {
                        color = clSearchResActive;
                    }

                    int start = j + revisedTokens[i].length();
                    int end = j + originalTokens[i].length();

                    if (currMatch.intValue() == 0)
                    {   // scroll to view which satisfies number 0 (Int start)
                        found = child;
                        // The saved position is read back below to scroll to the active match. It
                        // is written only here, together with found.
                        child.setTag(R.id.search_position, start); // Save start position of query
                    }
                    // Zero-length matches get no span but still use up a match number.
                    if (end > start)
                        spannable.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    j += originalTokens[i].length(); // calculate increment for revised (original) string
                    currMatch.add(-1);
                }
            }
            child.setText(spannable, TextView.BufferType.SPANNABLE);
        } else if (view instanceof ViewGroup && !(view.getId() == R.id.toolbar))
        {
            ViewGroup viewGroup = (ViewGroup) view;
            // Navigation views and their children are neither highlighted nor numbered.
            if (// skip navigation views
                    (view instanceof BibleNavigationBookSelectionView) || (view instanceof BibleNavigationChapterSelectionView)
                            || (view instanceof NavigationView) || (view instanceof BibleNavigationFragmentSelectionView))
                return null;
            for (int ii = 0; ii < viewGroup.getChildCount(); ii++)
            {
                View child = viewGroup.getChildAt(ii);
                TextView childFound = highlightTextView(child, searchQuery, currMatch);
                // The first active match found in child order wins.
                if (found == null && childFound != null)
                    found = childFound;
            }
        }
        // Only a NestedScrollView scrolls, and only after its whole subtree has been highlighted
        // and a match was found in it.
        if (found != null && view instanceof NestedScrollView)
        {
            // An empty query resets the scroll to the top.
            if (StringUtils.isEmpty(searchQuery)) // сброс прокрутки в случае сброса результатов поиска
                view.scrollTo(0, 0);
            else
            {
                // The tag is always present, because found is only set where the tag is written.
                // The target is the view's offset plus the top of the line holding the match
                // start.
                int textPosition = (int) found.getTag(R.id.search_position);
                int textLine = found.getLayout().getLineForOffset(textPosition);
                scrollToView((NestedScrollView) view, found, found.getLayout().getLineTop(textLine));
            }
        }
        return found;
    }

    public int incCurrentItem()
    {
        // The upper bound is totalResultsCount itself, not count minus one.
        if (++currentItem >= getTotalResultsCount())
            currentItem = getTotalResultsCount();
        return currentItem;
    }

    public boolean isExact()
    {
        return exact;
    }

    public boolean isInLocalSearchMode()
    {
        return SearchMode.LOCAL == searchMode;
    }

    public boolean isInSearchMode()
    {
        // True for every mode except NONE, LOCAL included.
        return (searchMode == SearchMode.NONE) ? false : true;
    }

    /**
     * {@link #totalResultsCount}, {@link #currentItem} to default
     */
    public void reset()
    {
        // Same effect as restartCounters.
        currentItem = 0;
        totalResultsCount = 0;
    }

    /**
     * restore {@link #totalResultsCount} and {@link #currentItem} to zeros
     */
    public void restartCounters()
    {
        this.totalResultsCount = 0;
        this.currentItem = 0;
    }

    public void setCurrentItem(int currentItem)
    {
        this.currentItem = currentItem;
    }

    public void setExact(boolean exact)
    {
        this.exact = exact;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public void setSearchMode(SearchMode searchMode)
    {
        this.searchMode = searchMode;
    }

// <editor-fold defaultstate="collapsed" desc=" Public methods ">

    public void setSubset(String subset)
    {
        this.subset = subset;
    }

    public void setTotalResultsCount(int totalResultsCount)
    {
        this.totalResultsCount = totalResultsCount;
    }
// </editor-fold>

}
