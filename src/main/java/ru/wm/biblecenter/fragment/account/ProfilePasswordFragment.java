/*
 * Shows a password change form with old, new and confirm fields, each masked by an asterisk
 * transformation. checkNewPassword validates the new entry, and applyData writes MD5 hashes of the
 * old and new entries into the shared AccountInfo. Both read fields assigned in onCreateView, so
 * that must run first.
 */
package ru.wm.biblecenter.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.AsteriskPasswordTransformationMethod;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.account.AccountInfoHolder;

public class ProfilePasswordFragment extends Fragment {

    protected AccountInfoHolder accountInfoHolder;
    EditText edtPassword;
    EditText newPassword;
    EditText newPasswordConfirm;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_profile_password_view, container, false);

        edtPassword = view.findViewById(R.id.edt_old_password);
        edtPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        newPassword = view.findViewById(R.id.edt_new_password);
        newPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        newPasswordConfirm = view.findViewById(R.id.edt_new_password_confirm);
        newPasswordConfirm.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        return view;
    }

    /**
     * Only the old and new fields are hashed and stored; the confirm field is read only by
     * checkNewPassword.
     */
    public void applyData() {
        AccountInfo accountInfo = accountInfoHolder.getAccountInfo();
        accountInfo.setPassword(Util.md5(edtPassword.getText().toString()));
        accountInfo.setNewPassword(Util.md5(newPassword.getText().toString()));
    }

    /**
     * Returns null when valid. Length is checked first: "abc" gives TOO_SHORT even if the
     * confirmation differs, while four or more characters not matching the confirmation give
     * MISMATCH.
     */
    public PasswordError checkNewPassword() {
        if (StringUtils.length(newPassword.getText()) < 4) {
            return PasswordError.TOO_SHORT;
        }
        if (!newPassword.getText().toString().equals(newPasswordConfirm.getText().toString())) {
            return PasswordError.MISMATCH;
        }
        return null;
    }

    public enum PasswordError {
        TOO_SHORT, MISMATCH;
    }
}
