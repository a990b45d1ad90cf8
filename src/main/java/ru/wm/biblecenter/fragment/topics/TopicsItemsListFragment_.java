/*
 * Adds dependency wiring and view lookup to TopicsItemsListFragment, using the AndroidAnnotations
 * notifier API. onCreate fills the topics model, listener provider and search options from
 * per-application singletons before the parent's own onCreate runs. The view that the parent
 * builds is kept in contentView_, so internalFindViewById can search it, and it is dropped again
 * in onDestroyView. onViewCreated then tells onViewChangedNotifier_ that views now exist.
 * Instances are meant to come from builder(), which attaches the collected arguments to a new
 * fragment.
 */
package ru.wm.biblecenter.fragment.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.topics.TopicsModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

public final class TopicsItemsListFragment_ extends TopicsItemsListFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView has cleared the view,
        // so callers must handle a missing view.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }
    /**
     * Each getInstance_ call hands back a shared instance tied to the application context, so
     * every fragment sees the same model objects.
     */
    private void init_(Bundle savedInstanceState) {
        mTopicsModel = TopicsModelImpl_.getInstance_(getActivity());
        mListenerProvider = ListenerProvider_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the length of init_ and super.onCreate, so anything
        // registered during that time attaches to this fragment's notifier; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference keeps lookups from reaching a destroyed view hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TopicsItemsListFragment>
    {


        @Override
        public TopicsItemsListFragment build() {
            // The builder's args bundle becomes the fragment arguments, so values set on the
            // builder are readable once the fragment is created.
            TopicsItemsListFragment_ fragment_ = new TopicsItemsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
