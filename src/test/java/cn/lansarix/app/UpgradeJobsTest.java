/*
 * Drives the app through Robolectric to check the upgrade, purchase and site-transfer flows: each
 * test logs in, builds MainActivity, then clicks through the pages held by its fragment manager.
 * It asserts on texts, visibility, toasts, dialogs and the intents handed to PayActivity or to a
 * browser. The helpers share the controller and main fields that logIn sets, so every test calls
 * logIn first. Results are also checked by reading the pages behind the browser addresses and, in
 * two tests, by asking the server for the user's level. Tests that swap the billing answer or the
 * server put them back in finally blocks.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.PayActivity;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysis;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisChoose;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisUp;
import cn.lansarix.app.Fragments.FragmentOneKey;
import cn.lansarix.app.Fragments.FragmentOneKeyN;
import cn.lansarix.app.Fragments.FragmentPurchase;
import cn.lansarix.app.Fragments.FragmentQuestion;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentUpgrade2;
import cn.lansarix.app.Fragments.FragmentUpgrade;
import cn.lansarix.app.Fragments.FragmentUpgradeDetail;
import cn.lansarix.app.Fragments.FragmentWebHealthy;
import cn.lansarix.app.Fragments.VFragment;
import cn.lansarix.app.datas.UserData;
import cn.lansarix.billing.BillingStandIn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Upgrade, purchase and site transfer jobs (JOBS.md 32, 34), run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest extends AppTestBase {

    /**
     * Set by logIn; the transfer tests pause and resume it to act as a return from the browser.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity under test; every view or fragment lookup in the helpers reads this field, so
     * it is null until logIn runs.
     */
    private MainActivity main;

    /** Logs in on the login screen and starts MainActivity with the intent FragmentLogin hands on (site setup skipped). */
    private MainActivity logIn(String email, String password) {
        // putExtra replaces any firstlogin value that loginIntent may already have put in the
        // intent.
        Intent next = loginIntent(email, password).putExtra("firstlogin", false);
        // setup() runs create, start, resume and visible, so the layout exists before the first
        // click.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        // Returns only once a fragment sits in the main content container, so callers can look for
        // pages right away.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
        return main;
    }

    /** The shown (added, not hidden) page of that class in the main area, after waiting for it. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) {
        // A one-element array lets the lambda store what it finds, because a local captured by a
        // lambda must be effectively final.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // The loop keeps the last match, so if two shown fragments share the class, the later
            // one in getFragments() is returned; a null view rules out pages whose views were
            // destroyed.
            for (Fragment f : main.getFragmentManager().getFragments())
                if (f.getClass() == type && f.isAdded() && !f.isHidden() && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        // The cast holds because getClass() was compared to type exactly; subclasses of type never
        // match.
        return (T) found[0];
    }

    private void click(Fragment page, int id) {
        // performClick calls the click handling directly without touch events; the wizard test
        // dispatches real touch events instead.
        page.getView().findViewById(id).performClick();
        // The condition is true from the start, so waitFor ends at its first check before the
        // caller asserts.
        waitFor(() -> true);
    }

    private void clickRow(Fragment page, int listId, int position) {
        // The shadow's performItemClick invokes the list's item click handling for that adapter
        // position, as a tap on the row would.
        shadowOf((ListView) page.getView().findViewById(listId)).performItemClick(position);
        waitFor(() -> true);
    }

    private void meTab() {
        // The Me button shows FragmentSetting, whose row 0 leads to FragmentUpgrade2 and row 3 to
        // FragmentMonitorAnalysis in these tests.
        main.findViewById(R.id.nav_button_me).performClick();
        waitFor(() -> true);
    }

    /**
     * Row views of FragmentUpgrade2, in the same order as the titles array of the benefits test:
     * row i opens the detail page titled titles[i].
     */
    private static final int[] UPGRADE_ROWS = {R.id.upgrade2_row0, R.id.upgrade2_row1, R.id.upgrade2_row2,
            R.id.upgrade2_row3, R.id.upgrade2_row4, R.id.upgrade2_row5};

    /** Chooses a plan on the purchase page, pays, and answers PayActivity; returns its toast. */
    private String pay(Fragment purchase, int row) {
        // The chosen row sets the plan that is paid; in the drawer test, row 1 makes the billing
        // answer receive "12".
        clickRow(purchase, R.id.purchase_list, row);
        click(purchase, R.id.purchase_pay);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later browserUrl
        // only sees intents started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so PayActivity is built
        // here from the recorded intent.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        pay.findViewById(R.id.pay_confirm_button).performClick();
        // Confirming has to finish PayActivity; the payment result is read from the latest toast.
        assertTrue(pay.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private String storedLevel() {
        // The local app_level, compared with serverLevel to show that both sides agree.
        return stored().app_level;
    }

    private String serverLevel() throws Exception {
        String token = stored().token;
        // Sends the stored token as the PHPSESSID cookie and blocks on execute() for the reply,
        // then reads app_level from its body.
        return NetworkManager.getInstance().getServices().getUserData("PHPSESSID=" + token).execute().body().app_level;
    }

    @Test
    public void upgradeOverviewOpensFromMeRowLockedNodeAndDiagnosis() {
        // A level 0 account reaches the upgrade overview in three ways: a locked Monitor node, the
        // first Me row, and the speed tool of the diagnosis pages.
        logIn("new.user@mail.example", "welcome123");
        // A locked node of the Monitor tab (level 0): its cover stays once the site's own node has data.
        waitFor(() -> main.findViewById(R.id.Taiwan_c).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Singapore_C).getVisibility());
        // page() waits for FragmentUpgrade2 to be shown, so this click must have opened it.
        main.findViewById(R.id.Singapore_C).performClick();
        page(FragmentUpgrade2.class);
        // The purchase row of the Me tab.
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        page(FragmentUpgrade2.class);
        // Back returns to FragmentSetting, which page() finds again for the next row click.
        main.onBackPressed();
        // The diagnosis page of the Me tab.
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 3);
        click(page(FragmentMonitorAnalysis.class), R.id.UPSite);
        click(page(FragmentMonitorAnalysisUp.class), R.id.SpeedTool);
        // On this route the overview's upgrade button is visible for a level 0 user; for the demo
        // account it stays invisible.
        assertEquals(View.VISIBLE, page(FragmentUpgrade2.class).getView().findViewById(R.id.upgrade2_upgrade).getVisibility());
    }

    @Test
    public void benefitsLeadToPurchaseAndPayingStaysUnpaid() throws Exception {
        logIn("new.user@mail.example", "welcome123");
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        // String resource names, resolved against R.string by VFragment.getResourceId, that the
        // detail page must show as its title for each row.
        String[] titles = {"Upgrade_Five_Web", "Upgrade_Five_Node", "Upgrade_Change_URL", "Upgrade_Only_Benifit", "Upgrade_Service", "Upgrade_First_Test"};
        for (int i = 0; i < 6; i++) {
            click(page(FragmentUpgrade2.class), UPGRADE_ROWS[i]);
            assertEquals(main.getString(VFragment.getResourceId(titles[i], R.string.class)), text(page(FragmentUpgradeDetail.class), R.id.upgradedetail_title));
            // Back after every detail page except the sixth, so the loop ends on the last one,
            // whose upgrade button is checked next.
            if (i < 5) main.onBackPressed();
        }
        assertEquals(main.getString(R.string.Upgrade_Pay_Upgrade), text(page(FragmentUpgradeDetail.class), R.id.upgradedetail_upgrade));
        click(page(FragmentUpgradeDetail.class), R.id.upgradedetail_upgrade);
        FragmentPurchase purchase = page(FragmentPurchase.class);
        // A level 0 user sees the notification body alone; for the advanced member test an expiry
        // date is appended.
        assertEquals(main.getString(R.string.AdvancedUserNotification_Alert_Body), text(purchase, R.id.purchase_stu));
        // With the billing answer left as it is, both payments end with the not-completed toast.
        assertEquals(main.getString(R.string.pay_not_completed), pay(purchase, 0));
        assertEquals(main.getString(R.string.purchase_price1), text(purchase, R.id.purchase_price));
        assertEquals(main.getString(R.string.pay_not_completed), pay(purchase, 1));
        // Neither payment raises the level, on the device or on the server.
        assertEquals("0", storedLevel());
        assertEquals("0", serverLevel());
    }

    @Test
    public void drawerAndUpgradeDialogOpenPurchaseAndOnlyBillingDecidesPaid() throws Exception {
        logIn("new.user@mail.example", "welcome123");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item as if it were tapped, here the one that
        // shows the upgrade dialog.
        drawer.getMenu().performIdentifierAction(R.id.Setting_Upgrade_Dialog, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.gotoupgrade).performClick();
        page(FragmentUpgrade.class);
        assertEquals(main.getString(R.string.PurchaseVC), MainActivity.toolbar_tittle.getText().toString());
        drawer.getMenu().performIdentifierAction(R.id.Setting_Upgrade, 0);
        // The second drawer action adds another FragmentUpgrade instead of reusing the first, so
        // two are counted; page() then returns the later one.
        waitFor(() -> main.getFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentUpgrade).count() == 2);
        List<String> asked = new ArrayList<>();
        // The answer is a static field shared by all tests in the process, so it is saved here and
        // put back in finally.
        BillingStandIn.Answer unpaid = BillingStandIn.answer;
        // The replacement records the months argument of each call and returns the result of add,
        // which is true; the test expects a single call with "12" for row 1.
        BillingStandIn.answer = months -> asked.add(months); // the store says paid
        try {
            assertEquals(main.getString(R.string.pay_completed), pay(page(FragmentUpgrade.class), 1));
        } finally {
            BillingStandIn.answer = unpaid;
        }
        assertEquals(List.of("12"), asked);
        // Even after the completed toast, the level stays 0 on both sides.
        assertEquals("0", storedLevel());
        assertEquals("0", serverLevel());
    }

    @Test
    public void advancedMemberRenewsAndSeesExpiry() {
        // This account is an advanced member, so the detail page offers to pay the next period
        // instead of upgrading.
        logIn("user@mail.example", "password123");
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        click(page(FragmentUpgrade2.class), R.id.upgrade2_row0);
        assertEquals(main.getString(R.string.Upgrade_Pay_Next), text(page(FragmentUpgradeDetail.class), R.id.upgradedetail_upgrade));
        click(page(FragmentUpgradeDetail.class), R.id.upgradedetail_upgrade);
        // The expiry date is appended to the notification body after one space.
        assertEquals(main.getString(R.string.AdvancedUserNotification_Alert_Body) + " 2030-12-31", text(page(FragmentPurchase.class), R.id.purchase_stu));
    }

    @Test
    public void demoAccountCannotBuy() {
        logIn("test.user@mail.example", "TEST_PASSWORD");
        waitFor(() -> main.findViewById(R.id.Taiwan_c).getVisibility() == View.INVISIBLE);
        main.findViewById(R.id.Singapore_C).performClick(); // a locked node
        waitFor(() -> true);
        // No FragmentUpgrade2 was added under its class-name tag, so the locked node does nothing
        // for the demo account.
        assertNull(main.getFragmentManager().findFragmentByTag(FragmentUpgrade2.class.getName()));
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 0);
        assertEquals(View.INVISIBLE, page(FragmentUpgrade2.class).getView().findViewById(R.id.upgrade2_upgrade).getVisibility());
        click(page(FragmentUpgrade2.class), R.id.upgrade2_row1);
        assertEquals(View.INVISIBLE, page(FragmentUpgradeDetail.class).getView().findViewById(R.id.upgradedetail_upgrade).getVisibility());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer's upgrade item stays in the menu but is disabled.
        assertFalse(drawer.findItem(R.id.Setting_Upgrade).isEnabled());
        drawer.performIdentifierAction(R.id.Setting_One_Key, 0);
        click(page(FragmentWebHealthy.class), R.id.buttonsick3);
        // texts() gathers the dialog's strings; the demo account gets the experience alert instead
        // of the transfer page, as the next line confirms.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.Experience_Alert)));
        assertTrue(main.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FragmentOneKey));
    }

    // ---- site treatment and transfer (34) ----

    /** Waits like waitFor, letting the clock run so that layout passes (spinner selections) happen. */
    private static void waitFrames(BooleanSupplier condition) {
        // Each check first moves the paused main looper on by 20 ms, so delayed work such as
        // spinner selection callbacks gets to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private String text(Fragment page, int id) {
        // Fails with ClassCastException if the view with that id is not a TextView.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** The address the app hands to the browser next. */
    private String browserUrl() {
        // peek leaves the intent queued so that the next line can take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only a view intent counts as opening the browser; its data string is the address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** What the browser shows at that address (through the stand-in). */
    private static String open(String url) throws Exception {
        // Reads the whole reply as UTF-8 text; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the browser shows after posting that form to that address (through the stand-in). */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, getOutputStream turns the default GET into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body has to be written before getInputStream, which completes the request and
        // returns the reply.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private FragmentOneKey openTransfer() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_One_Key, 0);
        FragmentWebHealthy healthy = page(FragmentWebHealthy.class);
        // The first two treatment buttons must open the browser at their string resource
        // addresses, and the pages there are read to check their headings; the third opens the
        // transfer page.
        click(healthy, R.id.buttonsick1);
        assertEquals(main.getString(R.string.SiteTreatment_FirstSection_Button), browserUrl());
        assertTrue(open(main.getString(R.string.SiteTreatment_FirstSection_Button)).contains("<h1>Site diagnosis</h1>"));
        click(healthy, R.id.buttonsick2);
        assertEquals(main.getString(R.string.SiteTreatment_SecondSection_Button), browserUrl());
        assertTrue(open(main.getString(R.string.SiteTreatment_SecondSection_Button)).contains("<h1>Compression tool</h1>"));
        click(healthy, R.id.buttonsick3);
        FragmentOneKey transfer = page(FragmentOneKey.class);
        // Prices arrive after the page opens; the CNY unit in lesstext shows they are loaded
        // before callers assert on them.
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
        // The spinners are filled later, so the wait requires three areas and at least one
        // configuration before selecting.
        waitFrames(() -> areas.getCount() == 3 && confs.getCount() > 0);
        // Choosing an area changes the OS spinner's selection: area 1 gives Ubuntu 16.04 and area
        // 0 gives CentOS 7 in these tests.
        areas.setSelection(area);
        waitFrames(() -> os.equals(((Spinner) transfer.getView().findViewById(R.id.One_new_os)).getSelectedItem()));
        click(transfer, R.id.button_one_key_confirm);
        // Confirming a filled form shows the payment method chooser.
        assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.choosepay).getVisibility());
    }

    @Test
    public void siteTreatmentLeadsToTransferPaidWithAlipayStayingUnpaid() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentOneKey transfer = openTransfer();
        assertTrue(text(transfer, R.id.lesstext).contains("399CNY / year"));
        // The figure is the yearly price divided by twelve: 399 / 12 = 33.25.
        assertTrue(text(transfer, R.id.lesstext).contains("33.25"));
        assertTrue(text(transfer, R.id.moretext).contains("699CNY / year"));
        click(transfer, R.id.item3); // get a quote
        assertTrue(open(browserUrl()).contains("<h1>Custom transfer quote</h1>"));
        // item1 picks the first plan, whose scope is shown in userselectprice.
        click(transfer, R.id.item1);
        assertTrue(text(transfer, R.id.userselectprice).contains("1 site, up to 1 GB"));
        // Paying with the form left empty: the order is taken as sent and gets its unpaid payment page.
        click(transfer, R.id.button_one_key_confirm);
        click(transfer, R.id.alipaybtn);
        assertTrue(open(browserUrl()).contains("<b id=\"state\">unpaid</b>"));
        // The plan is picked again before the form is filled for the second order.
        click(transfer, R.id.item1);
        fillForm(transfer, 1, "Ubuntu 16.04");
        click(transfer, R.id.alipaybtn);
        String url = browserUrl();
        // The Alipay address carries the order's out_trade_no.
        assertTrue(url, url.startsWith("http://app.vendor.example/App/Alipay/gateway?out_trade_no="));
        String page = open(url);
        assertTrue(page, page.contains("399 CNY") && page.contains("<b id=\"state\">unpaid</b>"));
        // The order summary follows the spinners: area 1 with Ubuntu 16.04 on one CPU and 1 GB.
        assertTrue(page, page.contains("Singapore / Cloud server / Ubuntu 16.04 / 1 CPU / 1 GB"));
        controller.pause().resume(); // back from the browser
        // On resume the page shows the payment result area with the account email.
        assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.payresultlayout).getVisibility());
        assertTrue(text(transfer, R.id.emailtext).contains("user@mail.example"));
    }

    @Test
    public void chinaPlansPayPalChargesDollarsUnpaidAndFilingPageGetsSession() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentOneKey transfer = openTransfer();
        click(transfer, R.id.cnbtn);
        // Same twelfth rule for China plans: 1299 / 12 = 108.25 and 2399 / 12 = 199.916…, shown as
        // 199.92.
        assertTrue(text(transfer, R.id.lesstext).contains("1299CNY / year") && text(transfer, R.id.lesstext).contains("108.25"));
        assertTrue(text(transfer, R.id.moretext).contains("2399CNY / year") && text(transfer, R.id.moretext).contains("199.92"));
        // The China filing page opens in the WebView with the session of the API host; the sign-in
        // is posted over https, not put in the address.
        click(transfer, R.id.CN_backup);
        // The stored user supplies the password and token that the filing request must carry.
        UserData user = stored();
        WebView web = transfer.getView().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The extracted shadow records the WebView's last URL and posted bytes.
        DeviceShadows.Web filing = Shadow.extract(web);
        assertEquals("https://app.vendor.example/App/Beian", filing.getLastLoadedUrl());
        String form = new String(filing.postData, StandardCharsets.UTF_8);
        // The form is URL-encoded, so the at sign of the email becomes %40; the password follows
        // as stored.
        assertEquals("user=user%40mail.example&password=" + user.password, form);
        // The cookie for that host carries the stored token as PHPSESSID, the same cookie form
        // serverLevel sends.
        assertTrue(CookieManager.getInstance().getCookie("app.lansarix.cn").contains("PHPSESSID=" + user.token));
        // Posting the captured form again to the same address checks that the server answers it
        // with the filing page.
        assertTrue(post(filing.getLastLoadedUrl(), form).contains("Filing request for user@mail.example"));
        // PayPal takes the plan's price in dollars.
        click(transfer, R.id.item1);
        assertTrue(text(transfer, R.id.userselectprice).contains("3 sites with databases, up to 20 GB"));
        fillForm(transfer, 0, "CentOS 7");
        click(transfer, R.id.paypalbtn);
        String url = browserUrl();
        // The PayPal address fixes the amount at 189 in USD for this plan.
        assertTrue(url, url.startsWith("https://www.paypal.com/cgi-bin/webscr/?cmd=_xclick&") && url.contains("&amount=189&currency_code=USD&"));
        String page = open(url);
        assertTrue(page, page.contains("Pay 189 USD") && page.contains("<b id=\"state\">unpaid</b>"));
        // Area 0 gives Hong Kong with CentOS 7 in the summary.
        assertTrue(page, page.contains("Hong Kong / Cloud server / CentOS 7 / 1 CPU / 1 GB"));
    }

    @Test
    public void transferPageWithAnExpiredSessionStaysUp() {
        logIn("user@mail.example", "password123");
        // The server from startServer(null) knows no session; useServer points the app at it until
        // finally restores PORT.
        useServer(startServer(null)); // it knows no session
        try {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_One_Key, 0);
            click(page(FragmentWebHealthy.class), R.id.buttonsick3);
            FragmentOneKey transfer = page(FragmentOneKey.class);
            // waitForCalls lets the page's requests finish first, so the clicks act on a page that
            // got errors back.
            waitForCalls();
            click(transfer, R.id.cnbtn);
            assertEquals(View.VISIBLE, transfer.getView().findViewById(R.id.CN_backup).getVisibility());
            // Both pay buttons are tried, and neither may start the browser without a session.
            for (int pay : new int[]{R.id.alipaybtn, R.id.paypalbtn}) {
                click(transfer, pay);
                waitForCalls();
            }
            assertNull(shadowOf(main).peekNextStartedActivity());
        } finally {
            useServer(PORT);
        }
    }

    @Test
    public void transferWizardNeedsServerAndSignInPaysUnpaidAndAnswersFaq() throws Exception {
        logIn("user@mail.example", "password123");
        meTab();
        clickRow(page(FragmentSetting.class), R.id.listView_setting, 3);
        click(page(FragmentMonitorAnalysis.class), R.id.UseCPU);
        click(page(FragmentMonitorAnalysisChoose.class), R.id.Start1);
        FragmentOneKeyN wizard = page(FragmentOneKeyN.class);
        // The wizard first shows the higher yearly price and switches to the lower one after
        // cheapbtn.
        waitFor(() -> text(wizard, R.id.money).equals("699CNY / year"));
        click(wizard, R.id.Start1);
        click(wizard, R.id.Start2);
        click(wizard, R.id.cheapbtn);
        assertEquals("399CNY / year", text(wizard, R.id.money));
        // The FAQ: a question shows its answer; back shows the list again, then the wizard.
        click(wizard, R.id.questionbtn);
        FragmentQuestion faq = page(FragmentQuestion.class);
        clickRow(faq, R.id.QuestionListView, 0);
        assertEquals(main.getString(R.string.Question_A1), text(faq, R.id.answertext));
        // The first back hides the answer and shows the question list again; the second leaves the
        // FAQ.
        main.onBackPressed();
        assertEquals(View.VISIBLE, faq.getView().findViewById(R.id.QuestionListView).getVisibility());
        main.onBackPressed();
        // Identity comparison: back must return to the same wizard instance, not a new one.
        assertTrue(page(FragmentOneKeyN.class) == wizard);
        // A tap beside the "Current server" row, over the pay step's Alipay button, starts nothing.
        View server = ((ViewGroup) wizard.getView().findViewById(R.id.st2)).getChildAt(0), alipay = wizard.getView().findViewById(R.id.alipaybtn);
        int[] at = new int[2], pay = new int[2];
        server.getLocationInWindow(at);
        alipay.getLocationInWindow(pay);
        // x lies 10 px inside the Alipay button's right edge and y at the middle of the server
        // row, so the point is right of the row but within the button; the next assert checks this
        // geometry.
        float x = pay[0] + alipay.getWidth() - 10, y = at[1] + server.getHeight() / 2f;
        assertTrue(x > at[0] + server.getWidth() && y > pay[1] && y < pay[1] + alipay.getHeight());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap that goes through normal touch
        // dispatch, unlike performClick.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitForCalls();
        // No queued intent means the Alipay button did not take the tap.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Server address, account and password are needed, in that order.
        int[] fields = {R.id.One_old_IP, R.id.One_old_account, R.id.One_old_password};
        int[] errors = {R.string.error_emptyurl, R.string.error_emptyname, R.string.error_emptypassword};
        // Each pass clicks Start3 with the next field still empty, expects that field's error
        // toast, then fills it; after three passes all three are filled.
        for (int i = 0; i < 3; i++) {
            click(wizard, R.id.Start3);
            assertEquals(main.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            type(wizard, fields[i], "shop.bluewave.example");
        }
        click(wizard, R.id.Start3);
        assertEquals(View.VISIBLE, wizard.getView().findViewById(R.id.choosepay).getVisibility());
        click(wizard, R.id.alipaybtn);
        String page = open(browserUrl());
        // The latest dialog is no longer showing once the browser address has been read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page, page.contains("399 CNY") && page.contains("<b id=\"state\">unpaid</b>"));
        controller.pause().resume(); // back from the browser
        // After resuming, the wizard shows its st3 step.
        assertEquals(View.VISIBLE, wizard.getView().findViewById(R.id.st3).getVisibility());
    }
}
