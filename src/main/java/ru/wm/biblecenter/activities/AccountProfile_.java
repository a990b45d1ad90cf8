/*
 * Subclass of AccountProfile that fills the parent's injected fields and the departure extra
 * before the parent's onCreate runs, and provides a static intent builder for launching it.
 * onCreate installs this instance's view-change notifier around init_ and the parent's onCreate,
 * then restores the previous notifier. Unlike AccountLogin_, it implements only HasViews and
 * registers no listener of its own, so its setContentView notifications bind no views here.
 * IntentBuilder_ chooses between support fragment, platform fragment, activity and plain context
 * when starting.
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

public final class AccountProfile_
    extends AccountProfile
    implements HasViews
{

    /**
     * Same key as the login activity's extra; the builder writes it and injectExtras_ reads it.
     */
    public final static String DEPARTURE_EXTRA = "departure";
    /**
     * Notifier fired after each setContentView; this class adds no listener to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so accountInfoHolder is set when the parent's onCreate
        // copies the account info into serverSideCopy.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // listenerProvider, used in onResume and onStop, is filled here together with the parent's
        // injected fields.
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
        listenerProvider = ListenerProvider_.getInstance_(this);
        injectExtras_();
    }

    private void injectExtras_() {
        // Missing extras or a missing key leave departure unchanged.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEPARTURE_EXTRA)) {
                this.departure = extras_.getInt(DEPARTURE_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(
        int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners registered on this notifier, if any, see the new content after the parent has
        // set it.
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
    public void setIntent(Intent intent) {
        // A replacement intent updates departure only if it carries the key.
        super.setIntent(intent);
        injectExtras_();
    }

    /**
     * Entry points returning a builder; chain departure(...) before starting.
     */
    public static AccountProfile_.IntentBuilder_ intent(Context context) {
        return new AccountProfile_.IntentBuilder_(context);
    }

    public static AccountProfile_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AccountProfile_.IntentBuilder_(supportFragment);
    }

    public static AccountProfile_.IntentBuilder_ intent(Fragment fragment) {
        return new AccountProfile_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The returned view is cast to the caller's expected type, so a wrong type fails at the
        // call site.
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountProfile_.IntentBuilder_>
    {

        /**
         * Only the field for the constructor used is set; both stay null for a context-based
         * builder.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountProfile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AccountProfile_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AccountProfile_.class);
            fragmentSupport_ = fragment;
        }

        public AccountProfile_.IntentBuilder_ departure(int departure) {
            // Adds the departure int to the intent and returns this builder.
            return super.extra(DEPARTURE_EXTRA, departure);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment launches without lastOptions; a non-activity context uses
            // startActivity, so no result is delivered for requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned on every path and bound to the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
