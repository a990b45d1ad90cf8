package ru.wm.biblecenter.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.library.LibraryModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

/**
 * Subclass of ArticleContentFragment that supplies the Bible info, listener provider, search
 * options and library model the article view depends on. init_ fetches each through getInstance_
 * with the host activity and runs before the parent's onCreate. The parent's onCreateView reads
 * searchOptions for the search executor and model in updateData, so these must already be set by
 * then. The WebView returned by the parent is kept for internalFindViewById until onDestroyView.
 * builder() creates instances with their arguments attached.
 */
public final class ArticleContentFragment_
        extends ArticleContentFragment
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * model and mBibleInfo must be set before onCreateView: updateData looks the item up in model,
     * and the loader thread gives mBibleInfo to ContentParser.
     */
    private void init_(Bundle savedInstanceState) {
        mBibleInfo = BibleInfo_.getInstance_(getActivity());
        listenerProvider = ListenerProvider_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
        model = LibraryModelImpl_.getInstance_(getActivity());
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // The root here is the WebView the parent builds, so lookups only succeed while that view
        // exists.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier for the duration of init_ and the parent's onCreate
        // ties any registrations made then to this fragment; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The parent returns its ObservableWebView, which is stored as the root searched by
        // internalFindViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent finishes its teardown, so lookups after onDestroyView find
        // nothing.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ArticleContentFragment> {

        @Override
        public ArticleContentFragment build() {
            // The builder always produces this subclass, since only it fills the fields the
            // article view needs.
            ArticleContentFragment_ fragment_ = new ArticleContentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
