/*
 * Hosts one WebView that shows a book page, fills it with text through JavaScript and then checks
 * that the right chapter arrived. Subclasses start loading in startDataLoad once the shell page
 * finishes loading. attachCode then calls the page's appendText and, after a delay,
 * startDataLoadValidator asks the page to report the text of its last_chapter element through the
 * CodeValidator bridge. A matching report cancels the timeout, sets the load lock and restores any
 * pending scroll; a mismatch, or no report before the timeout, sends message 0 to baseHandler.
 * Search calls go to a WebViewSearchExecutor created in onPostConstruct.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.List;

import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.ObservableWebView;
import ru.wm.biblecenter.component.ObservableWebViewClient;
import ru.wm.biblecenter.fragment.WebViewSearchExecutor;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;

public abstract class BaseContentPageView extends FrameLayout implements WebViewSearchExecutor.SearchListener {

    private static final String LOG_TAG = BaseContentPageView.class.getName();
    /**
     * Limit for isAttemptsCountOverLimited; the test is strictly greater-than, so the limit counts
     * as exceeded only from the sixth attachCode on.
     */
    public static final int MAX_ATTEMPT_COUNT = 5;

    protected IBookProcessor mBookProcessor;
    /**
     * Handler's no-argument constructor binds to the looper of the constructing thread, so the
     * view must be built on a thread that has a looper, normally the main thread.
     */
    protected Handler validatorHandler = new Handler();
    protected IBookInfo bookInfo;
    protected WebViewSearchExecutor webViewSearchExecutor;

    SearchOptions searchOptions;

    protected ObservableWebView webView;
    protected IChapterVersesRange loadedRange;
    protected BibleContentFragmentPageView.INextClickListener mNextClickListener;

    /**
     * Null in this class; a subclass must assign it before any load starts, because
     * validatorRunnable and handleChapter send message 0 to it without a null check.
     */
    protected Handler baseHandler;

    /**
     * Incremented once per attachCode run and never reset in this class.
     */
    protected int attemptsCount;

    /**
     * A scroll position to restore once the page confirms its text, or 0.
     */
    private int mScrollPositionToRestore;

    /**
     * Static, so a change applies to every page: milliseconds between the validator request and
     * the fallback message 0.
     */
    protected static int validatorHandlerDelay = 2000;

    public BaseContentPageView(Context context, IBookInfo bookInfo, IBookProcessor bookProcessor, SearchOptions searchOptions) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.mBookProcessor = bookProcessor;
        this.searchOptions = searchOptions;
        this.bookInfo = bookInfo;
        this.webView = createWebView(context);
        this.addView(webView);
        // The object is exposed to page JavaScript as window.CodeValidator, and
        // startDataLoadValidator calls its lastChapter method. Bridge calls arrive on a WebView
        // background thread, which is why the scroll work below is posted to the WebView.
        webView.addJavascriptInterface(new DataValidatorJSInterface(context){
            @Override
            void handleChapter(String chapter) {
                // Cancels the pending timeout, if it has not run yet, so it does not fire for this
                // round as well.
                validatorHandler.removeCallbacks(validatorRunnable);

                // The page reports the text of its last_chapter element. For a loadedRange of
                // chapter 3, only the string "3" matches; anything else, including an empty
                // string, sends message 0.
                if (!String.valueOf(loadedRange.getChapterNo()).equals(chapter)) {
                    baseHandler.sendEmptyMessage(0);
                } else {
                    // With the base defaults, isLastChapter returns true and setDataLoadLock does
                    // nothing, so the real effect depends on subclass overrides.
                    setDataLoadLock(isLastChapter() || isAttemptsCountOverLimited());
                    // For the first chapter, the scroll callback is called once with (0, 1) after
                    // the post, so scroll listeners react without the user scrolling.
                    if (isFirstChapter() && webView.getOnScrollChangedCallback() != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.getOnScrollChangedCallback().onScroll(0, 1);
                            }
                        });
                    }
                    // Now that the text is in, the page can be scrolled to a restored position.
                    if (mScrollPositionToRestore > 0) {
                        // Copied and cleared before posting, so a later matching report does not
                        // scroll again.
                        final int scrollPosition = mScrollPositionToRestore;
                        mScrollPositionToRestore = 0;
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                setScrollPosition(scrollPosition);
                            }
                        });
                    }
                }
            }
        }, "CodeValidator");
    }

    /**
     * Plain-text title made of the book name, a space, the chapter word and the number; getTitle
     * builds the same text with an HTML line break.
     */
    protected String getPlainTitle(IBookInfo bookInfo, int chapterNo) {
        return bookInfo.getBookName() + " " + "Глава "  + chapterNo;
    }

    public int getScrollPosition() {
        return webView.getScrollY();
    }

    public void setScrollPosition(int scrollPosition) {
        webView.scrollTo(0, scrollPosition);
    }

    /**
     * Scrolls to this position once the page holds its text; scrolled before that, an empty page
     * would stay at the top.
     */
    public void restoreScrollPosition(int scrollPosition) {
        mScrollPositionToRestore = scrollPosition;
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getChapterNo() {
        return -1;
    }

    /**
     * For example, 6 > 5 is true, while 5 > 5 is not.
     */
    protected boolean isAttemptsCountOverLimited() {
        return attemptsCount > getMaxAttemptCount();
    }

    public void scrollUp() {
        webView.scrollTo(0, 0);
    }

    /**
     * Drops queued messages and pending validator checks so a delayed retry does not reach a
     * destroyed page.
     */
    public void onDestroy() {
        validatorHandler.removeCallbacksAndMessages(null);
        if (baseHandler != null) {
            baseHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Load-lock and chapter-position hooks have fixed defaults here; subclasses override them to
     * change what handleChapter decides.
     */
    public void setDataLoadLock(boolean b) {
    }

    public boolean isDataLoadLocked() {
        return false;
    }

    public boolean isFirstChapter() {
        return true;
    }

    public boolean isLastChapter() {
        return true;
    }

    /**
     * The text size is applied only when the host context is a ZoomableBaseActivity; otherwise the
     * WebView keeps its default size.
     */
    public void updateTextSize(View webView) {
        if (getContext() instanceof ZoomableBaseActivity) {
            ((ZoomableBaseActivity)getContext()).updateTextSize(webView);
        }
    }

    public void setOnNextClickListener(BibleContentFragmentPageView.INextClickListener mNextClickListener) {
        this.mNextClickListener = mNextClickListener;
    }

    /**
     * Only the annotated lastChapter method is callable from JavaScript; it forwards to
     * handleChapter, which the constructor implements.
     */
    abstract static class DataValidatorJSInterface {
        private Context ctx;

        DataValidatorJSInterface(Context ctx) {
            this.ctx = ctx;
        }

        abstract void handleChapter(String chapter);

        @JavascriptInterface
        public void lastChapter(String chapter) {
            handleChapter(chapter);
        }
    }

    /**
     * Called from the constructor before any subclass field initializers run, so an override must
     * not depend on its own fields at that point.
     */
    protected ObservableWebView createWebView(Context context) {
        ObservableWebView webView = new ObservableWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // When the shell page finishes, the base listener injects the script and stylesheet first,
        // and only then does startDataLoad run.
        webView.setWebViewClient(new ObservableWebViewClient(new PageFinishListener() {
            @Override
            public void onPageFinished(ObservableWebView which) {
                super.onPageFinished(which);
                startDataLoad();
                Log.d(LOG_TAG, "ON_PAGE FINISHED!!!");
            }}));

        // Sends page console output to the log under the WEBVIEW tag.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WEBVIEW", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        return webView;
    }

    /**
     * Timeout path: runs only if no report cancelled it in time, and sends message 0.
     */
    protected Runnable validatorRunnable = new Runnable() {
        @Override
        public void run() {
            baseHandler.sendEmptyMessage(0);
        }
    };


    /**
     * Posted to the WebView so the page is touched on its thread; each run counts one attempt. The
     * code is escaped for JavaScript quotes and passed with the chapter number to the page's
     * appendText.
     */
    protected void attachCode(final String code, final int no) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                attemptsCount ++;
                webView.loadUrl("javascript:" + String.format("appendText('%s','%s')", Util.escapeJavascriptQuotes(code), no));
                webView.invalidate();
                // Reads loadedRange, so a subclass must set it before attaching code.
                Log.d(LOG_TAG, "LOADED Data for chapter " + loadedRange.getChapterNo());

                // Both go through validatorHandler, so onDestroy drops them. The check starts after
                // 300 ms, and the timeout fires 2000 ms after that, about 2.3 s after the attach.
                validatorHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDataLoadValidator();
                        validatorHandler.postDelayed(validatorRunnable, validatorHandlerDelay);
                    }
                }, 300);
            }
        });
    }

    public abstract void startDataLoad();

    /**
     * Moves to the previous match, then lets an AbstractBaseActivity host refresh its search
     * controls. This method, search and showNextSearch need onPostConstruct to have run; only
     * clearSearch checks for a null executor.
     */
    public void showPrevSearch() {
        webViewSearchExecutor.showPrevSearch();
        if (getContext() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getContext()).updateSearchResultsAndControls();
        }
    }

    public void prepareToSearch() {

    }

    public void search() {
        webViewSearchExecutor.search();
    }

    public void showNextSearch() {
        webViewSearchExecutor.showNextSearch();
        if (getContext() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getContext()).updateSearchResultsAndControls();
        }
    }

    public void clearSearch() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.clearSearch();
        }
    }

    /**
     * Subclasses call this after the WebView exists; search does not work until it has run.
     */
    protected void onPostConstruct() {
        Log.d(LOG_TAG, "INIT webViewSearchExecutor!!!");
        this.webViewSearchExecutor = new WebViewSearchExecutor(webView, searchOptions, this);
    }

    /**
     * Asks the page to pass the inner HTML of its last_chapter element to
     * CodeValidator.lastChapter; nothing is sent when there is no context.
     */
    protected void startDataLoadValidator() {
        if (getContext() != null) {
            webView.loadUrl("javascript:window.CodeValidator.lastChapter(document.getElementById(\"last_chapter\").innerHTML);");
        }
    }

    protected String getTitle(IBookInfo bookInfo, int chapterNo) {
        return bookInfo.getBookName() + "<br/> " + "Глава " + chapterNo;
    }

    /**
     * Package-private, so subclasses in this package can change the limit.
     */
    int getMaxAttemptCount(){
        return MAX_ATTEMPT_COUNT;
    }

    /**
     * Base finish listener; overriding listeners call super first, so the script and CSS are in
     * place before loading starts.
     */
    protected static class PageFinishListener implements ObservableWebViewClient.PageFinishListener {

        @Override
        public void onPageFinished(ObservableWebView webView) {
            ObservableWebViewClient.injectScriptFile(webView, "js/highlighter.js");
            ObservableWebViewClient.injectCssFile(webView, "css/styles.css");
        }
    }

    public abstract List<String> getStructureFragmentPath();

    @Override
    public void onWebViewSearchFinish() {
        showNextSearch();
        if (getContext() instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) getContext()).updateSearchResultsAndControls();
        }
    }
}
