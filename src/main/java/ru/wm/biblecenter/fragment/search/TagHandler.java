/*
 * Adds color spans for the custom sel and xref tags while Html.fromHtml parses markup: sel text
 * gets a fixed background color and xref text a fixed foreground color. An opening tag leaves a
 * zero-length span flagged SPAN_MARK_MARK at the current end of the text. The matching closing tag
 * finds the last such marked span of the same class and stretches it over the text added in
 * between.
 */
package ru.wm.biblecenter.fragment.search;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

public class TagHandler implements Html.TagHandler {
    private static final String LOG_TAG = TagHandler.class.getName();

    /**
     * Removes the marker and sets it again from its start to endPoint with the given flags. Once
     * it carries SPAN_EXCLUSIVE_EXCLUSIVE it is no longer a mark, so a later closing tag cannot
     * pick it up again.
     */
    private void applySpan(Editable text, int endPoint, int flags, Object tagObject) { // Get last span from textbuffer
        Object obj = getLast(text, tagObject.getClass());
        int spanStart = text.getSpanStart(obj);
        text.removeSpan(obj);

        // If Span is empty, we can skip the span
        if ( spanStart != endPoint ) {
            text.setSpan(obj, spanStart, endPoint, flags);
        }
    }

    // Method to get last of the marked objects
    private Object getLast(Editable text, Class kind) {
        Object[] objects = text.getSpans(0, text.length(), kind);
        if (objects.length == 0) {
            return null;
        } else {
            // Walks the array from its end backward and returns null when no span of that class
            // still has the mark flag.
            for (int i = objects.length; i > 0; i--) {
                if (text.getSpanFlags(objects[i-1]) == Spannable.SPAN_MARK_MARK)
                    return objects[i-1];
            }
            return null;
        }
    }

    private void processBackgroundColor(boolean opening, Editable text, int backgroundColor) {
        int endPoint = text.length();
        Object tagObject = new BackgroundColorSpan(backgroundColor);
        // If we're opening backgroundcolor tag, add a 'mark' to Span
        if (opening) {
            text.setSpan(tagObject, endPoint, endPoint,
                    Spannable.SPAN_MARK_MARK);
        } else {
            applySpan(text, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, tagObject);
        }
    }

    private void processForegroundColor(boolean opening, Editable text, int foregroundColor) {
        int endPoint = text.length();
        Object tagObject = new ForegroundColorSpan(foregroundColor);
        // If we're opening foregroundcolor tag, add a 'mark' to Span
        if (opening) {
            text.setSpan(tagObject, endPoint, endPoint,
                    Spannable.SPAN_MARK_MARK);
        } else {
            applySpan(text, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, tagObject);
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable text, XMLReader xmlReader) {
        if ( tag.equals("sel") ) {
            processBackgroundColor(opening, text, Color.parseColor("#FFE9CB"));
        } else if ( tag.equals("xref") ) {
            processForegroundColor(opening, text, Color.parseColor("#3065AC"));
        }
    }
}
