package ru.wm.biblecenter.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own Spinner type, inflated from the profile layout; it behaves as the platform one.
 */
public class Spinner extends android.widget.Spinner {

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
