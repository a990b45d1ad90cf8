/*
 * Shows one whole chapter of a book in the inherited WebView. The constructor renders a shell page
 * with a spinner and an empty last_chapter element, then requests every verse of the chapter from
 * the book processor. On success, it stores the range in loadedRange and sends the built HTML to
 * baseHandler as message 1; CodeHandler's apply passes code to attachCode with the chapter number.
 * When the shell page finishes loading, startDataLoad sends message 2 to the same handler. The
 * HTML contains a title, an optional subtitle, links to the structure elements in the chapter, the
 * verses, and a next-chapter link when one exists.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.BaseCodeHandler;
import ru.wm.biblecenter.component.ObservableWebView;
import ru.wm.biblecenter.component.ObservableWebViewClient;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.RangeRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;
import ru.wm.biblecenter.model.bible.request.VersesRequest;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;
import ru.wm.biblecenter.model.structure.impl.BookStructure;

public class BibleContentChapterPageView extends BaseContentPageView {

    private static final String LOG_TAG = BibleContentChapterPageView.class.getName();
    private final int chapter;
    private String mSubTitle;
    /**
     * Starts empty and is replaced only when exactly one structure element covers the chapter.
     */
    private List<String> fragmentPath = new ArrayList<>();
    /**
     * Never null after construction; it is empty when there is no structure or only one element.
     */
    private List<IBookStructureElement> mStructureSubElements;

    public BibleContentChapterPageView(Context context,
                                       final IBookInfo bookInfo,
                                       final IBookStructure bookStructure,
                                       int chapterNo,
                                       IBookProcessor bookProcessor,
                                       SearchOptions searchOptions) {
        super(context, bookInfo, bookProcessor, searchOptions);
        this.chapter = chapterNo;

        // Set before the request below and before the shell page can finish, since both the future
        // callback and startDataLoad send to it.
        this.baseHandler = new CodeHandler(this, bookInfo, chapterNo);
        // A null structure gives no subtitle (mSubTitle stays null) and no structure links.
        initStructureAndSubtitle(bookStructure == null ? null : bookStructure.getElementsForChapter(chapterNo), chapterNo);

        updateTextSize(webView);

        String codeMask = "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/><style type=\"text/css\">" +
                ".md-preloader{font-size:0;display:inline-block;-webkit-animation:outer 6600ms linear infinite;animation:outer 6600ms linear infinite}" +
                ".md-preloader svg{-webkit-animation:inner 1320ms linear infinite;animation:inner 1320ms linear infinite}" +
                ".md-preloader svg circle{fill:none;stroke:#448aff;stroke-linecap:square;-webkit-animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}" +
                "@-webkit-keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}" +
                "@keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}" +
                "@-webkit-keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}" +
                "@keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}" +
                "@-webkit-keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}" +
                "@keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}" +
                "</style></head><body>" +
                "<div id=\"last_chapter\"></div>" +
                "<div style=\"text-align:center\">" +
                "<div id=\"loader\" class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"20\" width=\"20\" viewbox=\"0 0 75 75\"><circle cx=\"37.5\" cy=\"37.5\" r=\"33.5\" stroke-width=\"8\"/></svg></div>" +
                "</div></body></html>";

        // The last_chapter element starts empty, so a validator check before the text arrives
        // reports an empty string, which never equals a chapter number.
        Util.renderHTML(webView, codeMask);


        // With directExecutor, the callback runs on whichever thread completes the future, so the
        // result reaches the WebView only through a baseHandler message.
        ListenableFuture<IChapterVersesRange> future = mBookProcessor.processRequest("encrypted", bookInfo.getBookCode(),
                new SingleChapterRequest(chapterNo,
                        new VersesRequest(RangeRequest.START, RangeRequest.END)));

        Futures.addCallback(future, new FutureCallback<IChapterVersesRange>() {
            @Override
            public void onSuccess(IChapterVersesRange chapterVersesRange) {
                try {
                    // Must be set before prepareCode, which reads the verses from loadedRange.
                    BibleContentChapterPageView.this.loadedRange = chapterVersesRange;
                    String code = prepareCode(bookInfo, chapterVersesRange.getChapterNo());
                    baseHandler.obtainMessage(1, code).sendToTarget();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error while loading chapters range: " + e, e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(LOG_TAG, "Failure while loading chapters range");
            }
        }, MoreExecutors.directExecutor());

        // Runs last, after the WebView and the request are in place.
        onPostConstruct();
    }

    /**
     * Filters the chapter's elements with chapterNo, 1 and 200 as given. With exactly one element,
     * it becomes the subtitle and fragment path, and the list is emptied so no link list is drawn.
     * With several elements, or none, the links are kept and the subtitle is empty.
     */
    private void initStructureAndSubtitle(List<IBookStructureElement> bookStructure, int chapterNo) {
        if (bookStructure != null) {
            mStructureSubElements = BookStructure.filter(new ArrayList<>(bookStructure), chapterNo, 1, 200);
            if (mStructureSubElements.size() == 1) {
                IBookStructureElement subElement = mStructureSubElements.get(0);
                mSubTitle = subElement.getTitle();
                this.fragmentPath = subElement.getPath();
                mStructureSubElements.clear();
            } else {
                mSubTitle = "";
            }
        } else {
            mStructureSubElements = new ArrayList<>();
        }
    }

    /**
     * Concatenates the rendered title, the subtitle when it is non-empty (TextUtils.isEmpty also
     * treats null as empty), the structure block, all loaded verses and, when present, the
     * next-chapter link.
     */
    private String prepareCode(IBookInfo bookInfo, int chapterNo) {
        String code = BibleTextParser.renderTitle(getTitle(bookInfo, chapterNo));

        if (!TextUtils.isEmpty(mSubTitle)) {
            code += BibleTextParser.renderSubTitle(mSubTitle);
        }

        StringBuffer structureBuffer = new StringBuffer();

        int mStructureSubElementsSize = mStructureSubElements.size();

        for (int i = 0; i < mStructureSubElementsSize; i ++) {

            IBookStructureElement subElement = mStructureSubElements.get(i);

            // A verse number is shown when there are several links or the link starts after verse
            // 1. For chapter 3, verse 5 gives "<sup>5</sup>&nbsp;<a href="#v_3_5">title</a>".
            if ((mStructureSubElementsSize > 1 || subElement.getVerseNo() > 1)) {
                structureBuffer.append("<sup>");
                structureBuffer.append(subElement.getVerseNo());
                structureBuffer.append("</sup>&nbsp;");
            }
            structureBuffer.append("<a href=\"#v_");
            structureBuffer.append(chapterNo);
            structureBuffer.append("_");
            structureBuffer.append(subElement.getVerseNo());
            structureBuffer.append("\">");
            structureBuffer.append(subElement.getTitle());
            structureBuffer.append("</a>");
            if (i < mStructureSubElementsSize - 1) {
                structureBuffer.append("<br/>");
            }
        }

        // When there are no elements, renderStructure receives an empty string.
        code += BibleTextParser.renderStructure(structureBuffer.toString());

        code += BibleTextParser.renderHtml(loadedRange.getAllVerses(), -1, true);

        // Link to the next chapter only when one exists: in a 50-chapter book, chapter 50 gets
        // none.
        if (bookInfo.getChaptersCount() > chapterNo) {
            // For chapter 7, the link text is the plain title of chapter 8.
            code += String.format(BibleContentFragmentPageView.NEXT_TEMPLATE_SHORT_CAPS,
                    getPlainTitle(bookInfo, chapterNo + 1));
        }
        return code;
    }

    /**
     * Runs from the super constructor before this class's fields are set; mNextClickListener is
     * read only when a link is clicked. Unlike the base version, no WebChromeClient is set.
     */
    @Override
    protected ObservableWebView createWebView(Context context) {
        ObservableWebView webView = new ObservableWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        PageFinishListener pageFinishListener = new PageFinishListener() {
            @Override
            public void onPageFinished(ObservableWebView which) {
                super.onPageFinished(which);
                startDataLoad();
            }};

        ObservableWebViewClient webViewClient = new ObservableWebViewClient(pageFinishListener){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The next-chapter link navigates to localhost:next. That URL is consumed here and
                // reported to the listener if one is set; all other URLs get the default handling.
                if (url.equals("localhost:next")) {
                    if (mNextClickListener != null) {
                        mNextClickListener.onNextClick();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };


        webView.setWebViewClient(webViewClient);
        return webView;
    }

    @Override
    public int getChapterNo() {
        return chapter;
    }

    public List<String> getStructureFragmentPath() {
        return this.fragmentPath;
    }

    /**
     * Same as the base result, which is always false.
     */
    @Override
    public boolean isDataLoadLocked() {
        return super.isDataLoadLocked();
    }

    /**
     * Keeps the page through BaseCodeHandler; apply attaches code with the chapter number given at
     * construction rather than the one in loadedRange.
     */
    private static class CodeHandler extends BaseCodeHandler<BibleContentChapterPageView> {
        boolean ready;
        String code;
        IBookInfo bookInfo;
        int chapter;

        public CodeHandler(BibleContentChapterPageView chapterPageView, IBookInfo bookInfo, int chapter) {
            super(chapterPageView);
            this.bookInfo = bookInfo;
            this.chapter = chapter;
        }

        @Override
        public void apply(BibleContentChapterPageView chapterPageView, String code) {
            chapterPageView.attachCode(code, chapter);
        }
    }

    /**
     * Sent when the shell page finishes loading, as message 2 on baseHandler.
     */
    public void startDataLoad() {
        baseHandler.obtainMessage(2).sendToTarget();
    }
}
