/*
 * Extends BibleActivity so that its dependency fields and the departure extra are filled before
 * the parent's onCreate runs, and adds a fluent intent builder for starting it. During onCreate,
 * this activity's OnViewChangedNotifier becomes the current one, the fields are filled, the
 * parent's onCreate runs, and the previous notifier is put back. Each setContentView overload then
 * tells the registered listeners that the views exist. setIntent re-reads the extras so departure
 * follows the newest intent, and IntentBuilder_ starts the activity through whichever context or
 * fragment it was built from.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.AppContext_;
import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.model.NotesModelImpl_;
import ru.wm.biblecenter.model.ReadingsModelImpl_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.account.AccountInfoHolderImpl_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.bible.impl.BibleReadingPositionModel_;
import ru.wm.biblecenter.model.bookmark.LocalBookmarkManager_;
import ru.wm.biblecenter.model.books.BooksModelImpl_;
import ru.wm.biblecenter.model.faq.FaqModelImpl_;
import ru.wm.biblecenter.model.library.LibraryModelImpl_;
import ru.wm.biblecenter.model.topics.TopicsModelImpl_;
import ru.wm.biblecenter.view.ChangelogDialogFactory_;
import ru.wm.biblecenter.view.ListenerProvider_;

@SuppressLint("Registered")
public final class BibleActivity_ extends BibleActivity
    implements HasViews
{

    /**
     * Extra key used by both injectExtras_ and IntentBuilder_.departure, so a value written by the
     * builder is read back under the same key.
     */
    public final static String DEPARTURE_EXTRA = "departure";
    /**
     * Per-instance notifier that is current only during onCreate, so listeners registered while
     * the parent sets up are tied to this activity and hear of its view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before the parent's onCreate, so every field assigned here is already set when the
     * parent's setup code reads it; savedInstanceState is not used.
     */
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
        mReadingPositionModel = BibleReadingPositionModel_.getInstance_(this);
        appContext = AppContext_.getInstance_(this);
        // Extras are read last, after the shared instances, from the intent that is current at
        // creation.
        injectExtras_();
    }

    /**
     * departure is overwritten only when the key is present; an intent without it, or with no
     * extras at all, leaves the previous value in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEPARTURE_EXTRA)) {
                departure = extras_.getInt(DEPARTURE_EXTRA);
            }
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The overloads differ only in what the activity is launched from;
     * IntentBuilder_.startForResult picks the launch path from that source.
     */
    public static IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException appears where the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is kept so it can be
        // restored once creation has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Any setContentView call the parent makes here goes through the overrides below and
        // notifies this activity's notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the parent has attached the layout, so the view
        // lookups they make find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps departure in step with the intent just set; for example, a new intent carrying
        // departure 3 changes the field to 3.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BibleActivity_ .IntentBuilder_>
    {

        /**
         * The matching constructor sets at most one of these two fields; when both are null, the
         * builder was made from a plain Context.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BibleActivity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context the intent is built against.
            super(fragment.getActivity(), BibleActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BibleActivity_ .class);
            fragmentSupport_ = fragment;
        }

        public BibleActivity_.IntentBuilder_ departure(int departure) {
            // Stores the int under DEPARTURE_EXTRA so that injectExtras_ in the started activity
            // reads it back.
            return super.extra(DEPARTURE_EXTRA, departure);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch source is chosen in this order: androidx fragment, platform fragment,
            // Activity, any other Context. The androidx path passes no lastOptions, so options set
            // on the builder are not applied there.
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
                        // A plain Context cannot receive a result, so requestCode is dropped and
                        // the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, whichever launch path was taken.
            return new PostActivityStarter(context);
        }

    }

}
