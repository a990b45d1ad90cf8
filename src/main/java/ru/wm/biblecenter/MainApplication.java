package ru.wm.biblecenter;

import android.app.Application;

/**
 * The app's process. It remembers whether Initialization has loaded the data in this process,
 * so that a later start goes straight to the readings.
 */
public class MainApplication extends Application {

    private static boolean sInited = false;

    public static boolean isInited() {
        return sInited;
    }

    public static void setInited(boolean inited) {
        sInited = inited;
    }
}
