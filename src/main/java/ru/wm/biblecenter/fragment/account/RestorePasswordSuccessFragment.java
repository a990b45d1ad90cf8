/*
 * Shows the success screen after a password restore; its back-to-login control opens the login
 * activity and closes the current one, so the user cannot return to this screen with the back
 * button.
 */
package ru.wm.biblecenter.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AccountLogin_;

public class RestorePasswordSuccessFragment extends Fragment {

    Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_restore_password_success_view, container, false);

        view.findViewById(R.id.account_back_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when the fragment is no longer attached, because
                // getActivity would then return null.
                if (getActivity() != null && isAdded()) {
                    Intent intent = new Intent(getActivity(), AccountLogin_.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        return view;
    }
}
