package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.PayActivity;
import cn.lansarix.app.Fragments.VFragment;
import cn.lansarix.app.datas.UserData;
import com.google.gson.Gson;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysis;
import cn.lansarix.app.Fragments.FragmentOneKey;
import cn.lansarix.app.Fragments.FragmentWebHealthy;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisUp;
import cn.lansarix.app.Fragments.FragmentPurchase;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentUpgrade2;
import cn.lansarix.app.Fragments.FragmentUpgrade;
import cn.lansarix.app.Fragments.FragmentUpgradeDetail;
import cn.lansarix.billing.BillingStandIn;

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

    @Test
    public void drawerAndUpgradeDialogOpenPurchaseAndOnlyBillingDecidesPaid() throws Exception {
        logIn("new.user@mail.example", "welcome123");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.Setting_Upgrade_Dialog, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.gotoupgrade).performClick();
        assertEquals(main.getString(R.string.PurchaseVC), page(FragmentUpgrade.class).getView() == null ? "" : MainActivity.toolbar_tittle.getText().toString());
        drawer.getMenu().performIdentifierAction(R.id.Setting_Upgrade, 0);
        waitFor(() -> main.getFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentUpgrade).count() == 2);
        List<String> asked = new ArrayList<>();
        BillingStandIn.Answer unpaid = BillingStandIn.answer;
        BillingStandIn.answer = months -> asked.add(months); // the store says paid
        try {
            assertEquals(main.getString(R.string.pay_completed), pay(page(FragmentUpgrade.class), 1));
        } finally {
            BillingStandIn.answer = unpaid;
        }
        assertEquals(List.of("12"), asked);
        assertEquals("0", storedLevel());
        assertEquals("0", serverLevel());
    }

    @Test
    public void demoAccountCannotBuy() {
        logIn("test.user@mail.example", "TEST_PASSWORD");
        waitFor(() -> main.findViewById(R.id.Taiwan_c).getVisibility() == View.INVISIBLE);
        main.findViewById(R.id.Singapore_C).performClick();
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        assertEquals(View.INVISIBLE, page(FragmentUpgrade2.class).getView().findViewById(R.id.upgrade2_upgrade).getVisibility());
        click(page(FragmentUpgrade2.class), R.id.upgrade2_row1);
        assertEquals(View.INVISIBLE, page(FragmentUpgradeDetail.class).getView().findViewById(R.id.upgradedetail_upgrade).getVisibility());
    }
    // ---- site treatment and transfer (34) ----

    /** Waits like waitFor, letting the clock run so that layout passes (spinner selections) happen. */
    private static void waitFrames(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** The address the app hands to the browser next. */
    private String browserUrl() {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** What the browser shows at that address (through the stand-in). */
    private static String open(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private FragmentOneKey openTransfer() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_One_Key, 0);
        FragmentWebHealthy healthy = page(FragmentWebHealthy.class);
        click(healthy, R.id.buttonsick1);
        assertEquals(main.getString(R.string.SiteTreatment_FirstSection_Button), browserUrl());
        click(healthy, R.id.buttonsick2);
        assertEquals(main.getString(R.string.SiteTreatment_SecondSection_Button), browserUrl());
        click(healthy, R.id.buttonsick3);
        FragmentOneKey transfer = page(FragmentOneKey.class);
        waitFor(() -> text(transfer, R.id.lesstext).contains("CNY"));
        return transfer;
    }

    private void fillForm(FragmentOneKey transfer, int area, String os) {
        assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.userinfomation).getVisibility());
        type(transfer, R.id.One_old_IP, "203.0.113.7");
        type(transfer, R.id.One_old_servertype, "cPanel");
        type(transfer, R.id.One_old_os, "CentOS 6");
        type(transfer, R.id.One_old_account, "shop");
        type(transfer, R.id.One_old_password, "secret1");
        Spinner areas = transfer.getView().findViewById(R.id.One_new_area);
        Spinner confs = transfer.getView().findViewById(R.id.One_new_equment);
        waitFrames(() -> areas.getCount() == 3 && confs.getCount() > 0);
        areas.setSelection(area);
        waitFrames(() -> os.equals(((Spinner) transfer.getView().findViewById(R.id.One_new_os)).getSelectedItem()));
        click(transfer, R.id.button_one_key_confirm);
        assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.choosepay).getVisibility());
    }

    @Test
    public void siteTreatmentLeadsToTransferPaidWithAlipayStayingUnpaid() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentOneKey transfer = openTransfer();
        assertTrue(text(transfer, R.id.lesstext).contains("399CNY / year"));
        assertTrue(text(transfer, R.id.lesstext).contains("33.25"));
        assertTrue(text(transfer, R.id.moretext).contains("699CNY / year"));
        click(transfer, R.id.item1);
        assertTrue(text(transfer, R.id.userselectprice).contains("1 site, up to 1 GB"));
        fillForm(transfer, 1, "Ubuntu 16.04");
        click(transfer, R.id.alipaybtn);
        String url = browserUrl();
        assertTrue(url, url.startsWith("http://app.vendor.example/App/Alipay/gateway?out_trade_no="));
        String page = open(url);
        assertTrue(page, page.contains("399 CNY") && page.contains("<b id=\"state\">unpaid</b>"));
        assertTrue(page, page.contains("Singapore / Cloud server / Ubuntu 16.04 / 1 CPU / 1 GB"));
        controller.pause().resume(); // back from the browser
        assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.payresultlayout).getVisibility());
        assertTrue(text(transfer, R.id.emailtext).contains("user@mail.example"));
    }
}
