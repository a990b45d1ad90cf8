/*
 * Supplies typefaces by role: titles, bold titles, subtitles, content, serif content, buttons,
 * links and action bar titles.
 */
package ru.wm.biblecenter.view;

import android.graphics.Typeface;

public interface TypefaceFactory {

	Typeface getTitleTypeface();

	Typeface getContentTypeface();

	Typeface getContentSerifTypeface();

	Typeface getSubtitleTypeface();

	Typeface getButtonTypeface();

	Typeface getLinkTypeface();

	Typeface getActionBarTitleTypeface();

	Typeface getTitleBoldTypeface();

}
