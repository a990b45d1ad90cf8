package ru.wm.biblecenter.view;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Every getter except the content and button ones returns null until initiateFonts has run. The
 * field names do not match the files loaded into them, so go by the paths in initiateFonts.
 */
public class BibleCenterTypefaceFactory implements TypefaceFactory {

    private Typeface cambriaRegularTypeface;
    private Typeface cambriaBoldTypeface;
    private Typeface notoSerifRegularTypeface;
    private Typeface notoSerifBoldTypeface;

    @Override
    public Typeface getActionBarTitleTypeface() {
        return notoSerifBoldTypeface;
    }

    @Override
    public Typeface getSubtitleTypeface() {
        return cambriaRegularTypeface;
    }

    @Override
    public Typeface getLinkTypeface() {
        return cambriaRegularTypeface;
    }

    @Override
    public Typeface getContentSerifTypeface() {
        return cambriaRegularTypeface;
    }

    @Override
    public Typeface getTitleTypeface() {
        return notoSerifRegularTypeface;
    }

    @Override
    public Typeface getTitleBoldTypeface() {
        return cambriaBoldTypeface;
    }

    @Override
    public Typeface getContentTypeface() {
        return Typeface.SANS_SERIF;
    }

    @Override
    public Typeface getButtonTypeface() {
        return Typeface.SANS_SERIF;
    }

    /**
     * Call this once with the app's assets before any getter is used. Calling it again replaces
     * all four typefaces with new instances.
     */
    public void initiateFonts(AssetManager assetManager) {
        cambriaRegularTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Black.ttf");
        cambriaBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf");
        notoSerifRegularTypeface = Typeface.createFromAsset(assetManager, "fonts/NotoSerif-Regular.ttf");
        notoSerifBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/NotoSerif-Bold.ttf");
    }
}
