/*
 * Wraps one private SharedPreferences file, BCPrefs, in typed accessors: each reader method
 * returns a field bound to a key with its default, and edit() returns an editor whose same-named
 * methods stage values for those keys. Reads go through the read fields; writes are chained on the
 * editor and saved together when it is applied.
 */
package ru.wm.biblecenter;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's own preferences, one file for the whole app: the account's e-mail and password hash,
 * the bookmarks, the last reading position, the book view mode and the time of the last update.
 */
public final class BCPrefs_ extends SharedPreferencesHelper {

    public BCPrefs_(Context context) {
        // MODE_PRIVATE keeps the file to this app; every BCPrefs_ instance opens the same file by
        // name, so they all see the same values.
        super(context.getSharedPreferences("BCPrefs", Context.MODE_PRIVATE));
    }

    /**
     * A fresh editor per call; its staged changes reach the file only after that editor is
     * applied.
     */
    public BCPrefs_.BCPrefsEditor_ edit() {
        return new BCPrefs_.BCPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField email() {
        // An absent key reads as the empty string, as do hash, bookmarks and
        // BIBLE_READING_POSITION below.
        return stringField("email", "");
    }

    public StringPrefField hash() {
        return stringField("hash", "");
    }

    public StringPrefField bookmarks() {
        return stringField("bookmarks", "");
    }

    public StringPrefField BIBLE_READING_POSITION() {
        return stringField("BIBLE_READING_POSITION", "");
    }

    public BooleanPrefField PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW() {
        return booleanField("PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW", false);
    }

    public static final class BCPrefsEditor_ extends EditorHelper<BCPrefs_.BCPrefsEditor_> {

        BCPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<BCPrefs_.BCPrefsEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<BCPrefs_.BCPrefsEditor_> hash() {
            return stringField("hash");
        }

        public StringPrefEditorField<BCPrefs_.BCPrefsEditor_> bookmarks() {
            return stringField("bookmarks");
        }

        public StringPrefEditorField<BCPrefs_.BCPrefsEditor_> BIBLE_READING_POSITION() {
            return stringField("BIBLE_READING_POSITION");
        }

        public BooleanPrefEditorField<BCPrefs_.BCPrefsEditor_> PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW() {
            return booleanField("PREFERRED_COMPACT_BOOK_NAVIGATION_VIEW");
        }

        /**
         * The editor's only key without a reader method in BCPrefs_; it is written as a long.
         */
        public LongPrefEditorField<BCPrefs_.BCPrefsEditor_> lastUpdate() {
            return longField("lastUpdate");
        }
    }
}
