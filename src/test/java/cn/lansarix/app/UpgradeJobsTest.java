package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.PayActivity;
import cn.lansarix.app.Fragments.VFragment;
import cn.lansarix.app.datas.UserData;
import com.google.gson.Gson;
import org.robolectric.shadows.ShadowToast;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysis;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisUp;
import cn.lansarix.app.Fragments.FragmentPurchase;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentUpgrade2;
import cn.lansarix.app.Fragments.FragmentUpgradeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Upgrade, purchase and site transfer jobs (JOBS.md 32, 34), run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest extends AppTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in on the login screen and starts MainActivity with the intent FragmentLogin hands on (site setup skipped). */
    private MainActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_account)).setText(email);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        login.findViewById(R.id.button_login_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity().putExtra("firstlogin", false);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
        return main;
    }

    /** The shown (added, not hidden) page of that class in the main area, after waiting for it. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : main.getFragmentManager().getFragments())
                if (f.getClass() == type && f.isAdded() && !f.isHidden() && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    private void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void clickRow(Fragment page, int listId, int position) {
        shadowOf((ListView) page.getView().findViewById(listId)).performItemClick(position);
        waitFor(() -> true);
    }

    private void meTab() {
        main.findViewById(R.id.nav_button_me).performClick();
        waitFor(() -> true);
    }

    private static final int[] UPGRADE_ROWS = {R.id.upgrade2_row0, R.id.upgrade2_row1, R.id.upgrade2_row2,
            R.id.upgrade2_row3, R.id.upgrade2_row4, R.id.upgrade2_row5};

    /** Chooses a plan on the purchase page, pays, and answers PayActivity; returns its toast. */
    private String pay(Fragment purchase, int row) {
        clickRow(purchase, R.id.purchase_list, row);
        click(purchase, R.id.purchase_pay);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        pay.findViewById(R.id.pay_confirm_button).performClick();
        assertTrue(pay.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private String storedLevel() {
        return new Gson().fromJson(SharedPreferencesHelper.getInstance().retrieveObject("User_Data"), UserData.class).app_level;
    }

    private String serverLevel() throws Exception {
        String token = new Gson().fromJson(SharedPreferencesHelper.getInstance().retrieveObject("User_Data"), UserData.class).token;
        return NetworkManager.getInstance().getServices().getUserData("PHPSESSID=" + token).execute().body().app_level;
    }

    @Test
    public void upgradeOverviewOpensFromMeRowLockedNodeAndDiagnosis() {
        logIn("new.user@mail.example", "welcome123");
        // A locked node of the Monitor tab (level 0): its cover stays once the site's own node has data.
        waitFor(() -> main.findViewById(R.id.Taiwan_c).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Singapore_C).getVisibility());
        main.findViewById(R.id.Singapore_C).performClick();
        page(FragmentUpgrade2.class);
        // The purchase row of the Me tab.
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        page(FragmentUpgrade2.class);
        main.onBackPressed();
        // The diagnosis page of the Me tab.
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 3);
        click(page(FragmentMonitorAnalysis.class), R.id.UPSite);
        click(page(FragmentMonitorAnalysisUp.class), R.id.SpeedTool);
        assertEquals(View.VISIBLE, page(FragmentUpgrade2.class).getView().findViewById(R.id.upgrade2_upgrade).getVisibility());
    }

    @Test
    public void benefitsLeadToPurchaseAndPayingStaysUnpaid() throws Exception {
        logIn("new.user@mail.example", "welcome123");
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        String[] titles = {"Upgrade_Five_Web", "Upgrade_Five_Node", "Upgrade_Change_URL", "Upgrade_Only_Benifit", "Upgrade_Service", "Upgrade_First_Test"};
        for (int i = 0; i < 6; i++) {
            click(page(FragmentUpgrade2.class), UPGRADE_ROWS[i]);
            View detail = page(FragmentUpgradeDetail.class).getView();
            assertEquals(main.getString(VFragment.getResourceId(titles[i], R.string.class)),
                    ((TextView) detail.findViewById(R.id.upgradedetail_title)).getText().toString());
            if (i < 5) main.onBackPressed();
        }
        assertEquals(main.getString(R.string.Upgrade_Pay_Upgrade), ((TextView) page(FragmentUpgradeDetail.class).getView().findViewById(R.id.upgradedetail_upgrade)).getText().toString());
        click(page(FragmentUpgradeDetail.class), R.id.upgradedetail_upgrade);
        FragmentPurchase purchase = page(FragmentPurchase.class);
        assertEquals(main.getString(R.string.AdvancedUserNotification_Alert_Body), ((TextView) purchase.getView().findViewById(R.id.purchase_stu)).getText().toString());
        assertEquals(main.getString(R.string.pay_not_completed), pay(purchase, 0));
        assertEquals(main.getString(R.string.purchase_price1), ((TextView) purchase.getView().findViewById(R.id.purchase_price)).getText().toString());
        assertEquals(main.getString(R.string.pay_not_completed), pay(purchase, 1));
        assertEquals("0", storedLevel());
        assertEquals("0", serverLevel());
    }

}
