/*
 * Adds pinch-to-zoom text scaling to activities: a two-finger gesture changes a ratio, snapped to
 * the fixed steps in normalizedRatio from 0.6 to 3, that scales every TextView and WebView under
 * the root view. Each view's first seen size is cached in its R.id.text tag, so every rescale
 * starts from that base rather than compounding. The ratio is saved under SCALE_FACTOR when a
 * finger lifts and reloaded in onStart, onResume and on the first layout after each resume, then
 * applied after a 100 ms delay.
 */
package ru.wm.biblecenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.bible.BibleNavigationBookSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationChapterSelectionView;
import ru.wm.biblecenter.fragment.bible.BibleNavigationFragmentSelectionView;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

public abstract class ZoomableBaseActivity extends AbstractBaseActivity {
    private static final String LOG_TAG = "ru.wm.biblecenter.activities.ZoomableBaseActivity";
    public static final String SCALE_FACTOR = "scale_factor";
    /**
     * Pixels of finger-spread change that double or halve the ratio: +200 gives x2, -200 gives
     * x0.5.
     */
    private static final float STEP = 200;
    /**
     * Finger distance and ratio captured when the second finger goes down; moves are measured
     * against them.
     */
    private int mBaseDist;
    private float mBaseRatio;
    private float mRatio = 1;
    /**
     * Sorted ascending, with a gap of at least 0.1 between neighbours.
     */
    float[] normalizedRatio = new float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.25f, 2.5f, 2.75f, 3f};
    Handler zoomHandler;
    boolean viewReady;

    /**
     * Linear scan for the nearest step; because the test is strict, a tie keeps the smaller step,
     * e.g. 1.125 gives 1, not 1.25.
     */
    private float findClosestNormalized(float val) {
        float result = normalizedRatio[0];
        float diff = abs(normalizedRatio[0] - val);
        for (int i = 1; i < normalizedRatio.length; i++) {
            float curDiff = abs(normalizedRatio[i] - val);
            if (curDiff < diff) {
                diff = curDiff;
                result = normalizedRatio[i];
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only exactly two pointers take the zoom path; other counts go to normal dispatch.
        if (event.getPointerCount() == 2) {
            int action = event.getAction();
            // The mask drops the pointer-index bits so ACTION_POINTER_DOWN/UP match whichever
            // finger moved.
            int pureAction = action & MotionEvent.ACTION_MASK;
            if (pureAction == MotionEvent.ACTION_POINTER_DOWN) {
                mBaseDist = getDistance(event);
                mBaseRatio = mRatio;
            }
            if (pureAction == MotionEvent.ACTION_POINTER_UP) {
                View rootView = findViewById(android.R.id.content).getRootView();
                mRatio = findClosestNormalized(mRatio);
                Util.storeFloatPrefVal(this, SCALE_FACTOR, mRatio);

                updateTextSize(rootView, mRatio);
                notifyListAdapters();
            } else {
                // Moves and any other two-finger action land here. Example: base distance 300, now
                // 500, so delta 200 and multi 2; from base ratio 1 this gives 2, clamped to 0.6..3
                // and snapped. Because snapped steps differ by at least 0.1, the 0.05 test redraws
                // exactly when the step changes.
                float delta = getDistance(event) - mBaseDist;
                float multi = (float) Math.pow(2, delta / STEP);
                float prevRatio = mRatio;
                mRatio = Math.min(3, Math.max(0.6f, mBaseRatio * multi));
                mRatio = findClosestNormalized(mRatio);

                if (abs(prevRatio - mRatio) > 0.05) {
                    View rootView = findViewById(android.R.id.content).getRootView();
                    updateTextSize(rootView, mRatio);
                }
            }
            // Returning true consumes every two-finger event, so child views never receive it.
            return true;
        }
        try {
            // Exceptions thrown by normal dispatch are swallowed and the event is reported as
            // handled.
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Each axis is truncated to int before squaring, e.g. dx 3.9 counts as 3.
     */
    int getDistance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) sqrt(dx * dx + dy * dy);
    }

    public float getFontScaleFactor() {
        return mRatio;
    }

    /**
     * Hook for subclasses to bound the scaled size; by default the scaled size is used unchanged.
     */
    protected int getLimitedFontSize(int oldSize, int newSize) {
        return newSize;
    }

    protected void notifyListAdapters() {
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Views added by a fragment change get the current ratio from their own cached base.
        View rootView = findViewById(android.R.id.content).getRootView();
        updateTextSize(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoomHandler = new Handler();
        final View contentView = getWindow().getDecorView().getRootView();
        // The listener stays attached but does nothing until onResume resets viewReady.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // only the first layout notification updates the ratio
                if (!viewReady) {
                    updateRatio();
                    viewReady = true;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (zoomHandler != null) {
            // Pending delayed rescales are dropped so none runs against a destroyed window.
            zoomHandler.removeCallbacksAndMessages(null);
        }
        zoomHandler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the next global layout apply the saved ratio again after resume.
        viewReady = false;
        updateRatio();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateRatio();
    }

    protected void overrideFonts(Context context, View v, float ratio) {

        // Each view has its own try, so a failure is logged and only that view's subtree is
        // skipped; siblings are still handled.
        try {
            if (v instanceof WebView) {
                WebSettings settings = ((WebView) v).getSettings();
                // Example: base 40 cached, ratio 1.25 gives 50; a later ratio of 0.8 gives 32 from
                // that base, not 40.
                if (v.getTag(R.id.text) == null) {
                    v.setTag(R.id.text,settings.getDefaultFontSize());
                }
                int oldFontSize = (int) v.getTag(R.id.text);
                settings.setDefaultFontSize(getLimitedFontSize(oldFontSize, (int) (oldFontSize * ratio)));
            } else if ((v instanceof TextView) && v.getId() != R.id.toolbar_title) {
                TextView textView = (TextView) v;
                if (v.getTag(R.id.text) == null) {
                    v.setTag(R.id.text,(int) textView.getTextSize());
                }
                int oldFontSize = (int) v.getTag(R.id.text);
                textView.setTextSize(COMPLEX_UNIT_PX, getLimitedFontSize(oldFontSize, (int) (oldFontSize * ratio)));
            } else if (v instanceof ViewGroup && v.getId() != R.id.toolbar && v.getId() != R.id.switch_panel) {
                ViewGroup vg = (ViewGroup) v;
                if (!(v instanceof BibleNavigationBookSelectionView) &&
                        !(v instanceof BibleNavigationChapterSelectionView) &&
                        !(v instanceof NavigationView) &&
                        !(v instanceof BibleNavigationFragmentSelectionView) &&
                        !(v instanceof TabLayout)) {
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        overrideFonts(context, child, ratio);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    protected void updateRatio() {
        // Falls back to 1 when nothing is saved; differences under 0.001 are ignored as float
        // noise.
        float saved = Util.loadFloatPrefVal(this, SCALE_FACTOR, 1);
        if (abs(mRatio - saved) > 0.001) {
            mRatio = saved;
        }
        // Scale the content after a short delay
        zoomHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                View rootView = findViewById(android.R.id.content).getRootView();
                updateTextSize(rootView);
            }
        }, 100);

    }

    public void updateTextSize(View rootView) {
        // Uses the current ratio, which updateRatio or the gesture keeps up to date.
        overrideFonts(this, rootView, getFontScaleFactor());
    }

    public void updateTextSize(View rootView, float ratio) {
        overrideFonts(this, rootView, ratio);
    }
}
