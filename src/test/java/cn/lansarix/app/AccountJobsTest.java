/*
 * Drives LoginActivity and MainActivity under Robolectric against the test server that AppTestBase
 * starts, checking the account jobs end to end. Each test taps views, then uses waitFor to run the
 * main looper until a toast, an alert, a fragment or a started activity appears. Started intents
 * are taken from the activity's shadow and fed into new MainActivity instances, and the stored
 * preferences are checked through SharedPreferencesHelper. Tests that switch servers restore the
 * default port in a finally block, so later tests are unaffected.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Fragments.FragmentModifySite;
import cn.lansarix.app.Fragments.FragmentMonitor;
import cn.lansarix.app.Fragments.FragmentRegiser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and account jobs (JOBS.md 1-7), each run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    /**
     * Always the newest login screen; start() replaces it, so type and the other helpers act on
     * the screen built last.
     */
    private LoginActivity login;

    private LoginActivity start() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the login screen, types the account and taps "Log in"; answers the activity started. */
    private Intent logIn(String email, String password) {
        // Each call builds a new login screen, so earlier state on the old one does not carry
        // over.
        start();
        type(login, R.id.editText_login_account, email);
        type(login, R.id.editText_login_password, password);
        login.findViewById(R.id.button_login_login).performClick();
        return next(login);
    }

    /**
     * peek waits without consuming; getNextStartedActivity then removes the intent, so a later
     * call returns the next one started.
     */
    private static Intent next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static MainActivity main(Intent intent) {
        // Building with the received intent passes its extras, such as firstlogin, to
        // MainActivity, and the wait ensures the first tab's fragment is attached.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
        return main;
    }

    private static String toastAfter(Runnable action) {
        // Resetting first stops a toast from an earlier step from satisfying the wait, so the text
        // returned belongs to this action.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest alert showing (the progress dialog is not one). */
    private static Dialog alert() {
        // Keeps the last showing match, so with several alerts open the newest wins; returns null
        // when none is showing.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && (d instanceof android.app.AlertDialog || d instanceof android.support.v7.app.AlertDialog)) found = d;
        return found;
    }

    private static Dialog dialog() {
        waitFor(() -> alert() != null);
        return alert();
    }

    private static String message(Dialog d) {
        // Null when the dialog has no standard message view, for example one with a custom layout.
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static void ok(Dialog d) {
        // Handles both AlertDialog classes the app may use; waitFor(() -> true) only idles the
        // main looper so work posted by the click runs.
        if (d instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Reads the same preferences file the app writes, so after logout the account keys read as
     * null.
     */
    private static String stored(Activity a, String key) {
        return SharedPreferencesHelper.getInstance(a).retrieveString(key);
    }

    /** Logging out leads to the login screen with the stored account gone. */
    private static void assertLoggedOut(MainActivity main) {
        // The login screen must be started and MainActivity finishing; all three stored account
        // keys must be cleared.
        Intent next = next(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(stored(main, "User_Data"));
        assertNull(stored(main, "User_account"));
        assertNull(stored(main, "User_Cipher"));
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * nanoTime makes each registration in a run use a new address, so none is refused as already
     * taken.
     */
    private static String uniqueEmail() {
        return "reg" + System.nanoTime() + "@mail.example";
    }

    @Test
    public void loginOpensMonitorTabAndStoresUser() {
        // The extra defaults to true here, so assertFalse proves MainActivity was started with
        // firstlogin explicitly false.
        Intent next = logIn("user@mail.example", "password123");
        assertTrue(login.isFinishing());
        assertFalse(next.getBooleanExtra("firstlogin", true));
        assertTrue(stored(login, "User_Data").contains("\"email\":\"user@mail.example\""));
        assertNull(stored(login, "User_code")); // the password is kept only encrypted
        MainActivity main = main(next);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof FragmentMonitor);
        assertNull(alert());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        // Both failures happen on one screen: a known account with a bad password gives
        // error_2102, and an unknown account gives error_2101.
        start();
        type(login, R.id.editText_login_account, "user@mail.example");
        type(login, R.id.editText_login_password, "wrong-password");
        assertEquals(login.getString(R.string.error_2102),
                toastAfter(() -> login.findViewById(R.id.button_login_login).performClick()));
        type(login, R.id.editText_login_account, "nobody@mail.example");
        assertEquals(login.getString(R.string.error_2101),
                toastAfter(() -> login.findViewById(R.id.button_login_login).performClick()));
        // A failed login starts nothing and stores no user.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(stored(login, "User_Data"));
    }

    @Test
    public void newerServerVersionShowsUpdateDialogAndBlocksLogin() {
        // A second server answering a newer version makes the screen show the update alert at
        // start; finally points the app back at the default server.
        useServer(startServer("9.0.0"));
        try {
            start();
            Dialog update = dialog();
            assertEquals(login.getString(R.string.SERP_NEWverpush_Title), message(update));
            update.dismiss();
            type(login, R.id.editText_login_account, "user@mail.example");
            type(login, R.id.editText_login_password, "password123");
            login.findViewById(R.id.button_login_login).performClick();
            // Waiting for every call lets any login request finish; the loop then drains all
            // started intents and requires that none opens MainActivity.
            waitForCalls();
            for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
                assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
            assertNull(stored(login, "User_Data"));
        } finally {
            useServer(PORT);
        }
    }

    /** Register a new account with its site, then log in: its first login opens setup of that site. */
    @Test
    public void registerThenFirstLoginOpensSiteSetup() {
        String email = uniqueEmail();
        start();
        // Idling once commits the fragment transaction that opens the register form.
        login.findViewById(R.id.button_login_reg).performClick();
        waitFor(() -> true);
        assertTrue(login.getFragmentManager().findFragmentByTag("Register") instanceof FragmentRegiser);
        type(login, R.id.edittext_register_name, "Cai Wen");
        type(login, R.id.edittext_register_email, email);
        type(login, R.id.edittext_register_password, "secret99");
        // Given with a scheme and trailing slash; the final assert expects only the host in the
        // site field.
        type(login, R.id.edittext_register_position, "http://www.tea-guide.example/");
        assertEquals(login.getString(R.string.Register_Success),
                toastAfter(() -> login.findViewById(R.id.button_register_done).performClick()));
        // The form leaves through onBackPressed, which Robolectric's activity shadow turns into
        // finish(): log in from a new login screen.
        start();
        type(login, R.id.editText_login_account, email);
        type(login, R.id.editText_login_password, "secret99");
        login.findViewById(R.id.button_login_login).performClick();
        Intent next = next(login);
        // The default is false here, so true means the app flagged this as the account's first
        // login.
        assertTrue(next.getBooleanExtra("firstlogin", false));
        MainActivity main = main(next);
        Dialog setup = dialog();
        assertEquals(main.getString(R.string.Site_NodeSetting), message(setup));
        // Confirming the setup alert replaces the first tab with FragmentModifySite, prefilled
        // from the registered site.
        ok(setup);
        FragmentModifySite modify = (FragmentModifySite) main.getFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("www.tea-guide.example", ((EditText) modify.getView().findViewById(R.id.editText_modifysite)).getText().toString());
    }

    /**
     * Leaves the form filled but unsent, with the site given without a scheme.
     */
    private void fillRegister(String email) {
        login.findViewById(R.id.button_login_reg).performClick();
        waitFor(() -> true);
        type(login, R.id.edittext_register_name, "Cai Wen");
        type(login, R.id.edittext_register_email, email);
        type(login, R.id.edittext_register_password, "secret99");
        type(login, R.id.edittext_register_position, "www.tea-guide.example");
    }

    /** The form left before the server answers: the answer still shows, and the login screen stays. */
    @Test
    public void registerAnsweredAfterTheFormIsLeft() {
        start();
        fillRegister(uniqueEmail());
        // Popping the form right after sending means the answer arrives with the form gone; the
        // toast must still show.
        assertEquals(login.getString(R.string.Register_Success), toastAfter(() -> {
            login.findViewById(R.id.button_register_done).performClick();
            login.getFragmentManager().popBackStackImmediate();
        }));
        assertFalse(login.isFinishing());
    }

    /** A first login whose session the server no longer knows: its site request is refused, and the monitor tab stays. */
    @Test
    public void firstLoginWithARefusedSiteRequestStaysOnTheMonitorTab() {
        // The login happens on the default server; MainActivity then runs against a newly started
        // server process that did not handle that login.
        Intent first = loginIntent("user@mail.example", "password123").putExtra("firstlogin", true);
        try {
            useServer(startServer(null));
            MainActivity main = main(first);
            // Lets the refused site request answer before checking that the monitor tab was not
            // replaced.
            waitForCalls();
            assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof FragmentMonitor);
        } finally {
            useServer(PORT);
        }
    }

    /** A gateway's HTML error page, not the server's JSON, as the answer to login and sign-up. */
    @Test
    public void gatewayErrorPagesShowTheUnknownError() {
        try {
            start();
            // Only requests whose path ends with doLogin or doSignup get the 502 HTML page; the
            // finally block's useServer drops the altered client.
            gatewayError("doLogin", "doSignup");
            type(login, R.id.editText_login_account, "user@mail.example");
            type(login, R.id.editText_login_password, "password123");
            String unknown = login.getString(R.string.unknow_error);
            assertEquals(unknown, toastAfter(() -> login.findViewById(R.id.button_login_login).performClick()));
            fillRegister(uniqueEmail());
            assertEquals(unknown, toastAfter(() -> login.findViewById(R.id.button_register_done).performClick()));
            // A failed sign-up keeps the register form open.
            assertNotNull(login.getFragmentManager().findFragmentByTag("Register"));
        } finally {
            useServer(PORT);
        }
    }

    @Test
    public void registerRefusesEmptyFieldsAndTakenEmail() {
        start();
        // Opens the form through the text link rather than the button used elsewhere.
        login.findViewById(R.id.tv_login_reg).performClick();
        waitFor(() -> true);
        Runnable done = () -> login.findViewById(R.id.button_register_done).performClick();
        // Filling one field per step shows the check order: name, email, password, site, then the
        // server refusing an existing email with error_2202.
        assertEquals(login.getString(R.string.error_emptyname), toastAfter(done));
        type(login, R.id.edittext_register_name, "Cai Wen");
        assertEquals(login.getString(R.string.error_emptyemail), toastAfter(done));
        type(login, R.id.edittext_register_email, "user@mail.example");
        assertEquals(login.getString(R.string.error_emptypassword), toastAfter(done));
        type(login, R.id.edittext_register_password, "secret99");
        assertEquals(login.getString(R.string.error_emptyurl), toastAfter(done));
        type(login, R.id.edittext_register_position, "www.tea-guide.example");
        assertEquals(login.getString(R.string.error_2202), toastAfter(done));
        assertNotNull(login.getFragmentManager().findFragmentByTag("Register"));
    }

    @Test
    public void forgotPasswordSendsTheEmailFromTheDialog() {
        start();
        for (String[] c : new String[][]{{"nobody@mail.example", login.getString(R.string.error_2302)},
                {"user@mail.example", login.getString(R.string.ForgotPassword_Send_Success)}}) {
            // Resetting ensures dialog() finds this pass's alert, not one from the pass before.
            ShadowDialog.reset();
            login.findViewById(R.id.textView_login_forgetpw).performClick();
            Dialog ask = dialog();
            assertEquals(login.getString(R.string.ForgotPassword_Email),
                    ((TextView) ask.findViewById(R.id.textView_dialog_title)).getText().toString());
            ((EditText) ask.findViewById(R.id.editText_dialog_input)).setText(c[0]);
            assertEquals(c[1], toastAfter(() -> ok(ask)));
        }
    }

    @Test
    public void nextStartLogsInByItself() {
        // The first login stores the account, so a new login screen logs in by itself.
        logIn("user@mail.example", "password123");
        ShadowToast.reset();
        LoginActivity again = start();
        // Read without waiting: the automatic login shows its toast during setup.
        assertEquals(again.getString(R.string.autologintips), ShadowToast.getTextOfLatestToast());
        Intent next = next(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void demoAccountLocksDrawerItemsAndConfirmsLogout() {
        start();
        login.findViewById(R.id.button__login_test).performClick();
        MainActivity main = main(next(login));
        // The demo account sets a static flag in MainActivity that locks the account-related
        // drawer items.
        assertTrue(MainActivity.testaccount);
        Menu menu = drawer(main);
        assertFalse(menu.findItem(R.id.Setting_UserInfo).isEnabled());
        assertFalse(menu.findItem(R.id.Setting_MySite).isEnabled());
        assertFalse(menu.findItem(R.id.Setting_Upgrade).isEnabled());
        assertTrue(menu.findItem(R.id.Setting_Language).isEnabled());
        assertEquals(main.getString(R.string.Setting_Finish_Experience), menu.findItem(R.id.Setting_Logout).getTitle().toString());

        ShadowToast.reset();
        // After a demo session a new login screen neither shows the automatic-login toast nor
        // starts anything.
        start();
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        menu.performIdentifierAction(R.id.Setting_Logout, 0);
        Dialog confirm = dialog();
        // The demo logout asks first; nothing starts until the alert is confirmed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        ok(confirm);
        assertLoggedOut(main);
    }

    @Test
    public void logoutFromDrawerReturnsToLoginScreen() {
        MainActivity main = main(logIn("user@mail.example", "password123"));
        assertFalse(MainActivity.testaccount);
        // For a normal account the drawer's logout leaves at once, with no confirmation.
        drawer(main).performIdentifierAction(R.id.Setting_Logout, 0);
        assertLoggedOut(main);
    }

    /** The profile page, opened from the Me tab's header or from the drawer, logs out after a confirmation. */
    @Test
    public void logoutFromProfilePageReturnsToLoginScreen() {
        // Runs the same logout from both entry points to the profile page, each with a fresh
        // login.
        for (boolean fromDrawer : new boolean[]{false, true}) {
            MainActivity main = main(logIn("user@mail.example", "password123"));
            if (fromDrawer) {
                drawer(main).performIdentifierAction(R.id.Setting_UserInfo, 0);
            } else {
                main.findViewById(R.id.nav_button_me).performClick();
                waitFor(() -> main.findViewById(R.id.setting_head) != null);
                main.findViewById(R.id.setting_head).performClick();
            }
            waitFor(() -> main.findViewById(R.id.userdata_logout) != null);
            main.findViewById(R.id.userdata_logout).performClick();
            ok(dialog());
            assertLoggedOut(main);
            // Clears the record of shown dialogs before the second pass.
            ShadowDialog.reset();
        }
    }
}
