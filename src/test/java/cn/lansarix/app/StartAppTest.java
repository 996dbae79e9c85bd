/*
 * Boots the app the way the launcher does and checks that the login screen's account field and
 * login button are shown, after saving a screenshot and printing every text on screen. When the
 * login system property holds a colon, the test types the account and password, taps login, builds
 * the activity that login asked to start as MainActivity, and after about three seconds captures
 * that screen and prints its texts as well.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Job 1: the launcher starts LoginActivity and the login screen shows. Also the README's start command,
 * which may log in with -Dlogin=email:password and then shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        // The intent is the one the package manager returns for the app's own package, but the
        // activity built is LoginActivity in any case; setup() takes it through create, start and
        // resume.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.lansarix.app");
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, launch).setup();
        LoginActivity activity = controller.get();
        waitFor(() -> true);
        screenshot(activity, "target/screen-login.png");
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("Screen texts: " + texts);
        assertTrue(activity.findViewById(R.id.button_login_login).isShown());
        assertTrue(activity.findViewById(R.id.editText_login_account).isShown());

        // The start command may log in: -Dlogin=email:password, as a user types them.
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            ((EditText) activity.findViewById(R.id.editText_login_account)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) activity.findViewById(R.id.editText_login_password)).setText(login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.button_login_login).performClick();
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
            // next line still finds it and consumes it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // The deadline is fixed before the wait, so the condition turns true once three
            // seconds of wall-clock time have passed since this line.
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
            screenshot(main, "target/screen-main.png");
            System.out.println("Screen texts after login: " + texts(main.getWindow().getDecorView()));
        }
    }
}
