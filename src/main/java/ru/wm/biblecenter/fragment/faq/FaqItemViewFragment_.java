/*
 * Concrete form of FaqItemViewFragment that fills its @Bean fields and tracks the created content
 * view so views can be looked up by id. Instances come from the nested builder, which applies the
 * argument bundle.
 */
package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.language.RussianTimeParsingAndFormattingStrategy_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.faq.FaqModelImpl_;

public final class FaqItemViewFragment_ extends FaqItemViewFragment implements HasViews {

    /**
     * Notifier installed around onCreate and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FaqItemViewFragment_.FragmentBuilder_ builder() {
        return new FaqItemViewFragment_.FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate so mFaqModel is already set when the parent checks for a pending
     * entry.
     */
    private void init_(Bundle savedInstanceState) {
        this.mTimeFormatter = RussianTimeParsingAndFormattingStrategy_.getInstance_(getActivity());
        this.mFaqModel = FaqModelImpl_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
    }

    @Nullable
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during injection and the parent's onCreate; the
        // previous one is put back afterwards.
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
        // Drops the reference so the destroyed view hierarchy is not kept alive by the fragment.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated, when the view hierarchy is complete.
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static class FragmentBuilder_ extends FragmentBuilder<FaqItemViewFragment_.FragmentBuilder_, FaqItemViewFragment> {
        /**
         * Returns the subclass, so the bean injection above takes place.
         */
        public FaqItemViewFragment build() {
            FaqItemViewFragment_ fragment_ = new FaqItemViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
