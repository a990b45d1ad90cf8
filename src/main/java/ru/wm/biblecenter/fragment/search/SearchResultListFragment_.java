/*
 * Extends SearchResultListFragment with the AndroidAnnotations view hooks. It fills the
 * listenerProvider and searchOptions fields before the base onCreate runs and keeps the inflated
 * root so internalFindViewById can look up children. Once the view exists, it notifies listeners
 * registered on its own OnViewChangedNotifier. Instances come from builder(), which carries an
 * arguments bundle into the new fragment.
 */
package ru.wm.biblecenter.fragment.search;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.view.ListenerProvider_;

public final class SearchResultListFragment_
    extends SearchResultListFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private android.view.View contentView_;

    /**
     * Swaps in this fragment's notifier around init_ and super.onCreate so anything registered
     * during creation lands on it, then restores the previous notifier. init_ runs first so the
     * base onCreate already sees the injected fields.
     */
    @Override
    public void onCreate(
        android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View onCreateView(
        android.view.LayoutInflater inflater,
        android.view.ViewGroup container,
        android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(
        final android.view.View view,
        android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns null before onCreateView has stored the root and again after onDestroyView has
     * cleared it.
     */
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    public static SearchResultListFragment_ .FragmentBuilder_ builder() {
        return new SearchResultListFragment_ .FragmentBuilder_();
    }

    private void init_(android.os.Bundle savedInstanceState) {
        listenerProvider = ListenerProvider_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchResultListFragment_ .FragmentBuilder_, SearchResultListFragment>
    {


        /**
         * Builds this subclass, not the base, so the injection and view hooks apply, and hands it
         * the builder's args bundle.
         */
        @Override
        public SearchResultListFragment build() {
            SearchResultListFragment_ fragment_ = new SearchResultListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
