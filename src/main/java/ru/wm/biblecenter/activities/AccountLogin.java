/*
 * Login screen, built as a single-page nested activity that hosts LoginFragment_ and receives
 * credentials through LoginListener. It registers itself with listenerProvider in onResume and
 * clears that in onStop. onLogin hashes the password and asks dataProvider for the account. On
 * success it stores the AccountInfo and opens AccountProfile_. On failure it shows a toast, or a
 * no-internet dialog for host-lookup and timeout errors. onCreate gives the toolbar and status bar
 * their own colours and hides all search controls.
 */
package ru.wm.biblecenter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.account.LoginFragment_;
import ru.wm.biblecenter.fragment.account.LoginListener;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.search.SearchMode;
import ru.wm.biblecenter.view.ListenerProvider;

public class AccountLogin extends AbstractBaseNestedActivity implements LoginListener {

  /**
   * Replaced on every login attempt, and passed to dataProvider.loadAccount.
   */
  private DataLoadProcessListener dataLoadProcessListener;

  /**
   * Created in onCreate. Its handleMessage treats msg.what as a string resource id for a toast.
   * onLogin uses a local Handler instead.
   */
  Handler handler;

  ListenerProvider listenerProvider;

  AppBarLayout toolbarLayout;

  Toolbar toolbar;

  /**
   * The single page type. It is saved and restored under "LoginFragmentTab_SCREEN_LOGIN".
   */
  public enum AccountLoginFragmentType implements NestedFragmentType {
    SCREEN_LOGIN(LoginFragment_.class);

    private Class<? extends Fragment> mClass;

    AccountLoginFragmentType(Class<? extends Fragment> fragmentClass) {
      mClass = fragmentClass;
    }

    /**
     * Falls back to an empty Fragment if creating the fragment by reflection fails.
     */
    public Fragment createNewFragment() {
      try {
        return mClass.newInstance();
      } catch (Exception e) {
        return new Fragment();
      }
    }

    public String getNameForFragmentManager() {
      return "LoginFragmentTab_" + name();
    }

  }

  @Override
  protected Class<? extends Enum> getNestedFragmentTypeClass() {
    return AccountLoginFragmentType.class;
  }

  @Override
  protected String getActionBarTitle() {
    return null;
  }

  @Override
  protected DataType getRelatedDataType() {
    return null;
  }

  @Override
  public QuickActionID getQuickActionIdForCurrentActivity() {
    return null;
  }

  @Override
  protected boolean isThisLastActivity() {
    return false;
  }

  @Override
  protected Class<? extends AbstractBaseActivity> getNextActivityType() {
    return null;
  }

  @Override
  protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
    return null;
  }

  private void setLightStatusBar(Activity activity) {
    // The light status bar flag exists only from API 23, so older versions keep their default
    // status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
      // OR-ing the flag keeps the other system UI flags already set on the decor view.
      flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      activity.getWindow().getDecorView().setSystemUiVisibility(flags);
      activity.getWindow().setStatusBarColor(Color.GRAY);
    }
  }

  /**
   * Called after a successful login. It does nothing here, so it has an effect only when a
   * subclass overrides it.
   */
  protected void notifyAnalyticsLogin(){
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolBar.setBackgroundColor(getResources().getColor(R.color.card_view_foreground_color));

    setLightStatusBar(this);

    hideSearchControls();

    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Toast.makeText(AccountLogin.this, msg.what, Toast.LENGTH_SHORT).show();

      }
    };

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void hideSearchControls() {
    Log.d("ELEVATION", "hideSearchControls");
    // Hides the toolbar controls, both shadows and the search bar, and removes toolbar elevation.
    toolbarControlContainer.setVisibility(View.GONE);
    searchBarShadow.setVisibility(View.GONE);
    toolBarShadow.setVisibility(View.GONE);
    ViewCompat.setElevation(viewToolBar, 0);
    searchControlsContainer.setVisibility(View.GONE);
    viewSearchBar.setVisibility(View.GONE);
  }

  @Override
  protected void showSearchControls() {
    Log.d("ELEVATION", "showSearchControls");
    toolbarControlContainer.setVisibility(View.GONE);
    ViewCompat.setElevation(viewToolBar, 0);
    ViewCompat.setElevation(viewSearchBar, 0);
    searchControlsContainer.setVisibility(View.VISIBLE);

    // Showing the controls switches a NONE search mode to LOCAL, so the visible controls have a
    // mode.
    final SearchMode currentSearchMode = searchOptions.getSearchMode();
    if (currentSearchMode == SearchMode.NONE) {
      searchOptions.setSearchMode(SearchMode.LOCAL);
    }
  }

  @Override
  protected void overrideFonts(final Context context, final View v, float scale) {
    // Do nothing.
  }

  @Override
  public void onLogin(String login, String password) {

    // The Handler is bound to the thread calling onLogin. The listener callbacks reach the UI by
    // sending messages or posting runnables to it.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Toast.makeText(AccountLogin.this, msg.what, Toast.LENGTH_SHORT).show();
      }
    };

    // Only the MD5 digest of the password is passed to loadAccount.
    String md5password = Util.md5(password);

    // Without a dataProvider nothing is sent and the user gets no feedback.
    if (dataProvider != null) {
      dataLoadProcessListener = new DataLoadProcessListener() {

        @Override
        public void onDataLoadError(String errMessage) {
          // Every load error, whatever errMessage says, is shown as the bad-credentials toast.
          handler.obtainMessage(R.string.account_bad_credentials).sendToTarget();
        }

        @Override
        public void onDataLoaded(Object data) {
          // data is cast to AccountInfo. A payload of any other type throws ClassCastException
          // here.
          accountInfoHolder.setAccountInfo((AccountInfo) data);
          notifyAnalyticsLogin();
          Intent intent = new Intent(getApplicationContext(), AccountProfile_.class);
          // With FLAG_ACTIVITY_NO_HISTORY the profile screen is not kept in the back stack after
          // the user leaves it.
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          startActivity(intent);
        }

        @Override
        public void onException(Exception e) {
          // Host-lookup failures and timeouts count as having no connection and open the dialog.
          // Any other exception shows a generic communication-error toast.
          if (e instanceof UnknownHostException
              || e instanceof SocketTimeoutException) {
            handler.post(new Runnable() {
              public void run() {
                showNoInternetView();
              }
            });
          } else {
            handler.obtainMessage(R.string.communication_exception).sendToTarget();
          }
        }
      };

      dataProvider.loadAccount(login, md5password, dataLoadProcessListener);
    }

  }


  @Override
  public void onResume() {
    super.onResume();

    // The registration stays through onPause and is cleared only in onStop.
    if (listenerProvider != null) {
      listenerProvider.setLoginListener(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (listenerProvider != null) {
      listenerProvider.setLoginListener(null);
    }
  }

  @Override
  public void onTitleClicked() {
  }

  @Override
  protected void synchronizeSearchControlsVisibility() {
    // Do nothing.
  }

  @Override
  public void showNoInternetView() {
    // Both the OK button and cancelling only close the dialog, because their handlers are empty.
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(getResources().getString(R.string.lbl_no_internet));
    alertDialog.setMessage(getResources().getString(R.string.lbl_no_server_connection_login));
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
        new DialogInterface.OnClickListener() {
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
