/*
 * Registration runs as three pager pages, and the listener methods move between them with
 * setDepthLevel by enum ordinal. onStep1 checks the e-mail and name and keeps the trimmed values.
 * onStep2 checks the passwords, then builds an AccountInfo from those kept values and sends it
 * through dataProvider. The provider's callbacks post their page changes through handler, so these
 * must run after onCreate has created it. A success opens the greeting page with the stored name;
 * a service error returns to step 1.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.Set;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.account.RegisterListener;
import ru.wm.biblecenter.fragment.account.RegisterStep1Fragment;
import ru.wm.biblecenter.fragment.account.RegisterStep1Fragment_;
import ru.wm.biblecenter.fragment.account.RegisterStep2Fragment;
import ru.wm.biblecenter.fragment.account.RegisterStep2Fragment_;
import ru.wm.biblecenter.fragment.account.RegisterSuccessFragment;
import ru.wm.biblecenter.fragment.account.RegisterSuccessFragment_;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.view.ListenerProvider;

/**
 * Hosts the registration steps as pages: e-mail and name, then the password, then the greeting.
 * It acts as the register listener from onResume until onStop.
 */
@SuppressLint("Registered")
public class AccountRegister
        extends AbstractBaseNestedActivity
        implements RegisterListener {

    /**
     * Created in onCreate. Network callbacks post UI work through it; a bare message shows
     * msg.what as a string resource.
     */
    Handler handler;

    /**
     * Its elevation is set to zero in onCreate on Lollipop and later, so the toolbar sits flat
     * over the pages.
     */
    protected AppBarLayout toolbarLayout;

    /**
     * Takes this activity as the register listener in onResume and drops it in onStop; both uses
     * check it for null first.
     */
    protected ListenerProvider listenerProvider;

    /**
     * What step 1 entered, kept until the account is created.
     */
    private String mEmail;
    /**
     * Read again after the account is created, to greet the user by name on the success page.
     */
    private String mName;

    /**
     * Declaration order is page order; the ordinal is the view pager index.
     */
    public enum AccountRegisterFragmentType implements NestedFragmentType {
        /**
         * Ordinals 0, 1 and 2 are the page indexes passed to setDepthLevel and mAdapter.getItem.
         */
        STEP1(RegisterStep1Fragment_.class),
        STEP2(RegisterStep2Fragment_.class),
        SUCCESS(RegisterSuccessFragment_.class);

        private Class<? extends Fragment> mClass;

        AccountRegisterFragmentType(Class<? extends Fragment> aClass) {
            mClass = aClass;
        }

        @Override
        public Fragment createNewFragment() {
            // A class that cannot be instantiated yields a blank Fragment, so the pager still gets
            // a page at that index.
            Fragment fragment;
            try {
                fragment = mClass.newInstance();
            } catch (Exception ex) {
                fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public String getNameForFragmentManager() {
            // Unique per constant, for example "RegisterFragmentTab_STEP2".
            return "RegisterFragmentTab_" + this.name();
        }
    }

    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        // No drawer item is current here, so openQuickAction sends departure -1 and always slides
        // the next screen in from the right.
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return null;
    }

    @Override
    protected boolean isThisLastActivity() {
        // False means opening a quick action from here finishes this screen.
        return false;
    }

    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return AccountRegisterFragmentType.class;
    }

    @Override
    protected DataType getRelatedDataType() {
        return null;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    public void onTitleClicked() {
    }

    @Override
    protected void overrideFonts(final Context context, final View v, float scaleFactor) {
    }

    /**
     * Unlike the base version, the toolbar shadow stays hidden as well, matching the zero
     * elevation set in onCreate.
     */
    @Override
    protected void hideSearchControls() {
        searchBarShadow.setVisibility(View.GONE);
        toolBarShadow.setVisibility(View.GONE);
        toolbarControlContainer.setVisibility(View.VISIBLE);
        searchControlsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has already handed over to Initialization and finished, and its views
        // were never looked up.
        if (abortExecution) {
            return;
        }
        toolBar.setBackgroundColor(getResources().getColor(R.color.card_view_foreground_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbarLayout.setElevation(0.0f);

        // Made on the main thread in onCreate, so handleMessage runs there; for example,
        // R.string.communication_exception as msg.what becomes that string's toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(AccountRegister.this, msg.what, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Step 1: a well-formed e-mail and a name lead to the password page; otherwise the fields
     * show their errors.
     */
    @Override
    public void onStep1(String email, String name) {
        // Both checks always run, so a bad e-mail and a blank name show both errors at once.
        Set<RegisterStep1Fragment.State> states = EnumSet.noneOf(RegisterStep1Fragment.State.class);
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            states.add(RegisterStep1Fragment.State.ERROR_EMAIL_FORMAT);
        }
        if (name.trim().isEmpty()) {
            states.add(RegisterStep1Fragment.State.ERROR_NAME);
        }
        ((RegisterStep1Fragment) mAdapter.getItem(AccountRegisterFragmentType.STEP1.ordinal())).setState(states);
        if (states.isEmpty()) {
            mEmail = email.trim();
            mName = name.trim();
            // STEP2 has ordinal 1, the password page.
            setDepthLevel(AccountRegisterFragmentType.STEP2.ordinal());
        }
    }

    /**
     * Step 2: a password and its matching confirmation create the account. An e-mail the service
     * already knows sends the user back to step 1 with that error.
     */
    @Override
    public void onStep2(String pwd1, String pwd2) {
        Set<RegisterStep2Fragment.State> states = EnumSet.noneOf(RegisterStep2Fragment.State.class);
        // An empty password is reported alone; the mismatch check runs only when the first field
        // has text.
        if (pwd1.isEmpty()) {
            states.add(RegisterStep2Fragment.State.ERROR_EMPTY_PWD);
        } else if (!pwd1.equals(pwd2)) {
            states.add(RegisterStep2Fragment.State.ERROR_PWD_MISMATCH);
        }
        ((RegisterStep2Fragment) mAdapter.getItem(AccountRegisterFragmentType.STEP2.ordinal())).setState(states);
        // The field errors are already shown; without a provider nothing is sent.
        if (!states.isEmpty() || dataProvider == null) {
            return;
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmail(mEmail);
        accountInfo.setName(mName);
        // Sent as the new password: once the account is made, AccountJob stores that hash for the
        // silent login at each start.
        accountInfo.setNewPassword(Util.md5(pwd1));
        dataProvider.createAccount(accountInfo, new DataLoadProcessListener() {
            @Override
            public void onDataLoaded(Object data) {
                // The holder is updated on the callback's own thread, before the page change is
                // posted.
                accountInfoHolder.setAccountInfo((AccountInfo) data);
                // Page changes touch views, so they are posted to the main thread through handler.
                handler.post(() -> {
                    setDepthLevel(AccountRegisterFragmentType.SUCCESS.ordinal());
                    ((RegisterSuccessFragment) mAdapter.getItem(AccountRegisterFragmentType.SUCCESS.ordinal())).setName(mName);
                });
            }

            @Override
            public void onDataLoadError(String message) {
                handler.post(() -> {
                    // The message text is not inspected: every load error returns to page 0 as the
                    // step-1 e-mail error.
                    setDepthLevel(AccountRegisterFragmentType.STEP1.ordinal());
                    ((RegisterStep1Fragment) mAdapter.getItem(AccountRegisterFragmentType.STEP1.ordinal()))
                            .setState(EnumSet.of(RegisterStep1Fragment.State.ERROR_EMAIL));
                });
            }

            @Override
            public void onException(Exception e) {
                // An unknown host or a timeout opens the no-internet dialog; any other exception
                // shows the communication toast through handleMessage.
                if ((e instanceof UnknownHostException) || (e instanceof SocketTimeoutException))
                    handler.post(() -> showNoInternetView());
                else
                    handler.obtainMessage(R.string.communication_exception).sendToTarget();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on each resume so that the search bar stays hidden when the user comes back to this
        // screen.
        hideSearchControls();
        if (listenerProvider != null)
            listenerProvider.setRegisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here, the counterpart of the call in onResume.
        if (listenerProvider != null)
            listenerProvider.setRegisterListener(null);
    }
}
