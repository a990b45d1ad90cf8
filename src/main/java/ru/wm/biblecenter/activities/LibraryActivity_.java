/*
 * Extends LibraryActivity to fill its dependencies and extras before the parent's onCreate runs,
 * and offers a builder for starting it. init_ sets inherited fields to preferences and shared
 * model instances, including the model field that LibraryActivity.onCreate reads, then copies the
 * departure extra from the intent. Each setContentView variant notifies view listeners once the
 * layout is in place. IntentBuilder_ builds the intent and starts it from a support fragment, a
 * platform fragment or a context, whichever it was made with.
 */
package ru.wm.biblecenter.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.model.NotesModelImpl_;
import ru.wm.biblecenter.model.ReadingsModelImpl_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.account.AccountInfoHolderImpl_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.bookmark.LocalBookmarkManager_;
import ru.wm.biblecenter.model.books.BooksModelImpl_;
import ru.wm.biblecenter.model.faq.FaqModelImpl_;
import ru.wm.biblecenter.model.library.LibraryModelImpl_;
import ru.wm.biblecenter.model.topics.TopicsModelImpl_;
import ru.wm.biblecenter.view.ChangelogDialogFactory_;
import ru.wm.biblecenter.view.ListenerProvider_;

public final class LibraryActivity_ extends LibraryActivity
    implements HasViews {

    /**
     * Extra key for the departure value; the builder's departure method writes it and
     * injectExtras_ reads it.
     */
    public final static String DEPARTURE_EXTRA = "departure";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only for the length of onCreate, so views registered during
        // setup attach to it, and then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because LibraryActivity.onCreate calls model.sortBy.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new BCPrefs_(this);
        bookmarkManager = LocalBookmarkManager_.getInstance_(this);
        mListViewsListenerProvider = ListenerProvider_.getInstance_(this);
        accountInfoHolder = AccountInfoHolderImpl_.getInstance_(this);
        searchOptions = SearchOptions_.getInstance_(this);
        mReadingsModel = ReadingsModelImpl_.getInstance_(this);
        mNotesModel = NotesModelImpl_.getInstance_(this);
        mBooksModel = BooksModelImpl_.getInstance_(this);
        mFaqModel = FaqModelImpl_.getInstance_(this);
        mTopicsModel = TopicsModelImpl_.getInstance_(this);
        mLibraryModel = LibraryModelImpl_.getInstance_(this);
        mBibleInfo = BibleInfo_.getInstance_(this);
        mChangelogDialogFactory = ChangelogDialogFactory_.getInstance_(this);
        mListenerProvider = ListenerProvider_.getInstance_(this);
        model = LibraryModelImpl_.getInstance_(this);
        injectExtras_();
    }

    private void injectExtras_() {
        // departure is overwritten only when the extra is present, and setIntent runs this again
        // so a new intent's value is picked up.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEPARTURE_EXTRA)) {
                departure = extras_.getInt(DEPARTURE_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller that asks for the wrong view type gets a ClassCastException
        // where it uses the result.
        return ((T) findViewById(id));
    }

    public static LibraryActivity_.IntentBuilder_ intent(Context context) {
        return new LibraryActivity_.IntentBuilder_(context);
    }

    public static LibraryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LibraryActivity_.IntentBuilder_(fragment);
    }

    public static LibraryActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new LibraryActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder {

        /**
         * At most one of these is set, by the constructor used; both null means the builder was
         * made from a context.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LibraryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LibraryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LibraryActivity_.class);
            fragmentSupport_ = fragment;
        }

        public LibraryActivity_.IntentBuilder_ departure(int departure) {
            return ((LibraryActivity_.IntentBuilder_) super.extra(DEPARTURE_EXTRA, departure));
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
