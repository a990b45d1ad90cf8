/*
 * Shows the second registration form, with a password field and a repeat field, and hands both to
 * the register listener when Next is tapped. The values are checked elsewhere. The outcome comes
 * back through setState, whose State flags become error texts under the two wrappers. The
 * RegisterStep2Fragment_ subclass sets listenerProvider in onCreate, before the view is built.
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

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.view.ListenerProvider;

public class RegisterStep2Fragment extends Fragment {

    protected ListenerProvider listenerProvider;
    /*
     * View
     */
    TextInputLayout pwdWrapper;
    TextInputLayout pwd1Wrapper;
    Button btnSend;
    EditText edtPwd;
    EditText edtPwd1;

    /*
     * Data
     */
    private Set<State> stateSet = new HashSet();

    /**
     * Returns the set that setState last accepted, the same object rather than a copy; it is empty
     * until then.
     */
    public Set<State> getState() {

        return stateSet;
    }

    public enum State {
        INITIAL, ERROR_EMPTY_PWD, ERROR_PWD_MISMATCH;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_register_step2_view, container, false);

        btnSend = view.findViewById(R.id.btn_next);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first field goes as pwd1 and the repeat field as pwd2; neither is checked
                // here.
                listenerProvider.getRegisterListener().onStep2(edtPwd.getText().toString(), edtPwd1.getText().toString());
            }
        });

        pwdWrapper = view.findViewById(R.id.edt_pwd_wrapper);
        edtPwd = view.findViewById(R.id.edt_pwd);

        pwd1Wrapper = view.findViewById(R.id.edt_pwd1_wrapper);
        edtPwd1 = view.findViewById(R.id.edt_pwd1);

        TextView backToLoginLink = view.findViewById(R.id.account_back_to_login);
        backToLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while attached; finishing the host keeps Back from leading to this
                // form.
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
     * Must be called after onCreateView, since it writes straight to the wrapper views. Each flag
     * drives its own wrapper. For example, {ERROR_PWD_MISMATCH} clears the first field's error and
     * shows the mismatch text under the repeat field.
     */
    public void setState(Set<State> states) {
        stateSet = states;
        if(states.contains(State.ERROR_EMPTY_PWD)) {
            pwdWrapper.setError(getResources().getString(R.string.account_password_empty));
        } else {
            pwdWrapper.setError("");
        }
        if(states.contains(State.ERROR_PWD_MISMATCH)) {
            pwd1Wrapper.setError(getResources().getString(R.string.account_password_mismatch));
        } else {
            pwd1Wrapper.setError("");
        }
    }
}
