/*
 * Shows the first registration form, prefilled with the stored email, and hands the email and name
 * to the register listener when Next is tapped. The values are checked elsewhere. The outcome
 * comes back through setState, which turns a set of State flags into error texts on the two input
 * wrappers. The RegisterStep1Fragment_ subclass fills listenerProvider and prefs in onCreate, so
 * they are ready before onCreateView reads them.
 */
package ru.wm.biblecenter.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashSet;
import java.util.Set;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.view.ListenerProvider;

public class RegisterStep1Fragment extends Fragment {

    protected ListenerProvider listenerProvider;
    protected BCPrefs_ prefs;

    /*
     * View
     */
    TextInputLayout nameWrapper;
    TextInputLayout emailWrapper;
    Button btnSend;
    EditText edtName;
    EditText edtEmail;

    /*
     * Data
     */
    private Set<State> stateSet = new HashSet();

    /**
     * Returns the set that setState last accepted, the caller's own object rather than a copy; it
     * is empty until then.
     */
    public Set<State> getState() {

        return stateSet;
    }

    public enum State {
        INITIAL, ERROR_NAME, ERROR_EMAIL, ERROR_EMAIL_FORMAT;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_register_step1_view, container, false);

        btnSend = view.findViewById(R.id.btn_next);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email goes first, then name, matching the onStep1 parameter order; both are
                // passed as typed, with no check here.
                listenerProvider.getRegisterListener().onStep1(edtEmail.getText().toString(), edtName.getText().toString());
            }
        });

        emailWrapper = view.findViewById(R.id.edt_email_wrapper);
        // Prefills the email field with the address kept in preferences.
        String savedEmail = prefs.email().get();
        edtEmail = view.findViewById(R.id.edt_email);
        edtEmail.setText(savedEmail);

        nameWrapper = view.findViewById(R.id.edt_name_wrapper);
        edtName = view.findViewById(R.id.edt_name);

        TextView backToLoginLink = view.findViewById(R.id.account_back_to_login);
        backToLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while detached, when getActivity() would be null; finishing the
                // host keeps Back from returning to this form.
                if (getActivity() != null && isAdded()) {
                    Intent intent = new Intent(getActivity(), AccountLogin_.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();

                }
            }
        });

        return view;
    }

    public void setState(Set<State> states) {
        // Ignored while detached, so the stored set is not replaced either and getState keeps
        // returning the previous one.
        if(getActivity() == null || !isAdded()) {
            return;
        }
        stateSet = states;
        // The already-exists error takes priority over the format error. For example,
        // {ERROR_EMAIL_FORMAT, ERROR_NAME} shows the bad-format text on email and the empty-name
        // text on name. An empty string clears a wrapper's error.
        if(states.contains(State.ERROR_EMAIL)) {
            emailWrapper.setError(getResources().getString(R.string.account_email_already_exists));
        } else if(states.contains(State.ERROR_EMAIL_FORMAT)) {
            emailWrapper.setError(getResources().getString(R.string.account_email_bad));
        } else {
            emailWrapper.setError("");
        }
        if(states.contains(State.ERROR_NAME)) {
            nameWrapper.setError(getResources().getString(R.string.account_empty_name));
        } else {
            nameWrapper.setError("");
        }
    }
}
