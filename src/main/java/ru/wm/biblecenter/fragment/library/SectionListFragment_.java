/*
 * Final subclass of SectionListFragment that fills the listener provider from the hosting activity
 * and keeps the root view for lookups through the AndroidAnnotations runtime. During onCreate,
 * this fragment's notifier replaces the current one and the provider is filled before the base
 * onCreate runs; afterwards the earlier notifier is restored. The root view is kept from
 * onCreateView until onDestroyView, and onViewCreated reports the views to the notifier. builder()
 * creates instances and passes them the builder's arguments.
 */
package ru.wm.biblecenter.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.view.ListenerProvider_;

public final class SectionListFragment_
    extends SectionListFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the inflated root between onCreateView and onDestroyView and is null outside that
     * span.
     */
    private View contentView_;

    public static SectionListFragment_.FragmentBuilder_ builder() {
        return new SectionListFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view created, or after it is destroyed, any id lookup gives null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is saved here and restored after super.onCreate, so the swap lasts
        // only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills mListenerProvider before the base onCreate, so the click handlers set up in
        // onCreateView find it set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        mListenerProvider = ListenerProvider_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped after the base call so later lookups do not reach views that have been
        // destroyed.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, so the notifier sees the fully set-up view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SectionListFragment_.FragmentBuilder_, SectionListFragment>
    {


        @Override
        public SectionListFragment build() {
            SectionListFragment_ fragment_ = new SectionListFragment_();
            // The builder's argument bundle is attached before the new fragment is handed back.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
