/*
 * Robolectric tests of the account screens running against AppRun's local HTTP server. The helpers
 * open the login screen from the drawer, type credentials and move on to the activity each click
 * starts. seed, server and post call the server's account service directly, either to create
 * accounts or to read stored fields back. Connection failures are forced by pointing the
 * server.url system property at a host that cannot resolve. Passwords are sent as Util.md5 hashes
 * by both the app and these helpers.
 */
package ru.wm.biblecenter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.wm.biblecenter.activities.AccountLogin_;
import ru.wm.biblecenter.activities.AccountProfile_;
import ru.wm.biblecenter.activities.QuickActionID;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.account.AccountInfoHolderImpl_;
import ru.wm.biblecenter.model.bookmark.Bookmark;
import ru.wm.biblecenter.model.bookmark.LocalBookmarkManager_;

/**
 * The account from the drawer's login item against the stand-in's account service: log in,
 * register, restore the password, the profile and the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerThenLogIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.account_register).performClick();
        // nextStarted waits up to 5000 ms for the activity that the click started, and open then
        // launches it.
        Activity register = AppRun.open(AppRun.nextStarted(login, 5000));
        // Registration is a pager. Page 0 asks for the e-mail and the name, page 1 for the
        // password twice, and page 2 shows the greeting.
        View step1 = Screens.page(register, 0);
        Screens.type(step1, R.id.edt_email, "anna@example.org");
        Screens.type(step1, R.id.edt_name, "Анна");
        step1.findViewById(R.id.btn_next).performClick();
        View step2 = Screens.page(register, 1);
        Screens.type(step2, R.id.edt_pwd, "secret");
        Screens.type(step2, R.id.edt_pwd1, "secret");
        step2.findViewById(R.id.btn_next).performClick();
        // The second step sends a request to the service, so the test idles until the pager
        // reaches the greeting page.
        AppRun.idleUntil(() -> Screens.currentPage(register) == 2, 10000);
        assertEquals("Анна, регистрация завершена. Добро пожаловать!",
                text(Screens.page(register, 2), R.id.account_registration_greeting));
        // The hash is kept for the silent login at the next start.
        BCPrefs_ prefs = new BCPrefs_(register);
        // The stored value is the md5 of the password, not the password itself. It can be written
        // after the page change, hence the wait.
        AppRun.idleUntil(() -> Util.md5("secret").equals(prefs.hash().get()), 5000);

        Activity again = AppRun.open(new Intent(register, AccountLogin_.class));
        // The login screen comes prefilled with the e-mail that registration stored.
        assertEquals("anna@example.org", text(again.getWindow().getDecorView(), R.id.edt_email));
        Activity profile = logIn(again, "anna@example.org", "secret");
        // A successful login leads to the profile screen, whose first page shows the account's
        // e-mail.
        assertEquals(AccountProfile_.class, profile.getClass());
        assertEquals("anna@example.org", text(Screens.page(profile, 0), R.id.edt_email));
    }

    /**
     * Step 1 wants a well-formed e-mail and a name, step 2 a password and the same again; an
     * e-mail that is taken comes back to step 1 with that error.
     */
    @Test
    public void registerStepsShowTheirErrorsOnTheFields() throws Exception {
        // seed creates the account on the server first, so the e-mail is already taken when the
        // app tries to register it.
        seed("taken@example.org", "secret", "[]");
        Activity login = openLogin();
        login.findViewById(R.id.account_register).performClick();
        Activity register = AppRun.open(AppRun.nextStarted(login, 5000));
        View step1 = Screens.page(register, 0);
        // An address without @ and an empty name produce two field errors at once, and the pager
        // stays on page 0.
        Screens.type(step1, R.id.edt_email, "taken.example.org");
        step1.findViewById(R.id.btn_next).performClick();
        assertEquals(register.getString(R.string.account_email_bad), error(step1, R.id.edt_email_wrapper));
        assertEquals(register.getString(R.string.account_empty_name), error(step1, R.id.edt_name_wrapper));
        assertEquals(0, Screens.currentPage(register));

        Screens.type(step1, R.id.edt_email, "taken@example.org");
        Screens.type(step1, R.id.edt_name, "Тарас");
        step1.findViewById(R.id.btn_next).performClick();
        View step2 = Screens.page(register, 1);
        // Submitting page 1 with nothing typed gives the empty-password error. A confirmation that
        // differs by one letter then gives the mismatch error on the second field.
        step2.findViewById(R.id.btn_next).performClick();
        assertEquals(register.getString(R.string.account_password_empty), error(step2, R.id.edt_pwd_wrapper));
        Screens.type(step2, R.id.edt_pwd, "secret");
        Screens.type(step2, R.id.edt_pwd1, "secrets");
        step2.findViewById(R.id.btn_next).performClick();
        assertEquals(register.getString(R.string.account_password_mismatch), error(step2, R.id.edt_pwd1_wrapper));
        Screens.type(step2, R.id.edt_pwd1, "secret");
        step2.findViewById(R.id.btn_next).performClick();
        // Only the server knows the e-mail is taken, so its answer sends the pager back to page 0
        // with the error on the e-mail field.
        AppRun.idleUntil(() -> Screens.currentPage(register) == 0, 10000);
        assertEquals(register.getString(R.string.account_email_already_exists), error(step1, R.id.edt_email_wrapper));
    }

    /**
     * A wrong password is told in a toast; no connection in the login dialog.
     */
    @Test
    public void logInFailures() throws Exception {
        seed("boris@example.org", "secret", "[]");
        Activity login = openLogin();
        // The wrong password reaches the server, and the refusal comes back as a toast rather than
        // a dialog.
        type(login, "boris@example.org", "wrong");
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(login.getString(R.string.account_bad_credentials), ShadowToast.getTextOfLatestToast());

        // With the host unresolvable, the same login fails to connect: a dialog appears and no
        // activity starts.
        System.setProperty("server.url", "http://no-such-host.invalid");
        type(login, "boris@example.org", "secret");
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertEquals(login.getString(R.string.lbl_no_server_connection_login), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void restorePasswordForUnknownAndKnownEmail() throws Exception {
        seed("vera@example.org", "secret", "[]");
        Activity login = openLogin();
        login.findViewById(R.id.account_forgot_password).performClick();
        Activity restore = AppRun.open(AppRun.nextStarted(login, 5000));
        View input = Screens.page(restore, 0);
        Screens.type(input, R.id.edt_email, "nobody@example.org");
        // btn_login on this page sends the restore request; an unknown e-mail gets the not-found
        // error under the field.
        input.findViewById(R.id.btn_login).performClick();
        String notFound = restore.getString(R.string.account_email_not_found);
        AppRun.idleUntil(() -> notFound.equals(error(input, R.id.edt_email_wrapper)), 10000);

        Screens.type(input, R.id.edt_email, "vera@example.org");
        input.findViewById(R.id.btn_login).performClick();
        // A known e-mail moves the pager on to page 1.
        AppRun.idleUntil(() -> Screens.currentPage(restore) == 1, 10000);
    }

    /**
     * Each setting saves at once; a save without a connection rolls the screen back.
     */
    @Test
    public void profileChangesAreSavedOnTheServer() throws Exception {
        seed("gleb@example.org", "secret", "[]");
        Activity profile = logIn(openLogin(), "gleb@example.org", "secret");
        View page = Screens.page(profile, 0);
        // Each control triggers its own save: the delivery switch, format index 0, hour index 9
        // and program index 2.
        page.findViewById(R.id.swtch_delivery_status).performClick();
        ((Spinner) page.findViewById(R.id.spn_email_format)).setSelection(0);
        ((Spinner) page.findViewById(R.id.spn_delivery_time)).setSelection(9);
        ((Spinner) page.findViewById(R.id.spn_prg_orth)).setSelection(2);
        // server joins the four fields with spaces, and the string value keeps its JSON quotes.
        // The wait also requires the async pool to be idle, so that no save is still running when
        // the connection is cut below.
        AppRun.idleUntil(() -> server("gleb@example.org", "secret", "turnOff", "deliveryFormat", "mailHour", "readings")
                .equals("false \"PLAIN_TEXT\" 9 [{\"program\":\"orth\",\"full\":true}]")
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 10000);

        System.setProperty("server.url", "http://no-such-host.invalid");
        Spinner format = page.findViewById(R.id.spn_email_format);
        // Picking index 2 while offline fails with a dialog, and the spinner returns to 0, the
        // last saved value.
        format.setSelection(2);
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertEquals(0, ((Spinner) Screens.page(profile, 0).findViewById(R.id.spn_email_format)).getSelectedItemPosition());
    }

    /**
     * The new password needs 4 characters and the same confirmation; once changed it logs in, and
     * a save without a connection afterwards rolls back to it, so the next save still goes through.
     */
    @Test
    public void passwordChangeThenTheNewPasswordLogsIn() throws Exception {
        seed("dan@example.org", "secret", "[]");
        Activity profile = logIn(openLogin(), "dan@example.org", "secret");
        // Clicking the password field turns the profile pager to page 1, the password form.
        Screens.page(profile, 0).findViewById(R.id.edt_password).performClick();
        assertEquals(1, Screens.currentPage(profile));
        View page = Screens.page(profile, 1);
        Screens.type(page, R.id.edt_old_password, "secret");
        Screens.type(page, R.id.edt_new_password, "abc");
        Screens.type(page, R.id.edt_new_password_confirm, "abc");
        // The 3-letter "abc" is below the 4-character minimum, so a toast refuses it before any
        // request is sent.
        shadowOf(profile).clickMenuItem(R.id.action_apply);
        assertEquals(profile.getString(R.string.account_profile_short_password), ShadowToast.getTextOfLatestToast());
        Screens.type(page, R.id.edt_new_password, "better");
        // The new password now differs from its confirmation, so the mismatch toast appears.
        shadowOf(profile).clickMenuItem(R.id.action_apply);
        assertEquals(profile.getString(R.string.account_profile_password_mismatch), ShadowToast.getTextOfLatestToast());
        Screens.type(page, R.id.edt_new_password_confirm, "better");
        shadowOf(profile).clickMenuItem(R.id.action_apply);
        String changed = profile.getString(R.string.account_profile_password_change_success);
        // The valid change goes to the server, and the success toast appears only once the server
        // answers.
        AppRun.idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast()), 10000);

        System.setProperty("server.url", "http://no-such-host.invalid");
        ((Spinner) Screens.page(profile, 0).findViewById(R.id.spn_delivery_time)).setSelection(5);
        // The offline save of hour 5 fails with a dialog.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        // AppRun.server() is called before the next save, which must reach the server.
        AppRun.server();
        ((Spinner) Screens.page(profile, 0).findViewById(R.id.spn_delivery_time)).setSelection(6);
        // Reading mailHour back works with the new password, which shows that the server now holds
        // the new hash and accepted hour 6.
        AppRun.idleUntil(() -> server("dan@example.org", "better", "mailHour").equals("6"), 10000);

        Activity login = AppRun.open(new Intent(profile, AccountLogin_.class));
        // Logging in with the new password from a fresh login screen again reaches the profile.
        assertEquals(AccountProfile_.class, logIn(login, "dan@example.org", "better").getClass());
    }

    /**
     * A save or a registration that the service answers with an error status is told on screen.
     */
    @Test
    public void anErrorStatusFromTheServiceIsShown() throws Exception {
        seed("fedor@example.org", "secret", "[]");
        Activity profile = logIn(openLogin(), "fedor@example.org", "secret");
        // Requests now go under /moved on the same reachable server. This exercises the
        // error-status branch, not the connection-failure one.
        System.setProperty("server.url", AppRun.server().getBaseUrl() + "/moved");
        Screens.page(profile, 0).findViewById(R.id.edt_password).performClick();
        View page = Screens.page(profile, 1);
        Screens.type(page, R.id.edt_old_password, "secret");
        Screens.type(page, R.id.edt_new_password, "better");
        Screens.type(page, R.id.edt_new_password_confirm, "better");
        shadowOf(profile).clickMenuItem(R.id.action_apply);
        String failed = profile.getString(R.string.account_profile_password_change_error);
        // The password change gets the change-error toast.
        AppRun.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);

        Activity login = AppRun.open(new Intent(profile, AccountLogin_.class));
        login.findViewById(R.id.account_register).performClick();
        Activity register = AppRun.open(AppRun.nextStarted(login, 5000));
        Screens.type(Screens.page(register, 0), R.id.edt_email, "gala@example.org");
        Screens.type(Screens.page(register, 0), R.id.edt_name, "Гала");
        Screens.page(register, 0).findViewById(R.id.btn_next).performClick();
        // Page 0 is checked locally, so the pager still advances to page 1.
        assertEquals(1, Screens.currentPage(register));
        Screens.type(Screens.page(register, 1), R.id.edt_pwd, "secret");
        Screens.type(Screens.page(register, 1), R.id.edt_pwd1, "secret");
        Screens.page(register, 1).findViewById(R.id.btn_next).performClick();
        // The failed registration request sends the pager back to page 0.
        AppRun.idleUntil(() -> Screens.currentPage(register) == 0, 10000);
    }

    /**
     * At a start the stored e-mail and hash log in again; newer bookmarks on the server replace
     * the local ones, newer local ones go to the server.
     */
    @Test
    public void eachStartLogsInAgainAndReconcilesBookmarks() throws Exception {
        // The seeded bookmarks carry the current time, which makes them the newer set at the next
        // start.
        seed("ella@example.org", "secret",
                "[{\"caption\":\"Ин 3\",\"contentPosition\":\"joh 3 0\",\"navigationPosition\":\"joh 1 0 {}\"}]");
        // Writing the e-mail and hash into the preferences stands for an earlier login, without
        // going through the screens.
        new BCPrefs_(RuntimeEnvironment.getApplication()).edit().email().put("ella@example.org")
                .hash().put(Util.md5("secret")).apply();
        Activity first = AppRun.startUp();
        assertTrue(AccountInfoHolderImpl_.getInstance_(first).isLoggedIn());
        // The probe bookmark gives only the content position, with an empty navigation position
        // and caption.
        AppRun.idleUntil(() -> LocalBookmarkManager_.getInstance_(first).getBookmarks().contains(new Bookmark("joh 3 0", "", "")), 5000);

        // This bookmark is added locally after the sync, so it is newer; the next start must push
        // it, and the server's bookmarks field must then contain its caption.
        LocalBookmarkManager_.getInstance_(first).add(new Bookmark("ge 1 0", "ge 1 0 {}", "Быт 1"));
        AppRun.startUp();
        AppRun.idleUntil(() -> server("ella@example.org", "secret", "bookmarks").contains("Быт 1"), 10000);
    }

    private static Activity openLogin() throws Exception {
        // The drawer item is matched by its quick action id rather than by its caption.
        return AppRun.open(Screens.drawer(AppRun.startUp(),
                item -> item.getQuickActionID() == QuickActionID.QUICK_ACTION_ID_LOGIN));
    }

    private static void type(Activity login, String email, String password) {
        Screens.type(login.getWindow().getDecorView(), R.id.edt_email, email);
        Screens.type(login.getWindow().getDecorView(), R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static Activity logIn(Activity login, String email, String password) throws Exception {
        type(login, email, password);
        // The caller gets the screen that the login opened, which is the profile when the login
        // succeeds.
        return AppRun.open(AppRun.nextStarted(login, 10000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String error(View page, int wrapper) {
        // String.valueOf turns an absent error into "null", so comparisons fail plainly instead of
        // throwing.
        return String.valueOf(((TextInputLayout) page.findViewById(wrapper)).getError());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * An account that another client made on the stand-in, with its bookmarks saved now.
     */
    private static void seed(String email, String password, String bookmarks) throws Exception {
        // The body carries the md5 of the password as newPassword, and the bookmarks wrapped with
        // the current time in milliseconds.
        post("create/", String.format("{\"email\":\"%s\",\"name\":\"Тест\",\"newPassword\":\"%s\","
                + "\"bookmarks\":{\"time\":%d,\"bookmarks\":%s}}", email, Util.md5(password), System.currentTimeMillis(), bookmarks));
    }

    /**
     * The stand-in's copy of an account: the values of the keys asked for, space-separated.
     */
    private static String server(String email, String password, String... keys) {
        try {
            // An empty path logs in with the hashed password and returns the stored account as
            // JSON.
            JsonObject account = post("", String.format("{\"email\":\"%s\",\"password\":\"%s\"}", email, Util.md5(password)));
            StringBuilder values = new StringBuilder();
            for (String key : keys) {
                // Each value is written in JSON form: strings stay quoted, arrays keep their
                // brackets, and a missing key appends "null".
                values.append(values.length() == 0 ? "" : " ").append(account.get(key));
            }
            return values.toString();
        } catch (Exception e) {
            // Wrapping the failure lets callers, including idleUntil conditions, use this helper
            // without handling checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static JsonObject post(String path, String json) throws Exception {
        // "create/" makes an account and the empty path logs in, both under /accountservice/ on
        // AppRun's server.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppRun.server().getBaseUrl() + "/accountservice/" + path).openConnection();
        // Enabling output makes the request a POST. getInputStream throws on an error status,
        // which fails the calling test.
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
    }
}
