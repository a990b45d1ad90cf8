package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.faq.FaqModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

/**
 * Subclass that fills the injected fields of FaqSectionViewFragment; instances should come from
 * builder() so that injection runs.
 */
public final class FaqSectionViewFragment_
        extends FaqSectionViewFragment
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Each dependency is looked up through the host activity, so getActivity() must be
        // non-null here, which holds during onCreate.
        faqModel = FaqModelImpl_.getInstance_(getActivity());
        mListenerProvider = ListenerProvider_.getInstance_(getActivity());
        searchOptions = SearchOptions_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Null before onCreateView and after onDestroyView.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is installed only while the base onCreate runs, and the previous
        // one is restored afterwards so other instances keep theirs.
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
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so listeners see a fully set-up view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FaqSectionViewFragment> {

        @Override
        public FaqSectionViewFragment build() {
            FaqSectionViewFragment_ fragment_ = new FaqSectionViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
