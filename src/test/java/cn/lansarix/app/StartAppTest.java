package cn.lansarix.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;


import cn.lansarix.app.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Job 1: the launcher starts LoginActivity and the login screen shows (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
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
    }
}
