/*
 * Subclass of BibleNavigationFragment that fills its injected fields and tracks its content view.
 * In onCreate it sets the preferences and the reading position model, app context and bible info
 * instances before the parent's onCreate runs, with its own view-change notifier current for that
 * span. It keeps the view the parent creates for id lookups, notifies registered listeners after
 * onViewCreated, and drops the view in onDestroyView. The nested builder creates an instance that
 * carries the builder's arguments.
 */
package ru.wm.biblecenter.fragment.bible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.AppContext_;
import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.bible.impl.BibleReadingPositionModel_;

public final class BibleNavigationFragment_
    extends BibleNavigationFragment
    implements HasViews
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public static BibleNavigationFragment_.FragmentBuilder_ builder() {
        return new BibleNavigationFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new BCPrefs_(getActivity());
        mReadingPositionModel = BibleReadingPositionModel_.getInstance_(getActivity());
        appContext = AppContext_.getInstance_(getActivity());
        mBibleInfo = BibleInfo_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while fields are set and the parent's onCreate
        // runs, then the previous notifier is restored so that registrations made elsewhere go to
        // it again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners registered with this notifier are told only after the parent's onViewCreated
        // has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BibleNavigationFragment_.FragmentBuilder_, BibleNavigationFragment>
    {


        @Override
        public BibleNavigationFragment build() {
            BibleNavigationFragment_ fragment_ = new BibleNavigationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
