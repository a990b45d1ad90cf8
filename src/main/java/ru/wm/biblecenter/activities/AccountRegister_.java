/*
 * Wires up an activity that extends AccountRegister. Before the parent's onCreate runs, it fills
 * inherited fields with preferences and shared model instances, reads the departure extra, and
 * registers itself so that onViewChanged looks up the toolbar layout once any setContentView
 * overload has run. The static intent methods return an IntentBuilder_. It carries the departure
 * extra and starts this activity from a context, a platform fragment or a support fragment.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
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

@SuppressLint("Registered")
public final class AccountRegister_
    extends AccountRegister
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by two methods: IntentBuilder_.departure writes the int, and injectExtras_
     * reads it back on the started activity.
     */
    public final static String DEPARTURE_EXTRA = "departure";
    /**
     * Per-instance notifier called by all three setContentView overloads. It only holds listeners
     * registered while it was the current notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // OnViewChangedNotifier keeps one static current notifier. Swapping in this instance's
        // notifier first makes the registration in init_ land here, and the previous one is
        // restored after super.onCreate. A layout set inside super.onCreate already triggers
        // onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected fields and the departure value are in
        // place for any code in the parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new BCPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        listenerProvider = ListenerProvider_.getInstance_(this);
        injectExtras_();
    }

    /**
     * departure is read only when the key is present. With no extras or no key, the field keeps
     * its current value instead of being reset to 0.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEPARTURE_EXTRA)) {
                this.departure = extras_.getInt(DEPARTURE_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the view is set, so onViewChanged finds views in the
        // new layout rather than the old one.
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
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a type mismatch shows up as a
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the current layout has no view with id toolbar_layout.
        toolbarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.toolbar_layout));
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras means any later setIntent call updates departure from the
        // replacement intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static AccountRegister_.IntentBuilder_ intent(Context context) {
        return new AccountRegister_.IntentBuilder_(context);
    }

    public static AccountRegister_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AccountRegister_.IntentBuilder_(fragment);
    }

    public static AccountRegister_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AccountRegister_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountRegister_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountRegister_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its getActivity() becomes the builder's
            // context and a detached fragment gives null.
            super(fragment.getActivity(), AccountRegister_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AccountRegister_ .class);
            fragmentSupport_ = fragment;
        }

        public AccountRegister_.IntentBuilder_ departure(int departure) {
            return super.extra(DEPARTURE_EXTRA, departure);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch precedence is support fragment, then platform fragment, so the result goes to
            // that fragment's onActivityResult. Next comes an Activity context via ActivityCompat.
            // Otherwise a plain startActivity is used, which ignores requestCode and delivers no
            // result.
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
            // The PostActivityStarter is built from the builder's context whichever branch
            // launched the activity.
            return new PostActivityStarter(context);
        }

    }

}
