/*
 * Hosts a two-page pager flow for requesting a password reset by email: a data-entry screen and a
 * success screen, each at the page position equal to an AccountRestorePasswordFragmentType
 * ordinal. While resumed, the activity is registered on listenerProvider as the
 * RestorePasswordListener, so the entry fragment can call onRestorePassword, which sends an
 * AccountInfo to dataProvider.saveAccount. The save callbacks post their UI work through handler,
 * created in onCreate. Success moves the pager to the success page, a server error puts the entry
 * fragment into its ERROR state, and exceptions show either a no-internet dialog or a toast.
 * onNewIntent can jump to the page named by the VIEW_TYPE extra.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.account.RestorePasswordFragment;
import ru.wm.biblecenter.fragment.account.RestorePasswordFragment_;
import ru.wm.biblecenter.fragment.account.RestorePasswordListener;
import ru.wm.biblecenter.fragment.account.RestorePasswordSuccessFragment;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.search.SearchMode;
import ru.wm.biblecenter.view.ListenerProvider;

@SuppressLint("Registered")
public class AccountRestorePassword
        extends AbstractBaseNestedActivity
        implements RestorePasswordListener {

    public static final String VIEW_TYPE = "view_type";
    /**
     * Created in onCreate. handleMessage treats msg.what as a string resource id and shows it as a
     * short toast.
     */
    Handler handler;

    /**
     * Assigned outside this class (AccountRestorePassword_ does it in onViewChanged). onCreate
     * dereferences it on Lollipop and later, so it must be set by the time super.onCreate returns.
     */
    protected AppBarLayout toolbarLayout;


    /**
     * May be null; onResume and onStop check it before registering or clearing this activity as
     * the restore-password listener.
     */
    protected ListenerProvider listenerProvider;

    /**
     * Constant order matters: onNewIntent and onRestorePassword use ordinals as pager positions,
     * with SCREEN_INPUT_DATA at 0 and SCREEN_SUCCESS at 1.
     */
    public enum AccountRestorePasswordFragmentType implements NestedFragmentType {
        SCREEN_INPUT_DATA(RestorePasswordFragment_.class),
        SCREEN_SUCCESS(RestorePasswordSuccessFragment.class);

        private Class<? extends Fragment> mClass;

        AccountRestorePasswordFragmentType(Class<? extends Fragment> aClass) {
            mClass = aClass;
        }

        @Override
        public Fragment createNewFragment() {
            Fragment fragment;
            // Reflective creation needs a public no-argument constructor. If it throws for any
            // reason, a blank Fragment is returned, so the page shows empty instead of crashing.
            try {
                fragment = mClass.newInstance();
            } catch (Exception ex) {
                fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public String getNameForFragmentManager() {
            // One tag per constant, e.g. LoginFragmentTab_SCREEN_SUCCESS; tags are distinct
            // because enum names are unique.
            return "LoginFragmentTab_" + this.name();
        }

        public Class<? extends Fragment> getWrappedClass() {
            return mClass;
        }
    }

    /**
     * This activity reports no quick action, depth 0, no next or previous activity, not being
     * last, no related data type and a null title. What these values change is decided by the base
     * classes.
     */
    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return null;
    }

    @Override
    public int getDepthLevel() {
        return 0;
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
        return false;
    }

    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return AccountRestorePasswordFragmentType.class;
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
    protected void overrideFonts(final Context context, final View v, float scaleFactor) {

    }

    /**
     * Called on every onResume, so the activity always returns with the search bar hidden and the
     * toolbar controls shown.
     */
    @Override
    protected void hideSearchControls() {
        searchBarShadow.setVisibility(View.GONE);
        toolBarShadow.setVisibility(View.GONE);
        toolbarControlContainer.setVisibility(View.VISIBLE);
        searchControlsContainer.setVisibility(View.GONE);
        Log.d("ELEVATION","hideSearchControls");
    }

    @Override
    protected void showSearchControls() {
        toolbarControlContainer.setVisibility(View.GONE);
        ViewCompat.setElevation(viewToolBar, 0);
        ViewCompat.setElevation(viewSearchBar, 0);
        searchControlsContainer.setVisibility(View.VISIBLE);

        // Opening the search controls never leaves the mode at NONE: it falls back to LOCAL, and
        // any other mode already chosen is kept.
        if (searchOptions.getSearchMode() == SearchMode.NONE)
            searchOptions.setSearchMode(SearchMode.LOCAL);
    }

    @Override
    public void onTitleClicked() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void notifyDrawer() {
        // The new Handler uses the calling thread's looper. Posting defers onBackStackChanged
        // until the current message, such as the page change in onNewIntent, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onBackStackChanged();
            }
        });
    }

    @Override
    public void onBackStackChanged() {

        // The toggle and the up button are set first and syncState runs last, so the drawer icon
        // is redrawn from the final state.
        mnuToggle.setDrawerIndicatorEnabled(true);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mnuToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // toolBar and toolbarLayout are dereferenced right after super.onCreate, so the layout and
        // its bindings must exist by then.
        toolBar.setBackgroundColor(getResources().getColor(R.color.card_view_foreground_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbarLayout.setElevation(0.0f);

        // Created on the thread running onCreate, so messages and Runnables posted from the save
        // callbacks run there, whatever thread the callbacks arrive on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(AccountRestorePassword.this, msg.what, Toast.LENGTH_SHORT).show();
            }
        };

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so getIntent returns the new intent during super.onNewIntent and
        // afterwards.
        setIntent(intent);
        super.onNewIntent(intent);

        if (intent.hasExtra(VIEW_TYPE)) {
            final int pos;
            Class viewType = (Class) intent.getSerializableExtra(VIEW_TYPE);
            int pos2 = 0;
            // Finds the constant whose wrapped class equals the extra. If nothing matches, or the
            // extra is null, pos2 stays 0 and the entry screen is chosen. Example:
            // RestorePasswordSuccessFragment.class gives index 1.
            for (int i = 0; i < AccountRestorePasswordFragmentType.values().length; i++) {
                if (AccountRestorePasswordFragmentType.values()[i].getWrappedClass().equals(viewType)) {
                    pos2 = i;
                    break;
                }
            }
            // A final copy is needed so the posted Runnable can capture it.
            pos = pos2;
            // Returning to the entry screen resets its fragment to INITIAL. The cast assumes the
            // adapter's item at that position is a RestorePasswordFragment.
            if (pos == AccountRestorePasswordFragmentType.SCREEN_INPUT_DATA.ordinal())
                ((RestorePasswordFragment)mAdapter.getItem(AccountRestorePasswordFragmentType.SCREEN_INPUT_DATA.ordinal())).
                        setState(RestorePasswordFragment.State.INITIAL);

            // Posted to the pager so the page switch and the drawer refresh run after the pager's
            // pending work.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(pos, true);
                    notifyDrawer();
                }
            });
        }
    }

    @Override
    public void onRestorePassword(String email){
        // With no dataProvider the request is dropped silently and the screen does not change.
        if (dataProvider != null) {
            AccountInfo accountInfo = new AccountInfo();

            accountInfo.setEmail(email);
            // Marker password that turns the account save into a restore request
            accountInfo.setPassword("!!--need_to_restore--!!");

            dataProvider.saveAccount(accountInfo, new DataLoadProcessListener() {
                @Override
                public void onDataLoaded(Object result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(AccountRestorePasswordFragmentType.SCREEN_SUCCESS.ordinal(), true);
                        }
                    });
                }

                @Override
                public void onDataLoadError(String message) {
                    // A reported error does not change the page; it only switches the entry
                    // fragment to ERROR so the user can retry there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RestorePasswordFragment)mAdapter.getItem(AccountRestorePasswordFragmentType.SCREEN_INPUT_DATA.ordinal())).
                                    setState(RestorePasswordFragment.State.ERROR);
                        }
                    });
                }

                @Override
                public void onException(Exception e) {
                    // Unknown host and socket timeout count as no connection and show the dialog.
                    // Any other exception sends a message whose what is
                    // R.string.communication_exception, which handler shows as a toast.
                    if ((e instanceof UnknownHostException) || (e instanceof SocketTimeoutException))
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetView();
                            }
                        });
                    else
                        handler.obtainMessage(R.string.communication_exception).sendToTarget();
                }
            });
        }
    }

    @Override
    public void showNoInternetView() {
        // The OK button and the cancel listener do nothing beyond the dialog's own dismissal, so
        // the user stays on the current page.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.lbl_no_internet));
        alertDialog.setMessage(getResources().getString(R.string.lbl_no_server_connection_common));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSearchControls();
        // Registering in onResume and clearing in onStop stops listenerProvider from holding this
        // activity once it is stopped.
        if (listenerProvider != null)
            listenerProvider.setRestorePasswordListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerProvider != null)
            listenerProvider.setRestorePasswordListener(null);
    }
}
