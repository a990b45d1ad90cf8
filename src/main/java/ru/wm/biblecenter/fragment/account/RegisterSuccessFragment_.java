/*
 * Supplies the listener provider RegisterSuccessFragment declares and keeps a handle to its
 * inflated view. onCreate sets listenerProvider from the host activity before the parent's
 * onCreate runs. This instance's view-change notifier is installed for that span, and the previous
 * notifier is restored afterwards. onCreateView records the view, onViewCreated notifies
 * registered view-change listeners, and onDestroyView releases the view. builder() creates
 * instances and attaches the collected arguments.
 */
package ru.wm.biblecenter.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.view.ListenerProvider_;

public final class RegisterSuccessFragment_
    extends RegisterSuccessFragment
    implements HasViews
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View contentView_;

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
        // This fragment's notifier is current only while init_ and the parent's onCreate run; the
        // earlier notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // The host activity is the provider's context; the fragment is attached by onCreate, so it
        // is available here.
        listenerProvider = ListenerProvider_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterSuccessFragment_.FragmentBuilder_ builder() {
        return new RegisterSuccessFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterSuccessFragment_.FragmentBuilder_, RegisterSuccessFragment>
    {


        @Override
        public RegisterSuccessFragment build() {
            RegisterSuccessFragment_ fragment_ = new RegisterSuccessFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
