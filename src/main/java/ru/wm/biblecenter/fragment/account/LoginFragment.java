/*
 * Builds the login form. It pre-fills the email field from stored preferences, passes the typed
 * email and password to the login listener from the listener provider, and opens the
 * password-restore or registration activity from two text links. The prefs and listenerProvider
 * fields must be set before onCreateView runs; LoginFragment_ assigns them in onCreate.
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

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AccountRegister_;
import ru.wm.biblecenter.activities.AccountRestorePassword_;
import ru.wm.biblecenter.view.ListenerProvider;

public class LoginFragment extends Fragment {

    protected BCPrefs_ prefs;
    protected ListenerProvider listenerProvider;

    private EditText edtEmail;
    private EditText edtPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_login_view, container, false);
        Button loginButton = view.findViewById(R.id.btn_login);
        // The lambda reads edtEmail and edtPwd only when clicked, after the lookups below have
        // assigned them, so binding the click before those lookups still works.
        loginButton.setOnClickListener(v -> listenerProvider.getLoginListener().onLogin(edtEmail.getText().toString(), edtPwd.getText().toString()));

        String email = prefs.email().get();
        edtEmail = view.findViewById(R.id.edt_email);
        edtPwd = view.findViewById(R.id.edt_password);
        edtEmail.setText(email);

        TextView lblRestorePassword = view.findViewById(R.id.account_forgot_password);
        lblRestorePassword.setOnClickListener(v -> {
            Intent intent = new Intent(LoginFragment.this.getContext(), AccountRestorePassword_.class);
            // The context and attachment are checked at click time because the fragment may have
            // been detached since the view was built.
            if (LoginFragment.this.getContext() != null && LoginFragment.this.isAdded()) {
                LoginFragment.this.getContext().startActivity(intent);
            }
        });
        TextView btnRegister = view.findViewById(R.id.account_register);
        btnRegister.setOnClickListener(v -> {
            // Same click-time check as the restore link, so no activity is started from a detached
            // fragment.
            if (LoginFragment.this.getContext() != null && LoginFragment.this.isAdded()) {
                Intent intent = new Intent(LoginFragment.this.getContext(), AccountRegister_.class);
                LoginFragment.this.getContext().startActivity(intent);
            }
        });
        return view;
    }
}
