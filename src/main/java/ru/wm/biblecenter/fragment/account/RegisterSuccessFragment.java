/*
 * Shows the greeting after registration; setName puts the user's name into the greeting text once
 * the view exists.
 */
package ru.wm.biblecenter.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.view.ListenerProvider;

public class RegisterSuccessFragment extends Fragment {

    ListenerProvider listenerProvider;

    /*
     * View
     */
    TextView greeting;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_register_success_view, container,
                false);

        greeting = view.findViewById(R.id.account_registration_greeting);

        return view;
    }

    /**
     * Requires onCreateView to have run, because greeting is assigned there. The name replaces the
     * format specifier in the greeting string resource through String.format.
     */
    public void setName(String name) {
        String text = String.format(getResources().getString(R.string.account_registration_greeting), name);
        greeting.setText(text);

    }
}
