/*
 * Final subclass of ItemListFragment that supplies the fragment's dependencies and tracks its root
 * view through the AndroidAnnotations runtime. onCreate installs this fragment's view-change
 * notifier, fills the model, listener provider and search options from the hosting activity before
 * the base onCreate runs, and then restores the previous notifier. onCreateView keeps the returned
 * root so internalFindViewById can search it, onDestroyView drops it, and onViewCreated tells the
 * notifier that views have changed. Instances come from builder(), which attaches the builder's
 * argument bundle.
 */
package ru.wm.biblecenter.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.library.LibraryModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

public final class ItemListFragment_
    extends ItemListFragment
    implements HasViews
{

    /**
     * Notifier owned by this fragment. It is active only while onCreate runs and is told about new
     * views in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and again after onDestroyView.
     */
    private View contentView_;

    public static ItemListFragment_.FragmentBuilder_ builder() {
        return new ItemListFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made with no current view return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // init_, and this fragment's notifier stays in effect only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the dependency fields are filled before the base lifecycle
        // and before onCreateView builds the adapter from them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Each lookup passes getActivity(), so the fragment must already be attached when onCreate
        // runs.
        listenerProvider = ListenerProvider_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
        model = LibraryModelImpl_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base call so internalFindViewById stops returning views from a
        // destroyed hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ItemListFragment_.FragmentBuilder_, ItemListFragment>
    {


        @Override
        public ItemListFragment build() {
            ItemListFragment_ fragment_ = new ItemListFragment_();
            // args is the argument bundle the builder has collected. It is set before the fragment
            // is returned, so it is in place before the fragment is attached.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
