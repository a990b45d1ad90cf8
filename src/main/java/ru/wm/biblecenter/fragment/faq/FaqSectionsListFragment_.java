package ru.wm.biblecenter.fragment.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.model.faq.FaqModelImpl_;
import ru.wm.biblecenter.view.ListenerProvider_;

/**
 * Subclass that injects the model and listener provider; create it via builder() so the click
 * handlers in the base class have a provider.
 */
public final class FaqSectionsListFragment_
        extends FaqSectionsListFragment
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the fields are set before the base lifecycle and onCreateView
     * use them.
     */
    private void init_(Bundle savedInstanceState) {
        mFaqModel = FaqModelImpl_.getInstance_(getActivity());
        mListenerProvider = ListenerProvider_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // No view exists before onCreateView or after onDestroyView, so lookups then yield null.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the base onCreate only, restoring the previous one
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference keeps lookups from reaching a destroyed view hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FaqSectionsListFragment> {

        @Override
        public FaqSectionsListFragment build() {
            FaqSectionsListFragment_ fragment_ = new FaqSectionsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
