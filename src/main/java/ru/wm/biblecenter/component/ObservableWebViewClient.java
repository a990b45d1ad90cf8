package ru.wm.biblecenter.component;

import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * WebViewClient that hands each finished page of an ObservableWebView to a listener, which
 * usually injects the page scripts and styles from the assets with the helpers below.
 */
public class ObservableWebViewClient extends WebViewClient {

    private static final String LOG_TAG = ObservableWebViewClient.class.getName();

    private final PageFinishListener mPageFinishListener;

    public ObservableWebViewClient(PageFinishListener pageFinishListener) {
        mPageFinishListener = pageFinishListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mPageFinishListener != null && view instanceof ObservableWebView) {
            mPageFinishListener.onPageFinished((ObservableWebView) view);
        }
    }

    /**
     * Runs the script of an asset file (e.g. "js/highlighter.js") in the loaded page.
     */
    public static void injectScriptFile(WebView webView, String scriptFile) {
        inject(webView, scriptFile, "script");
    }

    /**
     * Adds the stylesheet of an asset file (e.g. "css/styles.css") to the loaded page.
     */
    public static void injectCssFile(WebView webView, String cssFile) {
        inject(webView, cssFile, "style");
    }

    /**
     * Appends a &lt;tagName&gt; element holding the asset's text to the page. The text travels
     * base64-encoded, since a javascript: URL is percent-decoded and the file may hold quotes,
     * line breaks and '%'; the page decodes it back from UTF-8. A file that can't be read is
     * logged and skipped.
     */
    private static void inject(WebView webView, String assetPath, String tagName) {
        String encoded;
        try (InputStream in = webView.getContext().getAssets().open(assetPath)) {
            encoded = Base64.encodeToString(ByteStreams.toByteArray(in), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot read asset " + assetPath, e);
            return;
        }
        webView.loadUrl("javascript:(function(){" +
                "var e=document.createElement('" + tagName + "');" +
                "e.textContent=decodeURIComponent(escape(window.atob('" + encoded + "')));" +
                "(document.head||document.documentElement).appendChild(e);})()");
    }

    /**
     * Told when the WebView has finished loading a page.
     */
    public interface PageFinishListener {
        void onPageFinished(ObservableWebView webView);
    }
}
