package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Fragments.FragmentMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and account jobs (JOBS.md 1-7), each run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    private LoginActivity login;

    private Intent logIn(String email, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_account)).setText(email);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        login.findViewById(R.id.button_login_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void loginOpensMonitorTabAndStoresUser() {
        Intent next = logIn("user@mail.example", "password123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(SharedPreferencesHelper.getInstance(login).retrieveObject("User_Data"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof FragmentMonitor);
    }

    @Test
    public void wrongPasswordShowsServerError() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_account)).setText("user@mail.example");
        ((EditText) login.findViewById(R.id.editText_login_password)).setText("wrong-password");
        login.findViewById(R.id.button_login_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.error_2102), ShadowToast.getTextOfLatestToast());
    }
}
