package ru.wm.biblecenter.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position, so a page can load more content as the reader nears
 * its end. JavaScript is on: the content pages are filled, checked and searched through scripts.
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public ObservableWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Told the new left and top scroll offsets, in pixels, after every scroll.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
