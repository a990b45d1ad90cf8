/*
 * Shows one library article in a WebView, with search, links to Bible verses and text size
 * support. onCreateView builds the WebView and then calls updateData. updateData first draws a
 * spinner page. If id names an item in model, a background thread turns the item's content into
 * HTML and posts it to the CodeHandler as message 1. The handler hands the HTML to attachCode,
 * which appends it through page JavaScript. setId changes the article and renders again, and
 * onSaveInstanceState keeps id across recreation under ALIAS_KEY. The search methods forward to a
 * WebViewSearchExecutor and let the host activity refresh its search controls.
 */
package ru.wm.biblecenter.fragment.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.activities.BibleActivity;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.backend.rss.biblecenter.library.content.ContentData;
import ru.wm.biblecenter.backend.rss.biblecenter.library.content.ContentParser;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.BaseCodeHandler;
import ru.wm.biblecenter.component.ObservableWebView;
import ru.wm.biblecenter.component.ObservableWebViewClient;
import ru.wm.biblecenter.fragment.WebViewSearchExecutor;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.VerseRefParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.library.LibraryItem;
import ru.wm.biblecenter.model.library.LibraryModel;
import ru.wm.biblecenter.view.ListenerProvider;

public class ArticleContentFragment extends AbstractFragment
        implements WebViewSearchExecutor.SearchListener {

    /**
     * Bundle key for id; onSaveInstanceState writes it and onCreateView reads it back.
     */
    public static final String ALIAS_KEY = "article_alias";

    /**
     * Created in onCreate, so it exists before onCreateView loads any page; it receives the
     * rendered HTML from the loader thread.
     */
    private CodeHandler dataHandler;

    /**
     * The library item id; null or empty means no article, and then only the spinner page is
     * shown.
     */
    private String id;
    LibraryModel model;
    protected IBibleInfo mBibleInfo;
    protected ObservableWebView webView;

    ListenerProvider listenerProvider;
    SearchOptions searchOptions;
    private WebViewSearchExecutor webViewSearchExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataHandler = new CodeHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated fragment takes its id from saved state; on first creation id stays as setId
        // left it.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString(ALIAS_KEY);
        }

        webView = new ObservableWebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each finished page gets the highlighter script and the library stylesheet, which the
        // search and styling rely on.
        ObservableWebViewClient.PageFinishListener pageFinishListener = view -> {
            ObservableWebViewClient.injectScriptFile(view, "js/highlighter.js");
            ObservableWebViewClient.injectCssFile(view, "css/styles-library.css");
        };
        webView.setWebViewClient(new ObservableWebViewClient(pageFinishListener) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a page loaded for an article waits for code; the bare spinner does not.
                if (id != null) {
                    dataHandler.obtainMessage(2).sendToTarget();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("localhost://bibletext/")) {
                    try {
                        AbstractVerseRef verseRef = VerseRefParser.parse(url.replace("localhost://bibletext/", ""));
                        if (verseRef != null) {
                            gotoText(verseRef);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Downloads are not handled in the WebView; the URL goes to whatever app accepts
        // ACTION_VIEW for it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        // Console messages from page scripts go to the log under the WEBVIEW tag at error level,
        // to help debug the injected JavaScript.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("WEBVIEW", cm.message());
                return super.onConsoleMessage(cm);
            }
        });

        // Runs before webViewSearchExecutor is created, which is why every search method checks it
        // for null.
        updateData();

        webViewSearchExecutor = new WebViewSearchExecutor(webView, searchOptions, this);
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ALIAS_KEY, id);
    }

    /**
     * Opens BibleActivity at the given reference; a null reference does nothing.
     */
    private void gotoText(AbstractVerseRef verseRef) {
        if (verseRef != null) {
            BibleActivity.startMe(getContext(), verseRef);
        }
    }


    /**
     * Always draws the placeholder page first: an empty last_chapter container and a centred
     * animated loader. It then returns early when there is no id or the model has no such item, so
     * the spinner stays. Otherwise the text size is applied and the content is converted off the
     * main thread.
     */
    private void updateData() {
        String html =
                "<html><head>" +
                        " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/><style type=\"text/css\">.md-preloader{font-size:0;display:inline-block;-webkit-animation:outer 6600ms linear infinite;animation:outer 6600ms linear infinite}.md-preloader svg{-webkit-animation:inner 1320ms linear infinite;animation:inner 1320ms linear infinite}.md-preloader svg circle{fill:none;stroke:#448aff;stroke-linecap:square;-webkit-animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}@-webkit-keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@keyframes outer{0%{-webkit-transform:rotate(0);transform:rotate(0)}100%{-webkit-transform:rotate(360deg);transform:rotate(360deg)}}@-webkit-keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@keyframes inner{0%{-webkit-transform:rotate(-100.8deg);transform:rotate(-100.8deg)}100%{-webkit-transform:rotate(0);transform:rotate(0)}}@-webkit-keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}@keyframes arc{0%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:0}40%{stroke-dasharray:151.55042961px,210.48670779px;stroke-dashoffset:0}100%{stroke-dasharray:1 210.48670779px;stroke-dashoffset:-151.55042961px}}</style>" +
                        "</head><body>" +
                        "<div id=\"last_chapter\"></div>" +
                        "<div style=\"text-align:center\"><div id=\"loader\" class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"20\" width=\"20\" viewbox=\"0 0 75 75\"><circle cx=\"37.5\" cy=\"37.5\" r=\"33.5\" stroke-width=\"8\"/></svg></div></div>" +
                        "</body></html>";
        Util.renderHTML(webView, html);

        if (id == null) {
            return;
        }
        LibraryItem item = model.getById(id);
        if (item == null) {
            return;
        }
        updateTextSize(webView);

        Runnable loader = () -> {
            // The item's content is wrapped in an article element before ContentParser transforms
            // it, using mBibleInfo.
            String text = "<article>" + item.getContent() + "</article>";
            ContentParser parser = new ContentParser(mBibleInfo);
            try {
                ContentData document = parser.transform(text);
                // Output order is the title, then the author as a subtitle, then the transformed
                // body, and the whole string goes through Util.normalizeStr.
                String c = BibleTextParser.renderTitle(item.getTitle()) +
                        BibleTextParser.renderSubTitle(item.getAuthor()) + document.html;
                String txt = Util.normalizeStr(c);
                // Message 1 carries the HTML to dataHandler on its thread. When parsing throws,
                // the stack trace is printed and no message is sent, so the spinner stays.
                dataHandler.obtainMessage(1, txt).sendToTarget();
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
        };
        new Thread(loader).start();
    }

    /**
     * Called through CodeHandler.apply. After a 300 ms delay it runs appendText with two
     * single-quoted arguments, producing javascript:appendText('<escaped code>','1'). Escaping
     * quotes keeps the code inside its JavaScript string literal.
     */
    protected void attachCode(String code) {
        webView.postDelayed(() -> {
            webView.loadUrl("javascript:appendText('" + Util.escapeJavascriptQuotes(code) + "','" + 1 + "')");
            webView.invalidate();
        }, 300);
    }

    @Override
    public String getCaption() {
        // An empty id or an unknown item gives an empty caption; otherwise the title is passed
        // through Html.fromHtml so markup is dropped and only its text remains.
        if (StringUtils.isEmpty(id)) {
            return "";
        }
        LibraryItem item = model.getById(id);
        if (item == null) {
            return "";
        }
        return Html.fromHtml(item.getTitle()).toString();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Looks the item up again on each call; it is null for an empty id or when the model has no
     * match.
     */
    public LibraryItem getItem() {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return model.getById(id);
    }

    /**
     * Static, so it has no hidden reference to the outer fragment; the fragment is passed to the
     * base constructor and comes back as ref in apply.
     */
    private static class CodeHandler extends BaseCodeHandler<ArticleContentFragment> {

        CodeHandler(ArticleContentFragment ref) {
            super(ref);
        }

        public void apply(ArticleContentFragment ref, String code) {
            ref.attachCode(code);
        }
    }

    /**
     * Clears highlights when the executor exists and then always asks an AbstractBaseActivity host
     * to refresh its result count and controls.
     */
    public void clearSearch() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.clearSearch();
        }
        Context ctx = getContext();
        if (ctx instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) ctx).updateSearchResultsAndControls();
        }
    }

    public void prepareToSearch() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.prepareToSearch();
        }
    }

    public void search() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.search();
        }
    }

    /**
     * Moves the highlight back one match, then refreshes the host's search controls the same way
     * as clearSearch.
     */
    public void showPrevSearch() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.showPrevSearch();
        }
        Context ctx = getContext();
        if (ctx instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) ctx).updateSearchResultsAndControls();
        }
    }

    public void showNextSearch() {
        if (webViewSearchExecutor != null) {
            webViewSearchExecutor.showNextSearch();
        }
        Context ctx = getContext();
        if (ctx instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) ctx).updateSearchResultsAndControls();
        }
    }

    /**
     * When a search completes, the view jumps to the next match, and the host's controls are then
     * refreshed again.
     */
    @Override
    public void onWebViewSearchFinish() {
        showNextSearch();
        Context ctx = getContext();
        if (ctx instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) ctx).updateSearchResultsAndControls();
        }
    }

    /**
     * Only a ZoomableBaseActivity host applies its text size; any other host leaves the view
     * unchanged.
     */
    public void updateTextSize(View textview) {
        if (getActivity() instanceof ZoomableBaseActivity) {
            ((ZoomableBaseActivity) getActivity()).updateTextSize(textview);
        }
    }

    /**
     * Stores the id and re-renders at once through updateData, which writes to the current web
     * view.
     */
    public void setId(String id) {
        this.id = id;
        updateData();
    }

    /**
     * Callback that receives the id of the article the user picked.
     */
    public interface OnArticleSelectListener {
        void onArticleSelected(String id);
    }
}
