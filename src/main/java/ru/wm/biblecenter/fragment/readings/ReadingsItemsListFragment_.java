/*
 * An AndroidAnnotations subclass of the list fragment that fills in its collaborators and provides
 * a builder. onCreate temporarily installs this fragment's own OnViewChangedNotifier, assigns the
 * fields from per-activity getInstance_ calls, runs the base onCreate and then restores the
 * previous notifier. onCreateView keeps the root view so that internalFindViewById can search it
 * until onDestroyView clears it, and onViewCreated tells registered listeners that the views
 * exist.
 */
package ru.wm.biblecenter.fragment.readings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.language.RussianTimeParsingAndFormattingStrategy_;
import ru.wm.biblecenter.model.NotesModelImpl_;
import ru.wm.biblecenter.model.ReadingsModelImpl_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.books.BooksModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

public final class ReadingsItemsListFragment_
    extends ReadingsItemsListFragment
    implements HasViews
{

    /**
     * Holds the listeners that onViewCreated notifies once the view hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds a value only between onCreateView and onDestroyView, and internalFindViewById returns
     * null outside that window.
     */
    private View contentView_;

    /**
     * Use this builder to instantiate {@link ReadingsItemsListFragment ReadingsItemsListFragment} fragment.
     * 
     */
    @NonNull
    public static ReadingsItemsListFragment_.FragmentBuilder_ builder() {
        return new ReadingsItemsListFragment_.FragmentBuilder_();
    }

    /**
     * Each collaborator comes from getInstance_ for the hosting activity, which is attached by the
     * time onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        mReadingsModel = ReadingsModelImpl_.getInstance_(getActivity());
        mListViewsListenersProvider = ListenerProvider_.getInstance_(getActivity());
        timeParsingAndFormattingStrategy = RussianTimeParsingAndFormattingStrategy_.getInstance_(getActivity());
        booksModel = BooksModelImpl_.getInstance_(getActivity());
        notesModel = NotesModelImpl_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        @Nullable
        ViewGroup container,
        @Nullable
        Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after super.onViewCreated, when contentView_ is set, so
        // their lookups through internalFindViewById find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before the base onCreate so the fields are set before any base code uses
        // them. The notifier swap lets anything registered during injection attach to this
        // fragment's notifier, and the previous notifier is then put back for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view be released while the fragment instance
        // lives on.
        contentView_ = null;
    }

    /**
     * A builder class to create {@link ReadingsItemsListFragment ReadingsItemsListFragment} fragment with arguments fluently and easily.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReadingsItemsListFragment_.FragmentBuilder_, ReadingsItemsListFragment>
    {

        /**
         * Build the fragment with arguments you previously set.
         * 
         */
        @NonNull
        @Override
        public ReadingsItemsListFragment build() {
            // The builder creates this subclass rather than the base class so that injection
            // happens, and it passes the collected args bundle on as the fragment arguments.
            ReadingsItemsListFragment_ fragment_ = new ReadingsItemsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
