/*
 * Shows the password-restore form, prefilled with the stored email, and passes the entered address
 * to the restore-password listener. When the host is an AbstractBaseActivity, a tap first checks
 * connectivity and shows the host's no-internet view instead of sending. The lookup result comes
 * back through setState, which puts a not-found error on the email field or clears it. The
 * RestorePasswordFragment_ subclass fills prefs and listenerProvider in onCreate.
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

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.view.ListenerProvider;

import util.NetworkHelper;

public class RestorePasswordFragment extends Fragment {

    ListenerProvider listenerProvider;
    BCPrefs_ prefs;

    /*
     * View
     */
    TextInputLayout emailWrapper;
    Button btnSend;
    EditText edtEmail;

    /*
     * Data
     */
    private State state = State.INITIAL;

    public enum State {
        INITIAL, ERROR;
    }

    /**
     * Stays INITIAL until setState is called.
     */
    public State getState() {
        return state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_restore_password_input_data_view, container,
                false);

        btnSend = view.findViewById(R.id.btn_login);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hosts of any other type skip the connectivity check and always reach the
                // listener; the email text is sent as typed.
                if (getActivity() instanceof AbstractBaseActivity && !NetworkHelper.isOnline(getActivity())) {
                    ((AbstractBaseActivity) getActivity()).showNoInternetView();
                } else {
                    listenerProvider.getRestorePasswordListener().onRestorePassword(edtEmail.getText().toString());
                }
            }
        });

        emailWrapper = view.findViewById(R.id.edt_email_wrapper);
        // Prefills the field with the email kept in preferences.
        String savedEmail = prefs.email().get();
        edtEmail = view.findViewById(R.id.edt_email);
        edtEmail.setText(savedEmail);

        TextView backToLoginLink = view.findViewById(R.id.account_back_to_login);
        backToLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while attached; finishing the host stops Back from reopening this
                // screen.
                if (getActivity() != null && isAdded()) {
                    Intent intent = new Intent(getActivity(), AccountLogin_.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();

                }
            }
        });

        return view;
    }

    /**
     * Needs the view built, since it writes to emailWrapper. Any state but ERROR, including
     * INITIAL, clears the error with an empty string.
     */
    public void setState(State state) {
        this.state = state;
        if(state == State.ERROR) emailWrapper.setError(getResources().getString(R.string.account_email_not_found));
        else emailWrapper.setError("");
    }
}
