/*
 * Shows and edits the account profile from the account info holder: delivery on/off, delivery
 * format, delivery hour, a status per reading program, the name, and a password entry point.
 * setupData binds each control to one AccountInfo object; a user change is written into it and
 * then passed to the save listener through processSave. Listeners are removed before each
 * setChecked or setSelection and attached afterward, so filling the screen sends no save requests.
 * setupData(AccountInfo) can rebind an existing view to fresh data.
 */
package ru.wm.biblecenter.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AccountProfile;
import ru.wm.biblecenter.adapter.SpinnerAdapter;
import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.account.AccountInfoHolder;
import ru.wm.biblecenter.model.account.DeliveryFormat;
import ru.wm.biblecenter.model.account.ReadingProgram;
import ru.wm.biblecenter.view.ListenerProvider;

import util.NetworkHelper;

public class ProfileFragment extends Fragment {

    /**
     * Spinner positions for reading-program status, in the order of the status labels built in
     * setupData: none, link, full.
     */
    protected static final int SPINNER_POS_DONT_SEND = 0;
    protected static final int SPINNER_POS_LINK = 1;
    protected static final int SPINNER_POS_FULL = 2;

    protected ListenerProvider listenerProvider;

    protected AccountInfoHolder accountInfoHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountInfo accountInfo = accountInfoHolder.getAccountInfo();
        View view = inflater.inflate(R.layout.account_profile_view, container, false);

        setupData(accountInfo, view);

        return view;
    }

    /**
     * Does nothing when the provider or its save listener is missing, so the edit stays only in
     * the AccountInfo object.
     */
    protected void processSave() {
        if (listenerProvider != null && listenerProvider.getAccountSaveRequestListener() != null) {
            listenerProvider.getAccountSaveRequestListener().onSaveAccount();
        }
    }

    /**
     * Skipped when there is no view, before onCreateView or after the view is destroyed, or when
     * no account data is given.
     */
    public void setupData(AccountInfo accountInfo) {
        View view = getView();
        if (view != null && accountInfo != null) {
            setupData(accountInfo, view);
        }
    }

    public void setupData(AccountInfo accountInfo, View view) {
        View deliveryControls = view.findViewById(R.id.delivery_controls);
        SwitchCompat swtchDeliveryStatus = view.findViewById(R.id.swtch_delivery_status);
        TextView txtDeliveryStatus = view.findViewById(R.id.txt_delivery_status);
        // Clearing the listener first keeps setChecked from running onCheckedChanged, which would
        // request a save while the screen is only being filled.
        swtchDeliveryStatus.setOnCheckedChangeListener(null);
        swtchDeliveryStatus.setChecked(!accountInfo.isTurnOff());
        txtDeliveryStatus.setText(getResources().getString(!accountInfo.isTurnOff() ? R.string.account_delivery_status_on : R.string.account_delivery_status_off));
        swtchDeliveryStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                accountInfo.setTurnOff(!isChecked);
                txtDeliveryStatus.setText(getResources().getString(isChecked ? R.string.account_delivery_status_on : R.string.account_delivery_status_off));
                processSave();
                enableDisableView(deliveryControls, isChecked);
            }
        });
        // Sets the starting enabled state from the loaded account, since the listener runs only on
        // later toggles; enableDisableView reaches every descendant.
        enableDisableView(deliveryControls, !accountInfo.isTurnOff());

        // The labels must stay in DeliveryFormat's constant order, because positions map to
        // formats through ordinal() and values().
        String[] emailFormat = new String[]{getResources().getString(R.string.account_profile_email_format_text),
                getResources().getString(R.string.account_profile_email_format_html),
                getResources().getString(R.string.account_profile_email_format_attachment)};
        ArrayAdapter<String> adapter = new SpinnerAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, emailFormat);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ru.wm.biblecenter.component.Spinner spnEmailFormat = view.findViewById(R.id.spn_email_format);
        spnEmailFormat.setAdapter(adapter);
        spnEmailFormat.setOnItemSelectedListener(null);
        // The false argument turns off the selection animation; the cleared listener keeps this
        // initial selection from saving.
        spnEmailFormat.setSelection(accountInfo.getDeliveryFormat().ordinal(), false);
        spnEmailFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    accountInfo.setDeliveryFormat(DeliveryFormat.values()[position]);
                    processSave();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        // Builds 24 labels, 00:00 to 23:00, so position equals hour; for example position 7 shows
        // 07:00 and stores mail hour 7.
        String[] timeArrays = new String[24];
        for (int i = 0; i < timeArrays.length; i++) {
            timeArrays[i] = String.format("%02d:00", i);
        }

        adapter = new SpinnerAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, timeArrays);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ru.wm.biblecenter.component.Spinner spnDeliveryTime = view.findViewById(R.id.spn_delivery_time);
        spnDeliveryTime.setAdapter(adapter);
        spnDeliveryTime.setOnItemSelectedListener(null);
        // The stored mail hour is used directly as the position, so it must lie between 0 and 23.
        spnDeliveryTime.setSelection(accountInfoHolder.getAccountInfo().getMailHour(), false);
        spnDeliveryTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accountInfo.setMailHour(position);
                processSave();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String[] status = new String[]{getResources().getString(R.string.reading_program_status_none),
                getResources().getString(R.string.reading_program_status_link),
                getResources().getString(R.string.reading_program_status_full)};
        initReadingSpinner(accountInfo, view.findViewById(R.id.spn_prg_orth), status, Program.ORTH);
        initReadingSpinner(accountInfo, view.findViewById(R.id.spn_prg_cath), status, Program.CATH);
        initReadingSpinner(accountInfo, view.findViewById(R.id.spn_prg_odp1), status, Program.ODP1);
        initReadingSpinner(accountInfo, view.findViewById(R.id.spn_prg_odp3), status, Program.ODP3);
        initReadingSpinner(accountInfo, view.findViewById(R.id.spn_prg_odp5), status, Program.ODP5);

        TextView txtEmail = view.findViewById(R.id.edt_email);
        txtEmail.setText(accountInfo.getEmail());

        EditText edtName = view.findViewById(R.id.edt_name);
        edtName.setText(accountInfo.getName());
        // The name is saved when the field loses focus. With the profile activity as host and no
        // network, that activity's no-internet view is shown and nothing is saved.
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() instanceof AccountProfile && !NetworkHelper.isOnline(getActivity())) {
                    ((AccountProfile)getActivity()).showNoInternetView();
                    return;
                }
                if (!hasFocus) {
                    accountInfo.setName(edtName.getText().toString());
                    processSave();
                }
            }
        });

        // Tapping the password field hands off to the change-password listener rather than editing
        // text here.
        view.findViewById(R.id.edt_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerProvider.getChangePasswordItemClickListener().OnChangePassword();
            }
        });
    }

    /**
     * Sets the enabled flag on the view and, for a ViewGroup, on every descendant by recursion.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Binds one program's status spinner. Choosing none removes the program; link or full updates
     * its ReadingProgram, first creating one and adding it to the readings when missing, with full
     * set only at position 2.
     */
    protected void initReadingSpinner(final AccountInfo accountInfo, Spinner spinner, String[] status, final Program prg) {
        ArrayAdapter<String> adapter = new SpinnerAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, status);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        ReadingProgram readingProgram = accountInfo.getReadingProgram(prg);
        // For example, a program absent from the account gives 0; a present one with isFull() true
        // gives 2, otherwise 1.
        int spnPos = readingProgram == null ? SPINNER_POS_DONT_SEND : (readingProgram.isFull() ? SPINNER_POS_FULL : SPINNER_POS_LINK);

        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(spnPos, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case SPINNER_POS_DONT_SEND:
                        accountInfo.removeProgram(prg);
                        break;
                    default:
                        ReadingProgram readingProgram = accountInfo.getReadingProgram(prg);
                        if (readingProgram == null) {
                            readingProgram = new ReadingProgram();
                            readingProgram.setProgram(prg);
                            accountInfo.getReadings().add(readingProgram);
                        }
                        readingProgram.setFull(position == SPINNER_POS_FULL);
                }
                // Every choice, none included, ends with a save request.
                processSave();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
