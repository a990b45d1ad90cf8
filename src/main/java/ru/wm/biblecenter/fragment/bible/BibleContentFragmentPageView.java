/*
 * Renders one book-structure element of a Bible text as a scrolling web page that fills in one
 * chapter at a time. The constructor shows a spinner page and builds a map from chapter to child
 * headings. It then requests the element's first chapter, or its first and last chapters when a
 * target reference is set, through the book processor on an IO thread. On the main thread each
 * response becomes HTML in prepareCode. That HTML is appended at once through attachCode, or
 * buffered in code until the page's first load ends and startDataLoad sends it. Later chapters
 * come from loadNext, started by scrolling or by the preloadData loop and gated by the
 * dataLoadInProgress lock.
 */
package ru.wm.biblecenter.fragment.bible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.BaseCodeHandler;
import ru.wm.biblecenter.component.ObservableWebView;
import ru.wm.biblecenter.component.ObservableWebViewClient;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.ChaptersRequest;
import ru.wm.biblecenter.model.bible.request.RangeRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;
import ru.wm.biblecenter.model.bible.request.VersesRequest;
import ru.wm.biblecenter.model.structure.IBookStructureElement;
import ru.wm.biblecenter.model.structure.impl.BookStructure;

@SuppressLint("ViewConstructor")
public class BibleContentFragmentPageView extends BaseContentPageView {
    private static final String TAG = BibleContentFragmentPageView.class.getCanonicalName();
    /**
     * Templates for the link to the next structure element. %% becomes a literal percent sign
     * after String.format. The href localhost:next is caught by the web view client and is never
     * loaded. The CAPS variant adds the all-caps class, and FULL has a second cell for a subtitle.
     */
    static final String NEXT_TEMPLATE_SHORT_CAPS = "<div class=\"next box-shadow all-caps\"><a href=\"localhost:next\"><table><tr><td width=\"100%%\">%s</td></tr></table></a></div>";
    static final String NEXT_TEMPLATE_SHORT = "<div class=\"next box-shadow\"><a href=\"localhost:next\"><table><tr><td width=\"100%%\">%s</td></tr></table></a></div>";
    private static final String NEXT_TEMPLATE_FULL = "<div class=\"next box-shadow\"><a href=\"localhost:next\"><table><tr><td width=\"100%%\">%s</td></tr><tr><td class=\"sub-item\">%s</td></tr></table></a></div>";

    /**
     * Target reference. While it is non-null at construction it selects the two-chapter first
     * request. It is passed to renderHtml, and startScroll clears it after scrolling to a verse
     * span.
     */
    private AbstractVerseRef ref;
    /**
     * One verse list per chapter response, in arrival order.
     */
    private List<List<Verse>> mVerses = new ArrayList<>();

    /**
     * Set when the page's first load finishes. Until then, HTML from responses waits in code
     * instead of going to the page.
     */
    boolean isViewReadyForCode;
    /**
     * Lock read by loadNext. It is true while a chapter request is outstanding, and it stays true
     * once the element's last chapter has arrived.
     */
    boolean dataLoadInProgress = false;

    /**
     * HTML waiting for the page. It is concatenated across responses and emptied after each
     * attach.
     */
    private String code = "";

    /**
     * Holds every chapter subscription so that onDestroy can drop them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Runs preloadData repeatedly, 100 ms apart, until the last chapter is loaded.
     */
    Handler dataPreloadHandler = new Handler();
    Runnable dataPreloadRunnable = this::preloadData;

    /**
     * The element this page shows. Its chapter and verse bounds limit every request.
     */
    IBookStructureElement element;
    /**
     * Following element. When it is non-null, its title goes into the link shown after the last
     * chapter.
     */
    IBookStructureElement nextElement;
    private Handler validatorHandler;
    /**
     * Maps a chapter number to the direct children of element whose chapter span covers that
     * chapter. It is filled by initStructure.
     */
    private HashMap<Integer, List<IBookStructureElement>> mStructureSubElements;

    /**
     * The lock is set before the first request so that neither a scroll event nor preload can
     * start loadNext before the opening chapter arrives. The heading map is built before any
     * response can reach prepareCode.
     */
    public BibleContentFragmentPageView(Context context, IBookInfo bookInfo, IBookStructureElement element, IBookStructureElement nextElement, IBookProcessor mBookProcessor, SearchOptions searchOptions, AbstractVerseRef ref) {
        super(context, bookInfo, mBookProcessor, searchOptions);

        this.element = element;
        this.nextElement = nextElement;
        this.ref = ref;

        // Besides holding the code handler, baseHandler posts the delayed startScroll from
        // isLastChapter.
        baseHandler = new CodeHandler(this);

        webView.setOnScrollChangedCallback((l, t) -> {
            // t is the scroll offset. With a 1000 px tall view and a content height of 2400,
            // 2400*3/4 = 1800, so the next chapter is requested once t passes 800.
            if (t + webView.getHeight() > (webView.getContentHeight() * 3 / 4)) {
                loadNext();
            }
        });

        // Блокируем автоматическую подачу данных для прогрузки чанков до загрузки стартового чанка
        setDataLoadLock(true);

        initStructure(element);

        updateTextSize(webView);
        String loader = "<div style=\"text-align:center\"><div id=\"loader\" class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"20\" width=\"20\" viewbox=\"0 0 75 75\"><circle cx=\"37.5\" cy=\"37.5\" r=\"33.5\" stroke-width=\"8\"/></svg></div></div>";
        // The placeholder page is an empty last_chapter div above a spinner. When it finishes
        // loading, the web view client calls startDataLoad.
        Util.renderHTML(webView, "<html>" +
                "<head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/>" +
                "<style type=\"text/css\">.md-preloader{font-size:0;display:inline-block;-webkit-animation:outer 6600ms linear infinite;animation:outer 6600ms linear infinite}.md-preloader svg{-webkit-animation:inner 1320ms linear infinite;animation:inner 1320ms linear infinite}.md-preloader svg circle{fill:none;stroke:#448aff;stroke-linecap:square;-webkit-animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}@-webkit-keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@-webkit-keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@-webkit-keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}@keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}</style>" +
                "</head>" +
                "<body><div id=\"last_chapter\"></div>" + loader + "</body>" +
                "</html>");

        onPostConstruct();
        Log.e(TAG, "CONSTRUCT element=" + element.toString() + " ref=" + (ref == null ? "" : ref.toString()));

        // Started last, so its response always finds the handlers and the structure map in place.
        initialPreload(bookInfo, element);
    }

    /**
     * Appends one line per leaf heading that BookStructure.filter keeps for the chapter; 1 and 200
     * are passed as its last two arguments. Each line is a superscript verse number followed by a
     * link to anchor v_<chapter>_<verse>, and lines after the first are joined with <br/>. For
     * chapter 3 and a heading at verse 5 titled X, it adds <sup>5</sup>&nbsp;<a
     * href="#v_3_5">X</a>.
     */
    private static void compileStructure(int chapterNo, List<IBookStructureElement> subElements, StringBuffer sb) {
        List<IBookStructureElement> sublistItems = new ArrayList<>();
        BookStructure.getLeaves(subElements, sublistItems);
        List<IBookStructureElement> items = BookStructure.filter(sublistItems, chapterNo, 1, 200);

        for (IBookStructureElement it : items) {
            if (sb.length() > 0) {
                sb.append(" <br/>");
            }
            sb.append("<sup>");
            sb.append(it.getVerseNo());
            sb.append("</sup>");
            sb.append("&nbsp;");
            sb.append("<a href=\"");
            sb.append("#v_");
            sb.append(chapterNo);
            sb.append("_");
            sb.append(it.getVerseNo());
            sb.append("\">");
            sb.append(it.getTitle());
            sb.append("</a>");
        }
    }

    /**
     * Maps each chapter in the element's range to the children whose span covers it. Chapters that
     * no child covers get no entry. For an element over chapters 2–4 with children spanning 2–3
     * and 4–4, chapters 2 and 3 map to the first child and chapter 4 to the second.
     */
    private void initStructure(IBookStructureElement el) {
        List<IBookStructureElement> subElements;
        if (el.getChildrenCount() == 0) {
            subElements = new ArrayList<>();
        } else {
            subElements = el.getChildren();
        }

        // The map is replaced before the early return, so an element without children leaves it
        // empty.
        mStructureSubElements =  new HashMap<>();

        if (subElements.isEmpty()) return;

        int chapterFrom = el.getChapterNo();
        int chapterTo = el.getChapterThroughNo();

        for (int chapterNo = chapterFrom; chapterNo <= chapterTo; chapterNo++) {
            List<IBookStructureElement> sublistItems = new ArrayList<>();
            for (int i = 0; i < subElements.size(); i++) {
                IBookStructureElement it = subElements.get(i);
                if (it.getChapterNo() <= chapterNo && it.getChapterThroughNo() >= chapterNo) {
                    sublistItems.add(it);
                }
            }
            if (!sublistItems.isEmpty()) {
                mStructureSubElements.put(chapterNo, sublistItems);
            }
        }
    }

    private void initialPreload(IBookInfo bookInfo, IBookStructureElement element) {
        // With a target ref and a multi-chapter element, the first and last chapters are requested
        // together. The last one runs from verse 1 to the element's last verse. Otherwise only the
        // first chapter is requested. The element's verseThroughNo is used only when it fits in
        // one chapter; otherwise RangeRequest.END is passed.
        if (ref != null && element.getChapterNo() != element.getChapterThroughNo()) {
            // Both branches subscribe on the IO scheduler and deliver on the main thread, where
            // the callbacks touch the view.
            compositeDisposable.add(
                    mBookProcessor.doRequest("encrypted", bookInfo.getBookCode(),
                            new ChaptersRequest(
                                    new SingleChapterRequest(
                                            element.getChapterNo(),
                                            new VersesRequest(element.getVerseNo(), (element.getChapterNo() == element.getChapterThroughNo() ? element.getVerseThroughNo() : RangeRequest.END))
                                    ), new SingleChapterRequest(
                                    element.getChapterThroughNo(),
                                    new VersesRequest(1, element.getVerseThroughNo())
                            )
                            )
                    )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(response -> this.onChapterResponse((IChapterVersesRange) response),
                                    throwable -> this.onChapterFailure((Throwable) throwable)));
        } else {
            compositeDisposable.add(mBookProcessor.doRequest("encrypted", bookInfo.getBookCode(),
                    new SingleChapterRequest(
                            element.getChapterNo(),
                            new VersesRequest(element.getVerseNo(), (element.getChapterNo() == element.getChapterThroughNo() ? element.getVerseThroughNo() : RangeRequest.END))
                    )
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> this.onChapterResponse((IChapterVersesRange) response),
                            throwable -> this.onChapterFailure((Throwable) throwable)));
        }
    }

    /**
     * Builds a full-size web view. Its finished page load releases buffered HTML through
     * startDataLoad, and its next-element link is handled in the app instead of being navigated.
     */
    @Override
    protected ObservableWebView createWebView(Context context) {
        ObservableWebView webView_ = new ObservableWebView(context);
        webView_.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final PageFinishListener finishListener = new PageFinishListener() {
            @Override
            public void onPageFinished(ObservableWebView webView) {
                super.onPageFinished(webView);
                startDataLoad();
            }
        };

        webView_.setWebViewClient(new ObservableWebViewClient(finishListener) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The pseudo URL is always consumed by returning true. It is forwarded only when a
                // listener is set.
                if (url.equals("localhost:next")) {
                    if (mNextClickListener != null) {
                        mNextClickListener.onNextClick();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        return webView_;
    }

    @Override
    int getMaxAttemptCount() {
        // Scales the base attempt limit by the number of chapters: an element over chapters 3–5
        // allows 3 × MAX_ATTEMPT_COUNT.
        return  (element.getChapterThroughNo() - element.getChapterNo() + 1) * MAX_ATTEMPT_COUNT;
    }

    @Override
    public List<String> getStructureFragmentPath() {
        return element.getPath();
    }

    @Override
    public boolean isDataLoadLocked() {
        // Exceeding the base class's attempt limit also makes loadNext do nothing.
        return dataLoadInProgress || isAttemptsCountOverLimited();
    }

    @Override
    public boolean isFirstChapter() {
        return loadedRange.getChapterNo() == element.getChapterNo();
    }

    @Override
    public boolean isLastChapter() {
        // Besides answering, it schedules startScroll 200 ms later whenever ref is set and the
        // last chapter is in. Only a VersesRefSpan gets cleared by startScroll, so any other ref
        // is scheduled again on each call.
        boolean last = loadedRange.getChapterNo() >= element.getChapterThroughNo();
        Log.e(TAG, "isLastChapter: element=" + element.toString() + " ref=" + (ref == null ? "null" : ref.toString()) + " last=" + String.valueOf(last));
        if (ref != null && last) {
            baseHandler.postDelayed(this::startScroll, 200);
        }
        return last;
    }
    
    @Override
    public void onDestroy() {
        // Disposing pending requests and stopping the preload loop keep their callbacks from
        // touching a destroyed view.
        compositeDisposable.clear();
        dataPreloadHandler.removeCallbacks(dataPreloadRunnable);
        // Nulled so that a later attachCode creates a fresh handler.
        if (validatorHandler != null) {
            validatorHandler.removeCallbacksAndMessages(null);
            validatorHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void prepareToSearch() {
        // Starts the preload loop at once, so chapters are requested back to back rather than
        // waiting for scrolling.
        dataPreloadRunnable.run();
    }

    @Override
    public void setDataLoadLock(boolean bool) {
        dataLoadInProgress = bool;
    }

    /**
     * After this call, responses attach directly. Buffered HTML is sent with the last response's
     * chapter number even if it holds several chapters.
     */
    @Override
    public void startDataLoad() {
        isViewReadyForCode = true;
        if (!TextUtils.isEmpty(code)) {
            attachCode(code, loadedRange.getChapterNo(), element);
        }
        code = "";
    }

    private void loadNext() {
        if (!isDataLoadLocked()) {
            // The lock is set before the request, so a scroll event during it cannot send a
            // duplicate.
            setDataLoadLock(true);
            // Only the element's last chapter is cut at its verseThroughNo; other chapters pass
            // RangeRequest.END.
            int nextNo = loadedRange.getChapterNo() + 1;
            // For an element over chapters 4–6 that ends at verse 10, the call after chapter 5
            // asks for chapter 6, verses 1–10.
            compositeDisposable.add(mBookProcessor.doRequest("encrypted", bookInfo.getBookCode(),
                    new SingleChapterRequest(nextNo, new VersesRequest(1, (nextNo == element.getChapterThroughNo() ? element.getVerseThroughNo() : RangeRequest.END)))
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> this.onChapterResponse((IChapterVersesRange) response),
                            throwable -> this.onChapterFailure((Throwable) throwable)));
        }
    }

    private void onChapterFailure(Throwable error) {
        // Releasing the lock lets the next scroll or preload tick retry the same chapter, because
        // loadedRange is unchanged.
        setDataLoadLock(false);
        Log.e(TAG, "Failure while loading chapters range");
    }

    /**
     * Exceptions from reading or rendering the range are logged and dropped, not passed on.
     */
    private void onChapterResponse(IChapterVersesRange loadedRange) {
        try {

            List<Verse> verses = loadedRange.getAllVerses();
            mVerses.add(verses);
            // Set before prepareCode, which reads it to choose between the next-element link and a
            // spacer.
            this.loadedRange = loadedRange;

            // Stays locked after the element's last chapter, which makes loadNext a no-op from
            // then on. A chapter with no verses releases it too, so loading goes on past it.
            setDataLoadLock(this.loadedRange.getChapterNo() >= element.getChapterThroughNo());

            if (verses != null && !verses.isEmpty()) {
                String mCode = prepareCode(bookInfo, element, nextElement, verses);
                // Appended to any HTML still waiting, so several chapters can queue before
                // startDataLoad.
                code += mCode;

                if (isViewReadyForCode) {
                    attachCode(code, this.loadedRange.getChapterNo(), element);
                    code = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while loading chapters range: " + e);
        }
    }

    private void preloadData() {
        // While a request is pending, loadNext does nothing, so the 100 ms loop keeps at most one
        // chapter in flight.
        loadNext();
        if (!isLastChapter()) {
            dataPreloadHandler.postDelayed(dataPreloadRunnable, 100);
        }
    }

    /**
     * Builds one chapter's HTML in this order: a title for the chapter of the first verse, the
     * element's title as a subtitle when non-empty, and the heading list when the chapter has
     * children. Then come the verses rendered with ref and, when a next element exists, its link
     * after the element's last chapter or a spacer before that. Null or empty verses give an empty
     * string.
     */
    private String prepareCode(IBookInfo bookInfo, IBookStructureElement element, IBookStructureElement nextElement, List<Verse> verses) {
        String out = "";
        if (verses != null && !verses.isEmpty()) {
            int mChapterNo = verses.get(0).getChapterNo();

            String title = getTitle(bookInfo, mChapterNo);

            StringBuffer sb = new StringBuffer();
            if (mStructureSubElements != null && mStructureSubElements.size() > 0) {
                List<IBookStructureElement> subElements = mStructureSubElements.get(mChapterNo);
                if (subElements != null) {
                    compileStructure(mChapterNo, subElements, sb);
                }
            }

            String subTitle = element.getTitle();
            out += BibleTextParser.renderTitle(title);
            if (!TextUtils.isEmpty(subTitle)) {
                out += BibleTextParser.renderSubTitle(subTitle);
            }
            if (sb.length() > 0) {
                out += BibleTextParser.renderStructure(sb.toString());
            }
            out += BibleTextParser.renderHtml(verses, ref, -1, true);
            if (nextElement != null) {
                // Compares the just-stored loadedRange, not mChapterNo, with the element's last
                // chapter.
                if (loadedRange.getChapterNo() == element.getChapterThroughNo()) {
                    out += String.format(NEXT_TEMPLATE_SHORT, nextElement.getTitle());
                } else {
                    out += "<div class=\"space\">&nbsp;</div>";
                }
            }
        }
        return out;

    }

    private void startScroll() {
        // Only a verse span scrolls. It calls the page's scrollToAnchor with the same
        // v_<chapter>_<verse> form that compileStructure links to, for example v_3_16. ref is then
        // cleared, so the scroll runs once.
        if (ref instanceof VersesRefSpan) {
            Log.e(TAG, "START_SCROLL " + ref.toString());
            webView.loadUrl("javascript:scrollToAnchor('v_" + ref.getChapterNo() + "_" + (((VersesRefSpan) ref).getVerseNo()) + "')");
            ref = null;
        }

    }

    public void attachCode(String code, int chapterNo, IBookStructureElement element) {
        // Posted to the view's thread. The validator runs 300 ms after each append. The code sits
        // inside a single-quoted JavaScript literal, so it passes through
        // Util.escapeJavascriptQuotes. One handler serves every append, so onDestroy drops them all.
        webView.post(() -> {
            // The chapter number reaches appendText as a quoted string argument.
            webView.loadUrl("javascript:appendText('" + Util.escapeJavascriptQuotes(code) + "','" + chapterNo + "')");
            webView.invalidate();
            if (validatorHandler == null) {
                validatorHandler = new Handler();
            }
            validatorHandler.postDelayed(this::startDataLoadValidator, 300);
        });
    }

    /**
     * Binds a BaseCodeHandler to this view. apply ignores every value, and baseHandler is also
     * used here to post startScroll.
     */
    private static class CodeHandler extends BaseCodeHandler<BibleContentFragmentPageView> {
        CodeHandler(BibleContentFragmentPageView pageView) {
            super(pageView);
        }

        @Override
        public void apply(BibleContentFragmentPageView view, String value) {
        }
    }

    /**
     * Called when the next-element link is tapped, through the web view client's localhost:next
     * check.
     */
    public interface INextClickListener {
        void onNextClick();
    }
}
