package ru.wm.biblecenter.component;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.common.LinkClickListener;

/**
 * A link span drawn without the underline. A tapped verse reference link
 * ("localhost://bibletext/&lt;reference&gt;") hands its reference to the screen showing it, which
 * opens the Bible there; no app is meant to open that address.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url.startsWith(AbstractStatefulParser.LOCALHOST_BIBLETEXT) && widget.getContext() instanceof LinkClickListener) {
            ((LinkClickListener) widget.getContext()).onClick(url.substring(AbstractStatefulParser.LOCALHOST_BIBLETEXT.length()));
        } else {
            super.onClick(widget);
        }
    }
}
