/*
 * Subclass of ReadingsItemViewFragment built on the AndroidAnnotations API. It fills in the three
 * model fields and the time formatter in onCreate and keeps the created content view for view
 * lookups. It also notifies registered listeners once the view exists. Instances are made through
 * the nested builder, which sets the argument bundle.
 */
package ru.wm.biblecenter.fragment.readings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.language.RussianTimeParsingAndFormattingStrategy_;
import ru.wm.biblecenter.model.NotesModelImpl_;
import ru.wm.biblecenter.model.ReadingsModelImpl_;
import ru.wm.biblecenter.model.books.BooksModelImpl_;

public final class ReadingsItemViewFragment_
    extends ReadingsItemViewFragment
    implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Each model is obtained through its class's getInstance_ with the activity, and must be
        // set before the parent's onCreateView, which may use it to restore a saved reading.
        mBooksModel = BooksModelImpl_.getInstance_(getActivity());
        mReadingsModel = ReadingsModelImpl_.getInstance_(getActivity());
        mNotesModel = NotesModelImpl_.getInstance_(getActivity());
        mTimeFormatter = RussianTimeParsingAndFormattingStrategy_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current for init and super.onCreate, then the
        // previous one is put back so the swap lasts only for this call.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops holding the destroyed view hierarchy and makes lookups
        // return null until a new view exists.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after the parent's onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ReadingsItemViewFragment> {

        @Override
        public ReadingsItemViewFragment build() {
            ReadingsItemViewFragment_ fragment_ = new ReadingsItemViewFragment_();
            // The builder's argument bundle becomes the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
