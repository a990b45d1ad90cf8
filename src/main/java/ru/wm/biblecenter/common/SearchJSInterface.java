package ru.wm.biblecenter.common;

import android.webkit.JavascriptInterface;

/**
 * {@link JavascriptInterface} for processing search
 * results in Javascript
 */
public abstract class SearchJSInterface {
    /**
     * Process result value of Javascript function execution
     */
    public abstract void process(String value);

    /**
     * Exposed to page JavaScript; the WebView calls it on its bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public void getValue(final String value){
        process(value);
    }
}
