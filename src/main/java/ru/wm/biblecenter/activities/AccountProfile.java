/*
 * Activity with two pager pages, profile editing and password change, that saves account changes
 * through onSaveAccount(listener) and rolls local state back on network failure. serverSideCopy
 * holds a copy of the account info taken in onCreate and retaken after every successful save; on
 * UnknownHostException or SocketTimeoutException the holder is reset from it and a no-internet
 * dialog is shown. While the activity is resumed it is the provider's save and change-password
 * listener; onStop clears both. The apply menu item is visible only on the password page, where it
 * validates the new password before saving.
 */
package ru.wm.biblecenter.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.account.AccountSaveRequestListener;
import ru.wm.biblecenter.fragment.account.ChangePasswordItemClickListener;
import ru.wm.biblecenter.fragment.account.ProfileFragment;
import ru.wm.biblecenter.fragment.account.ProfileFragment_;
import ru.wm.biblecenter.fragment.account.ProfilePasswordFragment;
import ru.wm.biblecenter.fragment.account.ProfilePasswordFragment_;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.view.ListenerProvider;

@EActivity
public class AccountProfile extends AbstractBaseNestedActivity implements
		AccountSaveRequestListener, ChangePasswordItemClickListener {

	/**
	 * Pager positions used with mAdapter.getItem and mViewPager.getCurrentItem to reach the
	 * profile and password pages.
	 */
	private static final int PROFILE_FRAGMENT_POSITION = 0, PASSWORD_FRAGMENT_POSITION = 1;
	@Bean
	protected ListenerProvider listenerProvider;
	/**
	 * Rollback point for account data; it is copied again on restore so the holder never shares
	 * this instance.
	 */
	private AccountInfo serverSideCopy;

	/**
	 * Page types handed to the parent through getNestedFragmentTypeClass.
	 */
	private enum AccountProfileFragmentType implements NestedFragmentType {
		SCREEN_PROFILE(ProfileFragment_.class), SCREEN_PASSWORD(ProfilePasswordFragment_.class);

		private Class<? extends Fragment> mClass;

		AccountProfileFragmentType(Class<? extends Fragment> aClass) {
			this.mClass = aClass;
		}

		@Override
		public Fragment createNewFragment() {
			Fragment fragment;
			try {
				// If reflective creation fails, an empty Fragment is used instead; the instanceof
				// checks in this class then fail, so apply and the profile refresh do nothing for
				// that page.
				fragment = mClass.newInstance();
			} catch (Exception e) {
				fragment = new Fragment();
			}
			return fragment;
		}

		@Override
		public String getNameForFragmentManager() {
			// For example SCREEN_PASSWORD gives the tag "LoginFragmentTab_SCREEN_PASSWORD".
			return "LoginFragmentTab_" + name();
		}
	}

	/**
	 * Save callbacks post here so toasts and dialogs run on the looper of the thread that created
	 * the activity, whichever thread the callbacks arrive on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries a string resource id, which makeText resolves to the message text.
			Toast.makeText(AccountProfile.this, msg.what, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected Class<? extends Enum> getNestedFragmentTypeClass() {
		return AccountProfileFragmentType.class;
	}

	@Override
	public void onTitleClicked() {
		// do nothing
	}

	@Override
	protected DataType getRelatedDataType() {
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
		return false;
	}

	@Override
	public QuickActionID getQuickActionIdForCurrentActivity() {
		return null;
	}

	@Override
	protected void overrideFonts(final Context context, final View v, final float fontScale) {
		// do nothing
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.account_profile_caption);
	}

	@Override
	protected void hideSearchControls() {
		// Hides the search bar and its shadow and shows the toolbar controls and shadow instead.
		searchBarShadow.setVisibility(View.GONE);
		toolBarShadow.setVisibility(View.VISIBLE);
		toolbarControlContainer.setVisibility(View.VISIBLE);
		searchControlsContainer.setVisibility(View.GONE);
		Log.d("ELEVATION", "hideSearchControls");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The copy constructor detaches the rollback point from the holder's object, so edits made
		// on the profile page do not change it.
		serverSideCopy = new AccountInfo(accountInfoHolder.getAccountInfo());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.profile_menu, menu);
		// Kept for the parent class; the apply item starts hidden and onPrepareOptionsMenu decides
		// its visibility per page.
		toolBarMenu = menu;
		MenuItem applyMenuItem = menu.findItem(R.id.action_apply);
		if (applyMenuItem != null) {
			applyMenuItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_apply) {
			return super.onOptionsItemSelected(item);
		}
		// Only the apply item reaches this point; it always acts on the password page, whatever
		// page is showing.
		Fragment f = mAdapter.getItem(PASSWORD_FRAGMENT_POSITION);
		if (f instanceof ProfilePasswordFragment) {
			ProfilePasswordFragment fragment = (ProfilePasswordFragment) f;
			ProfilePasswordFragment.PasswordError result = fragment.checkNewPassword();
			// A null result means the new password passed the checks; applyData runs before the
			// save so the save carries it.
			if (result == null) {
				fragment.applyData();
				onSaveAccount(new DataLoadProcessListener() {
					@Override
					public void onDataLoaded(Object loadedData) {
						// The new password is saved now, so it becomes part of the rollback point.
						serverSideCopy = new AccountInfo(accountInfoHolder.getAccountInfo());
						// The string id travels as the message code and the handler turns it into
						// a toast.
						handler.obtainMessage(R.string.account_profile_password_change_success).sendToTarget();
					}

					@Override
					public void onDataLoadError(String errorStr) {
						handler.obtainMessage(R.string.account_profile_password_change_error).sendToTarget();
					}

					@Override
					public void onException(final Exception e) {
						// Network failures restore the account from the rollback copy and show the
						// dialog on the handler's thread; any other exception only shows a generic
						// toast.
						if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									accountInfoHolder.setAccountInfo(new AccountInfo(serverSideCopy));
									showNoInternetView();
								}
							});
						} else {
							handler.obtainMessage(R.string.communication_exception).sendToTarget();
						}
					}
				});
			} else {
				int stringResource;
				// Every error other than TOO_SHORT is reported as a password mismatch.
				if (ProfilePasswordFragment.PasswordError.TOO_SHORT == result) {
					stringResource = R.string.account_profile_short_password;
				} else {
					stringResource = R.string.account_profile_password_mismatch;
				}
				Toast.makeText(AccountProfile.this, getResources().getString(stringResource), Toast.LENGTH_LONG).show();
			}
		}
		// Returns true even when the page is not a ProfilePasswordFragment, so the apply click is
		// always consumed.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			MenuItem applyMenuItem = menu.findItem(R.id.action_apply);
			if (applyMenuItem != null) {
				// Recomputed each time the menu is prepared, so the item follows the page
				// currently showing.
				applyMenuItem.setVisible(mViewPager.getCurrentItem() == PASSWORD_FRAGMENT_POSITION);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration makes this activity receive save and change-password events from the
		// fragments; onStop removes it.
		if (listenerProvider!= null) {
			listenerProvider.setAccountSaveRequestListener(this);
			listenerProvider.setChangePasswordItemClickListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (listenerProvider!= null) {
			listenerProvider.setAccountSaveRequestListener(null);
			listenerProvider.setChangePasswordItemClickListener(null);
		}
	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		int titleId = R.string.account_profile_caption;
		// The caption is chosen by the current page rather than by the back stack contents.
		if (mViewPager.getCurrentItem() == PASSWORD_FRAGMENT_POSITION) {
			titleId = R.string.account_profile_change_password_caption;
		}
		setCaption(getResources().getString(titleId));
	}

	@Override
	public void onSaveAccount() {
		// Profile save: success moves the rollback point forward and a load error is ignored. A
		// network failure restores the copy, shows the dialog and refills the profile page so its
		// fields match the restored data.
		onSaveAccount(new DataLoadProcessListener() {
			@Override
			public void onDataLoaded(Object loadedData) {
				serverSideCopy = new AccountInfo(accountInfoHolder.getAccountInfo());
			}

			@Override
			public void onDataLoadError(String errorStr) {
			}

			@Override
			public void onException(Exception e) {
				if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							accountInfoHolder.setAccountInfo(new AccountInfo(serverSideCopy));
							showNoInternetView();
							Fragment f = mAdapter.getItem(PROFILE_FRAGMENT_POSITION);
							if (f instanceof ProfileFragment) {
								((ProfileFragment) f).setupData(accountInfoHolder.getAccountInfo());
							}
						}
					});
				} else {
					handler.obtainMessage(R.string.communication_exception).sendToTarget();
				}
			}
		});
	}

	@Override
	public void OnChangePassword() {
		// Switches to the password page and calls onBackStackChanged directly so the caption
		// updates to the password title.
		mViewPager.setCurrentItem(PASSWORD_FRAGMENT_POSITION);
		onBackStackChanged();
	}

	@Override
	public void showNoInternetView() {
		// The OK button and the cancel listener do nothing beyond closing the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.lbl_no_internet));
		alertDialog.setMessage(getResources().getString(R.string.lbl_no_server_connection_common));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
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

}
