package ru.wm.biblecenter.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import ru.wm.biblecenter.common.SearchJSInterface;
import ru.wm.biblecenter.model.SearchOptions;

/**
 * Find-in-page for a WebView whose page has js/highlighter.js injected: globalHighlighter marks
 * the matches of the query, the page reports their count back through a JavaScript bridge, and
 * showNextSearch/showPrevSearch step through them. The counters live in searchOptions:
 * getCurrentItem() is the active match from 1, 0 while none is active.
 */
public class WebViewSearchExecutor {

    private static final String LOG_TAG = WebViewSearchExecutor.class.getName();

    /**
     * window name of this class's bridge; subclasses add their own under another name.
     */
    private static final String JS_INTERFACE_NAME = "WebViewSearchHighlighter";

    protected WebView webView;
    protected SearchOptions searchOptions;
    protected SearchListener listener;

    /**
     * Matches found in the page by the last search.
     */
    protected int resultsCount;

    public WebViewSearchExecutor(WebView webView, SearchOptions searchOptions, SearchListener listener) {
        this.webView = webView;
        this.searchOptions = searchOptions;
        this.listener = listener;
        init();
    }

    /**
     * Adds the bridge the page reports the match count through. The bridge is called on its own
     * thread, so the count is handed to the main thread, the WebView's, before anything uses it.
     */
    @SuppressLint("AddJavascriptInterface")
    protected void init() {
        webView.addJavascriptInterface(new SearchJSInterface() {
            @Override
            public void process(String value) {
                try {
                    int count = Integer.parseInt(value.trim());
                    new Handler(Looper.getMainLooper()).post(() -> processSearchResult(count));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "BAD NUMBER '" + value + "'", e);
                }
            }
        }, JS_INTERFACE_NAME);
    }

    /**
     * Stores the count of a finished search; no match is active yet. The listener usually moves
     * to the first one.
     */
    protected void processSearchResult(int resultsCount) {
        this.resultsCount = resultsCount;
        searchOptions.setTotalResultsCount(resultsCount);
        searchOptions.setCurrentItem(0);
        if (listener != null) {
            listener.onWebViewSearchFinish();
        }
    }

    public void prepareToSearch() {
        resultsCount = 0;
        searchOptions.restartCounters();
    }

    /**
     * Marks the matches of the query in the page and has the page report their count.
     */
    public void search() {
        String query = searchOptions.getQuery() == null ? "" : searchOptions.getQuery();
        webView.loadUrl("javascript:(function(){" +
                "globalHighlighter.exact=" + searchOptions.isExact() + ";" +
                "globalHighlighter.setMatchType('open');" +
                "var count=globalHighlighter.apply(" + jsText(query) + ");" +
                "window." + JS_INTERFACE_NAME + ".getValue(String(count));})()");
    }

    /**
     * Activates the next match, after the last one the first again.
     */
    public void showNextSearch() {
        int total = searchOptions.getTotalResultsCount();
        if (total <= 0) {
            return;
        }
        int item = searchOptions.getCurrentItem() + 1;
        if (item > total) {
            item = 1;
        }
        activate(item);
    }

    /**
     * Activates the previous match, before the first one the last again.
     */
    public void showPrevSearch() {
        int total = searchOptions.getTotalResultsCount();
        if (total <= 0) {
            return;
        }
        int item = searchOptions.getCurrentItem() - 1;
        if (item < 1) {
            item = total;
        }
        activate(item);
    }

    /**
     * Removes the marks from the page.
     */
    public void clearSearch() {
        resultsCount = 0;
        webView.loadUrl("javascript:void(globalHighlighter.clear());");
    }

    public int getResultsCount() {
        return resultsCount;
    }

    /**
     * Makes match number item (from 1) the current one and has the page highlight and scroll to
     * it. The position it returns is not needed here; void keeps the returned string from
     * replacing the page.
     */
    private void activate(int item) {
        searchOptions.setCurrentItem(item);
        webView.loadUrl("javascript:void(globalHighlighter.activateAndGetPos(" + (item - 1) + "));");
    }

    /**
     * A JavaScript expression for text: base64 of its UTF-8 bytes, decoded by the page, so quotes,
     * line breaks and '%' (a javascript: URL is percent-decoded) can't break the script.
     */
    private static String jsText(String text) {
        String encoded = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "decodeURIComponent(escape(window.atob('" + encoded + "')))";
    }

    /**
     * Told when a search has been counted; this class tells it on the main thread.
     */
    public interface SearchListener {
        void onWebViewSearchFinish();
    }
}
