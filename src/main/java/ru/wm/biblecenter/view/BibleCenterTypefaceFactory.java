/*
 * Maps each text role of the UI to a typeface. Four roles use fonts loaded from the app's asset
 * files, and the content and button roles use the system sans-serif. The getters only hand out
 * whatever the fields currently hold, so the loaded fonts depend on initiateFonts having been
 * called with an AssetManager.
 */
package ru.wm.biblecenter.view;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Every getter except the content and button ones returns null until initiateFonts has run.
 */
public class BibleCenterTypefaceFactory implements TypefaceFactory {

    /**
     * One Roboto Black face serves three roles: subtitle, link and content-serif.
     */
    private Typeface robotoBlackTypeface;
    private Typeface robotoBoldTypeface;
    private Typeface notoSerifRegularTypeface;
    private Typeface notoSerifBoldTypeface;

    @Override
    public Typeface getActionBarTitleTypeface() {
        return notoSerifBoldTypeface;
    }

    @Override
    public Typeface getSubtitleTypeface() {
        return robotoBlackTypeface;
    }

    @Override
    public Typeface getLinkTypeface() {
        return robotoBlackTypeface;
    }

    @Override
    public Typeface getContentSerifTypeface() {
        return robotoBlackTypeface;
    }

    @Override
    public Typeface getTitleTypeface() {
        return notoSerifRegularTypeface;
    }

    @Override
    public Typeface getTitleBoldTypeface() {
        return robotoBoldTypeface;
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
     * Builds all four typefaces from the font asset paths and stores them in the fields read by
     * the getters. Calling it again creates new Typeface objects and replaces the earlier ones.
     */
    public void initiateFonts(AssetManager assetManager) {
        robotoBlackTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Black.ttf");
        robotoBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf");
        notoSerifRegularTypeface = Typeface.createFromAsset(assetManager, "fonts/NotoSerif-Regular.ttf");
        notoSerifBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/NotoSerif-Bold.ttf");
    }
}
