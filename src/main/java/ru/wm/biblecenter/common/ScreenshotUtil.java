package ru.wm.biblecenter.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.activities.AbstractBaseActivity;

/**
 * Set of utility methods for working with screenshots
 */
public class ScreenshotUtil {
    /**
     * Removes the whole cache directory including itself, the log file and screenshots; any error
     * is swallowed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) { }
    }
    /**
     * Delete all screenshots
     * @param context
     */
    public static void deleteAllScreenshots(Context context) {
        File dir = context.getApplicationContext().getCacheDir();

        final File[] screenshots = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches the whole file name, so only "screen_" files ending in ".png" in the
                // cache root are removed.
                return name.matches("screen_.*\\.png");
            }
        });

        for (File screenshot : screenshots) {
            screenshot.delete();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it; stops at the first child that fails.
     */
    private static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else {
            return dir != null && dir.delete();
        }
    }
    /**
     * Path to append to quick action ID for portrait oriented screenshot
     */
    public static final String PORTRAIT_COMPLETION_SUFFIX = "P";
    /**
     * Path to append to quick action ID for landscape oriented screenshot
     */
    public static final String LANDSCAPE_COMPLETION_SUFFIX = "L";

    /**
     * Prefix of all screenshots, is used by filter
     */
    public static final String SCREEN_IMAGE_PREFIX = "screen_";
    /**
     * Retrieve absolute path to specific screenshot
     * @param activity Activity to get context for retrieving file path
     * @param quickActionId ID of QuickAction that associated with this activity/screenshot
     * @return Absolute path to specified screenshot
     */
    public static String getImagePath(Activity activity, int quickActionId){
        // E.g. portrait orientation and id 3 give <cacheDir>/screen_P_3.png.
        return activity.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separator + SCREEN_IMAGE_PREFIX + ScreenshotUtil.getScreenOrientation(activity)
                + '_' + quickActionId + ".png";
    }

    /**
     * Return full list of absolute images paths
     * @param activity Screen context to calculating image path
     * @param imageIds Collection of images ids to obtain their paths
     * @return Collection of absolute paths to screenshots, ordered as in imageIds
     */
    public static List<String> getRequiredImages(Activity activity, List<Integer> imageIds) {
        List<String> requiredImages = new ArrayList<String>();
        for (Integer i : imageIds) {
            requiredImages.add(getImagePath(activity,i));
        }
        return requiredImages;
    }

    /**
     * Return orientation suffix of current activity in order to
     * obtain full name of screenshot for specified screen
     * @param activity Activity
     * @return Portrait or Landscape suffix of screenshot
     */
    public static String getScreenOrientation(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;

        // Compares sizes in dp; 1080x1920 px at density 3 gives 360x640, so portrait.
        int screenWidthDp = Math.round(screenWidth/density);
        int screenHeightDp = Math.round(screenHeight/density);

        String orientation;
        // A square screen counts as portrait.
        if(screenWidthDp > screenHeightDp) {
            orientation = ScreenshotUtil.LANDSCAPE_COMPLETION_SUFFIX;
        }else{
            orientation = ScreenshotUtil.PORTRAIT_COMPLETION_SUFFIX;
        }
        return orientation;
    }

    /**
     * Check if image is already taken on disk from device
     */
    public static boolean isImageReady(final String resourcesPath, final int screenshotId){
        // Either orientation counts, so resourcesPath must be the cache directory used by
        // getImagePath for a match.
        String imgPath = resourcesPath+ File.separator+SCREEN_IMAGE_PREFIX + PORTRAIT_COMPLETION_SUFFIX+ '_'+screenshotId+".png";
        if((new File(imgPath)).exists()) return true;
        imgPath = resourcesPath+File.separator+SCREEN_IMAGE_PREFIX + LANDSCAPE_COMPLETION_SUFFIX+ '_'+screenshotId+".png";
        if((new File(imgPath)).exists()) return true;

        return false;
    }

    /**
     * Async call to take screenshot of screen without any side
     * effects for user
     * @param activity Current activity for screenshot
     */
    public static void takeScreenshot(final String LOG_TAG, final AbstractBaseActivity activity){
        // Activities without a quick action id get no screenshot.
        if(activity.getQuickActionIdForCurrentActivity()==null) return;
        try {
            // create bitmap screen capture
            View v1 = activity.findViewById(android.R.id.content).getRootView();
            v1.setDrawingCacheEnabled(true);
            final int statusBarHeight = getStatusBarHeight(activity);
            // Crops off the status bar: a 1920 px tall view with a 72 px bar yields 1848 rows
            // starting at row 72.
            final Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache(), 0, statusBarHeight, v1.getWidth(), v1.getHeight()-statusBarHeight);

            // Capture happens on the calling thread; only the PNG write runs on the new thread.
            v1.setDrawingCacheEnabled(false);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String imagePath = ScreenshotUtil.getImagePath(activity,
                            activity.getQuickActionIdForCurrentActivity().ordinal());
                    File imageFile = new File(imagePath);

                    // Any previous screenshot for this id and orientation is replaced.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }

                    try {
                        File folder = imageFile.getParentFile();
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        // The file is closed and the bitmap recycled whether the write works or not.
                        try (OutputStream fout = new FileOutputStream(imageFile)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            fout.flush();
                        } finally {
                            bitmap.recycle();
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "", e);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
            };
            new Thread(r).start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Sync call to take screenshot of screen without any side
     * effect for user
     * @param activity Current activity for screenshot
     */
    public static void takeScreenshotSync(final String LOG_TAG, final AbstractBaseActivity activity){
        try {
            // create bitmap screen capture
            View v1 = activity.findViewById(android.R.id.content).getRootView();

            v1.setDrawingCacheEnabled(true);
            final int statusBarHeight = getStatusBarHeight(activity);
            // If the activity has no quick action id, the resulting exception is caught and logged
            // and no file is written.
            final Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache(), 0, statusBarHeight, v1.getWidth(), v1.getHeight()-statusBarHeight);

            v1.setDrawingCacheEnabled(false);

            String imagePath = getImagePath(activity,
                    activity.getQuickActionIdForCurrentActivity().ordinal());

            File imageFile = new File(imagePath);

            if (imageFile.exists()) {
                imageFile.delete();
            }

            try {
                File folder = imageFile.getParentFile();
                if(!folder.exists()) {
                    folder.mkdir();
                }

                try (OutputStream fout = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                } finally {
                    bitmap.recycle();
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "", e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Get the height for status bar
     * @param activity Current activity to get parent view (status bar is global for screen)
     * @return Height of status bar for current activity
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Returns 0 when the platform has no status bar dimension.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Plain array of identifiers of actions that
     * should be passed through to requested {@code id}
     * @param excludeQuickActionId Identifier of {@link Activity} to reach - last
     * thing to appeared on screen that user need to see after navigation through multiple
     * screens
     * @param currentActivityId Currently visible activity with quick action
     * @return Multiple QuickAction IDs for which require screenshots for the current activity
     */
    public static List<Integer> getTransientActionIds(int currentActivityId, int excludeQuickActionId) {
        List<Integer> requiredIds = new ArrayList<Integer>();
        // Inclusive range regardless of argument order: (5, 2) gives [2, 3, 4, 5]; equal ids give
        // one element.
        int start = Math.min(currentActivityId, excludeQuickActionId);
        int end = Math.max(currentActivityId, excludeQuickActionId);
        for(int actionId = start; actionId <= end; actionId++)
            requiredIds.add(actionId);
        return requiredIds;
    }

    /**
     * Plain array of identifiers of actions that
     * should be passed through to requested {@code id}
     * @param excludeQuickActionId Identifier of {@link Activity} to exclude
     * @param currentActivityId Currently visible activity with quick action
     * @return Multiple QuickAction IDs for which require screenshots for the current activity minus
     * openning and target screen
     */
    public static List<Integer> getTransientActionIdsExclusive(int currentActivityId, int excludeQuickActionId) {
        List<Integer> requiredIds = new ArrayList<Integer>();
        int start = Math.min(currentActivityId, excludeQuickActionId);
        int end = Math.max(currentActivityId, excludeQuickActionId);
        // Both endpoints excluded: (5, 2) gives [3, 4]; equal or adjacent ids give an empty list.
        for(int actionId = start+1; actionId < end; actionId++)
            requiredIds.add(actionId);
        return requiredIds;
    }
}
