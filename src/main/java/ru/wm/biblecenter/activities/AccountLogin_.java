/*
 * Subclass of AccountLogin that fills the parent's injected fields and reads intent extras before
 * the parent's onCreate runs, then binds the toolbar views whenever content is set. onCreate
 * installs this instance's view-change notifier while init_ registers the activity as a listener,
 * then restores the previous notifier. Each setContentView override fires that notifier, which
 * calls onViewChanged to look up the toolbar views. The nested IntentBuilder_ builds intents that
 * can carry the departure extra and starts the activity from a support fragment, a platform
 * fragment, an activity or any other context.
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

public final class AccountLogin_
    extends AccountLogin
    implements HasViews, OnViewChangedListener
{

    /**
     * Key that IntentBuilder_.departure writes and injectExtras_ reads; both sides must use the
     * same string.
     */
    public final static String DEPARTURE_EXTRA = "departure";
    /**
     * Per-instance notifier: listeners registered while it is the current notifier get the
     * notifyViewChanged calls from the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the notifier is swapped in first so registerOnViewChangedListener in
        // init_ attaches to this instance. init_ runs before super.onCreate so fields and
        // departure are already set during the parent's onCreate. The previous notifier is
        // restored afterwards so later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Each injected field of the parent gets its value here; three provider fields each
        // receive the result of ListenerProvider_.getInstance_(this).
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

    private void injectExtras_() {
        // With no extras, or no departure key, departure keeps whatever value it already had.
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
        // The notification comes after the parent sets content, so the lookups in onViewChanged
        // can find views in the new layout.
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
        // Re-reads extras so departure follows the replacement intent; an intent without the key
        // leaves the old value in place.
        super.setIntent(intent);
        injectExtras_();
    }

    /**
     * Static entry points for building a launch intent; for example intent(ctx).departure(3) then
     * a start call puts 3 under DEPARTURE_EXTRA.
     */
    public static AccountLogin_.IntentBuilder_ intent(Context context) {
        return new AccountLogin_.IntentBuilder_(context);
    }

    public static AccountLogin_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AccountLogin_.IntentBuilder_(supportFragment);
    }

    public static AccountLogin_.IntentBuilder_ intent(Fragment fragment) {
        return new AccountLogin_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the current layout has no view with that id.
        this.toolbarLayout = hasViews.internalFindViewById(R.id.toolbar_layout);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The result is cast to whatever type the caller expects, so a mismatch surfaces as a
        // ClassCastException at the call site.
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountLogin_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor ran;
         * startForResult uses it to pick who launches.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountLogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AccountLogin_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AccountLogin_.class);
            fragmentSupport_ = fragment;
        }

        public AccountLogin_.IntentBuilder_ departure(int departure) {
            // Stores the value as an int extra and returns this builder for chaining.
            return super.extra(DEPARTURE_EXTRA, departure);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment first (without lastOptions), then platform fragment,
            // then an activity context. Any other context falls back to startActivity, which takes
            // no request code, so no result comes back in that case.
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
            // Returned regardless of which launch path was taken, bound to the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
