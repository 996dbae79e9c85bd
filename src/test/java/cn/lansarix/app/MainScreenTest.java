/*
 * Exercises the main screen under Robolectric, starting MainActivity through startMain and always
 * reading the page from the fragment that currently fills main_content. The first test moves
 * between tabs by swipe and by navigation-bar clicks, and checks the toolbar title. It then
 * presses Back until the activity finishes. The second test walks a table of drawer items, opening
 * each one and pressing Back to return to the monitor tab. It ends with the upgrade dialog's
 * button and with log-out, which starts LoginActivity and finishes the main screen.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Fragments.FragmentAbout;
import cn.lansarix.app.Fragments.FragmentIPSearch;
import cn.lansarix.app.Fragments.FragmentLanguage;
import cn.lansarix.app.Fragments.FragmentMonitor;
import cn.lansarix.app.Fragments.FragmentMySite;
import cn.lansarix.app.Fragments.FragmentPushCenter;
import cn.lansarix.app.Fragments.FragmentSaleCenter;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentSupportCenter;
import cn.lansarix.app.Fragments.FragmentTool;
import cn.lansarix.app.Fragments.FragmentUpgrade;
import cn.lansarix.app.Fragments.FragmentUserData;
import cn.lansarix.app.Fragments.FragmentWebHealthy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main screen (JOBS.md 8, 9): bottom tabs, swipe, Back to exit, and every drawer item. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /** Logs in as FragmentLogin does and starts MainActivity with the intent it sends. */
    static MainActivity startMain(String email, String password) {
        // setup() drives the activity through create, start, resume and visible, so its views and
        // first page exist before the method returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginIntent(email, password)).setup().get();
        waitFor(() -> true);
        return main;
    }

    /** The page that shows in the main area. */
    private static Fragment shownPage(MainActivity main) {
        // If several visible fragments sit in main_content, the loop keeps the last one in
        // getFragments order; with none it returns null.
        Fragment shown = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_content) shown = f;
        }
        return shown;
    }

    /**
     * Three events at y = 300 with x stepping through the midpoint, 20 ms apart; for 600 to 100
     * that is 600, 350, 100 within 40 ms, a 500 px leftward move.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        waitFor(() -> true);
    }

    @Test
    public void tabsSwipeAndBackToExit() {
        MainActivity main = startMain("user@mail.example", "password123");
        NavigationBar bar = main.findViewById(R.id.main_navigationbar);
        assertTrue(shownPage(main) instanceof FragmentMonitor);

        // A leftward fling on the monitor page should land on the SEO tab, whose class is matched
        // only by name prefix.
        fling(shownPage(main).getView(), 600, 100);
        assertTrue(shownPage(main).getClass().getSimpleName().startsWith("FragmentSeo"));
        bar.buttonTool.performClick();
        waitFor(() -> true);
        assertTrue(shownPage(main) instanceof FragmentTool);
        bar.buttonSetting.performClick();
        waitFor(() -> true);
        assertTrue(shownPage(main) instanceof FragmentSetting);
        // The title is read from a static field of MainActivity, so it reflects whichever page set
        // it last.
        assertEquals(main.getString(R.string.Me), MainActivity.toolbar_tittle.getText().toString());
        bar.buttonSeo.performClick();
        waitFor(() -> true);
        assertTrue(shownPage(main).getClass().getSimpleName().startsWith("FragmentSeo"));
        bar.buttonMonitor.performClick();
        waitFor(() -> true);
        assertTrue(shownPage(main) instanceof FragmentMonitor);

        // The first Back on a tab page does not finish the activity, as the drawer loop's comment
        // notes for the exit notice.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Up to two more presses are allowed, and the loop stops as soon as the activity is
        // finishing.
        for (int i = 0; i < 2 && !main.isFinishing(); i++) main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyDrawerItemOpensItsPage() {
        MainActivity main = startMain("user@mail.example", "password123");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each row pairs a drawer menu id with the fragment class its action must show.
        Object[][] items = {
                {R.id.Setting_UserInfo, FragmentUserData.class}, {R.id.Setting_MySite, FragmentMySite.class},
                {R.id.Setting_Language, FragmentLanguage.class}, {R.id.Setting_About, FragmentAbout.class},
                {R.id.Setting_Upgrade, FragmentUpgrade.class}, {R.id.Setting_Support_Center, FragmentSupportCenter.class},
                {R.id.Setting_IP_Search, FragmentIPSearch.class}, {R.id.Setting_One_Key, FragmentWebHealthy.class},
                {R.id.Setting_Sale_Center, FragmentSaleCenter.class}, {R.id.Setting_Push_Center, FragmentPushCenter.class}};
        for (Object[] item : items) {
            assertTrue(menu.findItem((Integer) item[0]).isVisible());
            // Runs the item's action as a tap would, with no flags.
            menu.performIdentifierAction((Integer) item[0], 0);
            // waitForCalls lets the page's request finish before Back leaves it.
            waitForCalls(); // a page's answer arrives before it is left
            assertTrue(item[1] + " shown", ((Class<?>) item[1]).isInstance(shownPage(main)));
            // The tab page under it takes the first Back (its exit notice), the second one goes back.
            for (int i = 0; i < 2 && !(shownPage(main) instanceof FragmentMonitor); i++) {
                main.onBackPressed();
                waitFor(() -> true);
            }
            assertTrue(item[1] + " back", shownPage(main) instanceof FragmentMonitor);
        }
        // The upgrade entry opens a dialog instead of a page; its gotoupgrade button must then
        // show FragmentUpgrade.
        menu.performIdentifierAction(R.id.Setting_Upgrade_Dialog, 0);
        waitFor(() -> true);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gotoupgrade));
        ShadowDialog.getLatestDialog().findViewById(R.id.gotoupgrade).performClick();
        waitFor(() -> true);
        assertTrue(shownPage(main) instanceof FragmentUpgrade);

        // Log-out must start LoginActivity and finish this activity.
        menu.performIdentifierAction(R.id.Setting_Logout, 0);
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
