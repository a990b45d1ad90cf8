/*
 * Drives text search in a WebView that shows readings. The page's globalHighlighter object does
 * the matching, and the page reports numbers back through the ReadingsSearchHighlighter JavaScript
 * interface registered in init. Values with the pos: prefix are verse positions forwarded to the
 * position listener, while plain numbers are match counts stored in SearchOptions. search()
 * applies the query and then asks for the count, and showNextSearch asks the page to activate a
 * match and report its position.
 */
package ru.wm.biblecenter.fragment.readings;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.WebView;

import ru.wm.biblecenter.common.RecyclerViewPositionListener;
import ru.wm.biblecenter.common.SearchJSInterface;
import ru.wm.biblecenter.fragment.WebViewSearchExecutor;
import ru.wm.biblecenter.model.SearchOptions;

public class ReadingsWebViewSearchExecutor extends WebViewSearchExecutor {

    /**
     * Marks a reply from the page as a verse position instead of a match count.
     */
    public static final String POS_PREFIX = "pos:";
    private RecyclerViewPositionListener positionListener;

    public ReadingsWebViewSearchExecutor(WebView webView,
                                         SearchOptions searchOptions,
                                         SearchListener searchListener, RecyclerViewPositionListener positionListener) {
        super(webView, searchOptions, searchListener);
        this.positionListener = positionListener;
    }


    /**
     * The interface object is registered under the name that the injected scripts call, so it must
     * exist before any search script runs.
     */
    @SuppressLint("AddJavascriptInterface")

    @Override
    protected void init() {
        webView.addJavascriptInterface(new SearchJSInterface() {

            @Override
            public void process(String str) {
                try {
                    // For example, "pos: 12" becomes position 12 and is sent with a first argument
                    // of 0, while "5" is treated as a count of 5. Negative positions are dropped,
                    // and text that does not parse is logged and ignored.
                    boolean isVerseResult = str.startsWith(POS_PREFIX);
                    if (isVerseResult) {
                        str = str.replace(POS_PREFIX, "").trim();
                    }
                    int result = Integer.parseInt(str);
                    if (isVerseResult) {
                        if (result >= 0 && positionListener != null) {
                            positionListener.onPositionReady(0, result);
                        }
                    } else {
                        processSearchResult(result);
                    }
                } catch (Exception e) {
                    Log.e("ReadingsHighlighter", "BAD NUMBER '" + str + "'", e);
                }
            }
        }, "ReadingsSearchHighlighter");
    }

    @Override
    protected void processSearchResult(int resultsCount) {
        // A new count resets the current item to 0, which showNextSearch raises to 1, so the first
        // match is activated.
        this.resultsCount = resultsCount;
        searchOptions.setTotalResultsCount(resultsCount);
        searchOptions.setCurrentItem(0);
        if (listener != null) {
            listener.onWebViewSearchFinish();
        }
    }

    @Override
    public void search() {
        String query = searchOptions.getQuery();
        if (query != null) {
            // escape the query for use inside a JS string literal
            query = query.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }

        // The boolean becomes the literal true or false in the script.
        String exactSearch=searchOptions.isExact()+"";

        webView.loadUrl(String.format("javascript:(function(){globalHighlighter.exact = %s;\n" +
                "globalHighlighter.setMatchType(\"open\");\n" +
                "globalHighlighter.apply(\"%s\");})();", exactSearch, query));
        // The count comes back asynchronously through process, which then calls
        // processSearchResult.
        webView.loadUrl("javascript:window.ReadingsSearchHighlighter.getValue(globalHighlighter.count());");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void showNextSearch() {

        int pos = searchOptions.getCurrentItem();

        // pos is 1-based and wraps to 1 past the last match once both counts agree. The script
        // gets pos - 1, so with a total of 4 and pos 4 it activates index 3, the last.
        if (getResultsCount() == searchOptions.getTotalResultsCount() && pos > searchOptions.getTotalResultsCount()) {
            pos = 1;
        }

        // A current item of 0, as set after a fresh count, is treated as 1 and so activates index
        // 0.
        if (pos < 1) {
            pos = 1;
        }
        webView.loadUrl(String.format("javascript:window.ReadingsSearchHighlighter.getValue(globalHighlighter.activateAndGetPos(%d));", pos - 1));
    }


    @SuppressLint("DefaultLocale")
    @Override
    public void showPrevSearch() {
        // Reuses the forward step with the current item as it stands, so the page is asked for the
        // same index that showNextSearch would request.
        showNextSearch();
    }


}
