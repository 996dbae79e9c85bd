/*
 * Runs tool-tab, Me-tab and settings scenarios end to end. Each test logs in with a fresh
 * MainActivity, taps through tabs, drawer items, list rows and dialogs, and then checks one or
 * more of these: what the screen shows, what the server returns through the app's own APIService,
 * the stored user, or the local keyword-push table. Tests that need an account of their own call
 * register, which signs one up under a unique email; the other tests use a fixed account. The
 * helpers wrap blocking Retrofit and OkHttp calls so that an IOException fails the test as an
 * AssertionError. Tests that swap servers with useServer switch back to PORT in a finally block,
 * so later tests reach the usual server.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lansarix.app.Accessor.APIService;
import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.Fragments.FragmentExpiredDate;
import cn.lansarix.app.Fragments.FragmentLanguage;
import cn.lansarix.app.datas.PushData;
import cn.lansarix.app.datas.Site;
import cn.lansarix.app.datas.UserData;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tool tab and Me/settings jobs (JOBS.md 24-31, 33), each run from the login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolAndSettingsJobsTest extends AppTestBase {
    /**
     * Password given to every account that register creates; the tests that log those accounts in
     * pass it again.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Value the tests expect in the push data's silent fields once a push switch has been turned
     * off.
     */
    private static final String OFF = "0000-00-00 00:00:00";
    /**
     * One shared client for raw GETs to the API host and for avatar downloads, kept apart from the
     * app's own Retrofit service.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Returns the service from the NetworkManager singleton, so test requests use the same service
     * the app uses.
     */
    private static APIService api() {
        return NetworkManager.getInstance().getServices();
    }

    /**
     * Runs a Retrofit call synchronously on the test thread. A network failure becomes an
     * AssertionError, so callers need no throws clause. An HTTP error status still returns
     * normally, and checking it is left to the caller.
     */
    private static <T> retrofit2.Response<T> call(retrofit2.Call<T> call) {
        try {
            return call.execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up an account of its own (one site) and logs it in once, so the app's login is not its first. */
    private static String register(String site) {
        // System.nanoTime makes each email differ from every earlier one in the run, so repeated
        // signups do not hit an existing account.
        String email = "me" + System.nanoTime() + "@mail.example";
        // A failed signup or login fails the test here, before any screen is opened.
        assertTrue(call(api().doSignup("Robin Park", PASSWORD, email, "0911-000-111", "Other", "Other", site)).isSuccessful());
        assertTrue(call(api().doLogin(email, PASSWORD, "")).isSuccessful());
        return email;
    }

    /** Logs in through the login screen and starts MainActivity with the intent FragmentLogin sends. */
    private static MainActivity logIn(String email, String password) {
        return start(loginIntent(email, password));
    }

    private static MainActivity start(Intent intent) {
        // The wait holds until a fragment sits in main_content, because later helpers look pages
        // up through that container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
        return main;
    }

    /** The stand-in's raw answer to a GET on the API host, with the stored session. */
    private static String get(String path) {
        // The session goes out as a PHPSESSID cookie built from the stored user's token, the same
        // form that profile, push and the site helpers pass to the API.
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.APIOfficial) + path)
                .header("Cookie", "PHPSESSID=" + stored().token).build();
        // try-with-resources closes the response after its body is read as a string. The status
        // code is not checked, so an error answer comes back as plain text.
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Retrofit gives a null body for an error status, so a failed fetch surfaces as a null here
     * rather than an exception.
     */
    private static UserData profile() {
        return call(api().getUserData("PHPSESSID=" + stored().token)).body();
    }

    private static PushData push() {
        return call(api().getPushData("PHPSESSID=" + stored().token)).body();
    }

    private static void tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        waitFor(() -> true);
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
    }

    /**
     * Waits until the view exists and is shown, so a lookup right after a tap does not grab a view
     * from a page that is still being replaced. The generic return takes the type of whatever
     * variable the caller assigns it to.
     */
    private static <T extends View> T view(MainActivity main, int id) {
        waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        return main.findViewById(id);
    }

    /** Texts of a list's rows as its adapter binds them, one row a line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is built fresh with a null convertView, so the texts come from the adapter's
        // binding and include rows that are not on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return out.toString();
    }

    private static void clickRow(MainActivity main, int listId, int position) {
        ListView list = view(main, listId);
        // performItemClick calls the list's item-click listener with the row's view, the position,
        // and an id equal to the position, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    private static void pickSite(MainActivity main, int position) {
        // setSelection needs an adapter that holds the position, so the wait holds until the
        // spinner has one.
        Spinner sites = view(main, R.id.Spinner_URL_Expire);
        waitFor(() -> sites.getAdapter() != null);
        sites.setSelection(position);
        waitFor(() -> true);
    }

    private static String toast() {
        // Only the latest toast is read. Tests that expect the same text twice call
        // ShadowToast.reset in between, so an earlier toast cannot satisfy the next wait.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- Tool tab ----

    @Test
    public void ipLookupShowsWhereTheTypedAddressIs() {
        MainActivity main = logIn("user@mail.example", "password123");
        tab(main, R.id.nav_button_tool);
        // Row 0 of the tool list opens the IP lookup. The expected string fixes both the labels
        // and their order, one label/value pair per row.
        clickRow(main, R.id.tool_listview, 0);
        ((EditText) view(main, R.id.IP_Search_Text)).setText("192.0.2.10");
        main.findViewById(R.id.IP_Search_Button).performClick();
        ListView result = view(main, R.id.IPlistview);
        waitFor(() -> rows(result).contains("Taiwan"));
        assertEquals("[IP address, 192.0.2.10]\n[Region, Taipei City]\n[Country, Taiwan]\n[City, Taipei]\n"
                + "[Latitude, 25.0478]\n[Longitude, 121.5319]\n", rows(result));
    }

    @Test
    public void expiryDatesOfTheChosenSite() {
        MainActivity main = logIn("user@mail.example", "password123");
        tab(main, R.id.nav_button_tool);
        // Row 1 opens the expiry page. pickSite(1) picks the second spinner entry, and the year
        // 2011 in its dates shows that the answer has arrived.
        clickRow(main, R.id.tool_listview, 1);
        pickSite(main, 1);
        ListView dates = view(main, R.id.Datelistview);
        waitFor(() -> rows(dates).contains("2011"));
        String shown = rows(dates);
        assertTrue(shown, shown.contains("2011-07-19T14:40:12Z") && shown.contains("2022-06-30T09:12:00Z") && shown.contains("2025-07-19T14:40:12Z"));
        // A late reply for the site shown first leaves the chosen site's dates.
        FragmentExpiredDate page = (FragmentExpiredDate) main.getFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentExpiredDate).findFirst().get();
        page.getnewwhoisdate(String.valueOf(((Spinner) view(main, R.id.Spinner_URL_Expire)).getItemAtPosition(0)).replaceFirst("^www\\.", ""));
        // Two seconds of wall time give that request's answer room to come back before the rows
        // are compared with the earlier snapshot.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown, rows(dates));
    }

    @Test
    public void whoisOfTheChosenSite() {
        MainActivity main = logIn("user@mail.example", "password123");
        tab(main, R.id.nav_button_tool);
        // Row 2 opens the whois page; the uppercase domain name in the record marks the answer as
        // arrived.
        clickRow(main, R.id.tool_listview, 2);
        pickSite(main, 0);
        ListView record = view(main, R.id.whoislistview);
        waitFor(() -> rows(record).contains("GREENLEAF-TEA.EXAMPLE"));
        String shown = rows(record);
        assertTrue(shown, shown.contains("[Registrar, Example Registrar Ltd.]") && shown.contains("[Creation Date, 2015-03-02T08:15:00Z]"));
    }

    @Test
    public void expiryAndWhoisOfAnUnknownDomainShowTheErrorText() throws Exception {
        // A new account whose only site is a domain the server has no record for. Both the expiry
        // lookup and the whois lookup must end in the SEO_ObtainFail toast.
        MainActivity main = logIn(register("www.nowhere-registered.example"), PASSWORD);
        String failed = main.getString(R.string.SEO_ObtainFail);
        tab(main, R.id.nav_button_tool);
        clickRow(main, R.id.tool_listview, 1);
        pickSite(main, 0);
        waitFor(() -> failed.equals(toast()));
        // The reset means the second wait sees only the whois page's toast, not the one the expiry
        // page already showed.
        ShadowToast.reset();
        // Back returns from the expiry page to the tool list, so row 2 can be clicked.
        main.onBackPressed();
        clickRow(main, R.id.tool_listview, 2);
        pickSite(main, 0);
        waitFor(() -> failed.equals(toast()));
    }

    private static Site addSite(String url) {
        // Adds a site over the API with the fixed scheme and code shown, outside the app's
        // screens, so the app only learns of it on a later load or refresh.
        return call(api().addSite("PHPSESSID=" + stored().token, "http", url, "TW01")).body();
    }

    private static void deleteSite(String id) {
        // The removal goes through the API's lockSite call, and only the status is checked.
        assertTrue(call(api().lockSite("PHPSESSID=" + stored().token, id)).isSuccessful());
    }

    /** Taps a page's refresh and waits for its calls: the progress it showed is gone. */
    private static void refresh(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // After the calls settle, the latest dialog must no longer be showing. The progress a
        // refresh opens must therefore close even when the page had nothing to look up.
        waitForCalls();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whoisAndExpiryRefreshAfterSitesAreAddedOrDeleted() {
        MainActivity main = logIn(register("www.greenleaf-tea.example"), PASSWORD);
        Site second = addSite("www.tea-guide.example");
        tab(main, R.id.nav_button_tool);
        clickRow(main, R.id.tool_listview, 2);
        // pickSite(1) chooses the site added over the API above; its record shows once the
        // uppercase name appears.
        pickSite(main, 1);
        ListView record = view(main, R.id.whoislistview);
        waitFor(() -> rows(record).contains("TEA-GUIDE.EXAMPLE"));
        // The picked site is deleted: nothing to look up. Then the list outgrows the spinner's.
        deleteSite(second.id);
        refresh(main, R.id.Whois_reflashbtn);
        addSite("shop.bluewave.example");
        addSite("www.tea-guide.example");
        // This click skips refresh, so no dialog check follows; the bluewave record appearing is
        // what proves the page reloaded its list.
        main.findViewById(R.id.Whois_reflashbtn).performClick();
        waitFor(() -> rows(record).contains("BLUEWAVE.EXAMPLE"));
        // The expiry page opened with no site has none picked when one is added.
        main.onBackPressed();
        // Every site the server lists for this account is deleted, so the expiry page opens with
        // an empty spinner.
        for (Site s : call(api().getSite("PHPSESSID=" + stored().token)).body().list) deleteSite(s.id);
        clickRow(main, R.id.tool_listview, 1);
        // The expiry page's first load finishes before a site is added, so only the refresh below
        // can bring the new site in.
        waitForCalls();
        addSite("www.tea-guide.example");
        refresh(main, R.id.Expire_Reflash);
    }

    @Test
    public void pagesLeftBeforeTheAnswerOrAnsweredWithAnExpiredSessionStayUp() {
        MainActivity main = logIn("user@mail.example", "password123");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.Setting_Sale_Center, 0);
        main.onBackPressed(); // the tab page's exit notice
        main.onBackPressed(); // leaves the sale centre before its answer
        // The sale centre's answer arrives after the page has been left, and it must not leave a
        // progress dialog up.
        waitForCalls();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tab(main, R.id.nav_button_tool);
        clickRow(main, R.id.tool_listview, 2);
        pickSite(main, 0);
        waitForCalls();
        useServer(startServer(null)); // it knows no session
        // Everything in this block runs against a server that rejects the stored session. The
        // finally block restores the usual server even when an assertion fails.
        try {
            // error_1004 is the text that both the whois refresh and the expiry refresh must toast
            // when the session is rejected.
            String expired = main.getString(R.string.error_1004);
            refresh(main, R.id.Whois_reflashbtn);
            assertEquals(expired, toast());
            main.onBackPressed();
            clickRow(main, R.id.tool_listview, 1);
            waitForCalls();
            // The reset means the expiry check cannot pass on the toast the whois page already
            // showed.
            ShadowToast.reset();
            refresh(main, R.id.Expire_Reflash);
            assertEquals(expired, toast());
            main.onBackPressed();
            // The sale centre and the push centre are also opened with the rejected session; the
            // first must leave no dialog showing and the second must still show its monitor
            // switch.
            menu.performIdentifierAction(R.id.Setting_Sale_Center, 0);
            waitForCalls();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            tab(main, R.id.nav_button_me);
            clickRow(main, R.id.listView_setting, 4);
            waitForCalls();
            assertTrue(main.findViewById(R.id.push_center_mointor).isShown());
        } finally {
            // useServer gets PORT from the base class again, so the tests that follow talk to the
            // usual server.
            useServer(PORT);
        }
    }

    // ---- Me tab and settings ----

    @Test
    public void meTabShowsTheUserAndItsList() {
        // The fixed account's name and position, and the five Me-tab rows in order, are compared
        // as exact strings.
        MainActivity main = logIn("user@mail.example", "password123");
        tab(main, R.id.nav_button_me);
        assertEquals("Alex Chen", ((TextView) view(main, R.id.textView_setting_username)).getText().toString());
        assertEquals("Developer", ((TextView) main.findViewById(R.id.textView_setting_position)).getText().toString());
        assertEquals("[Upgrade]\n[My Sites]\n[Support]\n[Site Diagnosis]\n[Notifications]\n", rows(view(main, R.id.listView_setting)));
    }

    @Test
    public void aboutAndSupportCentrePages() {
        MainActivity main = logIn("user@mail.example", "password123");
        drawer(main, R.id.Setting_About);
        // The version text must be the About_Version format filled with 4.3.0, not a bare label.
        assertEquals(main.getString(R.string.About_Version, "4.3.0"), ((TextView) view(main, R.id.about_version)).getText().toString());
        main.onBackPressed();
        tab(main, R.id.nav_button_me);
        clickRow(main, R.id.listView_setting, 2);
        // The support page is found by a tag equal to its fully qualified class name, so a move or
        // rename of that class breaks this lookup.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("cn.lansarix.app.Fragments.FragmentSupportCenter") != null);
        assertTrue(main.getFragmentManager().findFragmentByTag("cn.lansarix.app.Fragments.FragmentSupportCenter").isVisible());
    }

    private static MainActivity openProfile(String email) {
        // Every account from register shares PASSWORD, so this helper only suits emails that
        // register returned.
        MainActivity main = logIn(email, PASSWORD);
        tab(main, R.id.nav_button_me);
        view(main, R.id.setting_head).performClick();
        // Waiting on the profile list means its rows exist before callers click them.
        view(main, R.id.listView_userData);
        return main;
    }

    private static AlertDialog dialog(MainActivity main, String tag) {
        // Waits until the fragment under the tag exists and its dialog is showing; the dialog is
        // then cast to AlertDialog so its buttons can be fetched.
        waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void editText(MainActivity main, int row, String text) {
        clickRow(main, R.id.listView_userData, row);
        // The text editor dialog is found by the tag frgment_edittext, spelled exactly as the app
        // spells it.
        AlertDialog edit = dialog(main, "frgment_edittext");
        ((EditText) edit.findViewById(R.id.editText_dialog_input)).setText(text);
        // The positive button submits the edit; callers wait on the stored user or on a toast for
        // the outcome.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pick(MainActivity main, int row, int choice) {
        clickRow(main, R.id.listView_userData, row);
        // The row opens a choice list, and choice is a position in that list, so it depends on the
        // list's order.
        clickRow(main, R.id.simplelist_listview, choice);
    }

    @Test
    public void profileEditsReachTheServerAndTheStoredUser() throws Exception {
        MainActivity main = openProfile(register("www.greenleaf-tea.example"));
        // Profile rows by position: 1 name, 4 gender, 5 phone, 6 industry, 7 position, as the
        // later checks on the stored user and on the row texts confirm.
        editText(main, 1, "Robin Lee");
        waitFor(() -> "Robin Lee".equals(stored().name));
        // A name of a single space is refused with the error_1002 toast, and the stored name keeps
        // its last accepted value.
        editText(main, 1, " ");
        waitFor(() -> main.getString(R.string.error_1002).equals(toast()));
        assertEquals("Robin Lee", stored().name);
        editText(main, 5, "0922-333-444");
        waitFor(() -> "0922-333-444".equals(stored().phone));
        // Choice 2 in the gender list is stored as sex 2 and then shown as Female.
        pick(main, 4, 2);
        waitFor(() -> stored().sex == 2);
        pick(main, 6, 13);
        waitFor(() -> "Healthcare".equals(stored().industry));
        pick(main, 7, 4);
        waitFor(() -> "Sales".equals(stored().job));
        // Every edit must also be on the server; the values are compared as one array, so the
        // failure message lists all five values together.
        UserData server = profile();
        assertArrayEquals(new Object[]{"Robin Lee", "0922-333-444", 2, "Healthcare", "Sales"},
                new Object[]{server.name, server.phone, server.sex, server.industry, server.job});
        String shown = rows(view(main, R.id.listView_userData));
        assertTrue(shown, shown.contains("[Name, Robin Lee]") && shown.contains("[Gender, Female]")
                && shown.contains("[Industry, Healthcare]") && shown.contains("[Position, Sales]"));
    }

    @Test
    public void passwordChangeChecksTheOldOneThenSignsOut() throws Exception {
        String email = register("www.greenleaf-tea.example");
        MainActivity main = openProfile(email);
        // The wrong old password goes first and must yield error_2404; the right one then breaks
        // out of the loop before any toast wait.
        for (String old : new String[]{"wrong-one", PASSWORD}) {
            clickRow(main, R.id.listView_userData, 3);
            AlertDialog edit = dialog(main, "frgment_edittext_password");
            ((EditText) edit.findViewById(R.id.editText_password_input)).setText(old);
            ((EditText) edit.findViewById(R.id.editText_password_new_input)).setText("changed456");
            ((EditText) edit.findViewById(R.id.editText_password_input_again)).setText("changed456");
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (old.equals(PASSWORD)) break;
            waitFor(() -> main.getString(R.string.error_2404).equals(toast()));
        }
        // A successful change finishes MainActivity and clears the stored user, and the new
        // password then logs in over the API.
        waitFor(main::isFinishing);
        assertEquals(null, stored());
        assertTrue(call(api().doLogin(email, "changed456", "")).isSuccessful());
    }

    private static void pickAvatar(MainActivity main, File photo) {
        clickRow(main, R.id.listView_userData, 0);
        // Item 1 of the photo dialog chooses the library. The started intent must be ACTION_PICK,
        // and its result is fed back with the photo's file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** A row view the list hands back for another row (as it does on a scroll) shows that row's parts. */
    @Test
    public void profileRowsReusedForOtherRowsShowTheirParts() {
        MainActivity main = openProfile(register("www.greenleaf-tea.example"));
        ListView list = view(main, R.id.listView_userData);
        // getView gets a view built for row 3 (or row 8) as its convertView, so row 1 (or row 0)
        // must turn back on any parts the other kind of row had hidden.
        View name = list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list);
        View portrait = list.getAdapter().getView(0, list.getAdapter().getView(8, null, list), list);
        assertEquals(View.VISIBLE, name.findViewById(R.id.textView_userdata_detail).getVisibility());
        assertEquals(View.VISIBLE, portrait.findViewById(R.id.imageView_userdata_portrait).getVisibility());
        assertEquals(View.VISIBLE, portrait.findViewById(R.id.userdatarightbtn).getVisibility());
    }

    @Test
    public void avatarFromTheLibraryIsUploaded() throws Exception {
        MainActivity main = openProfile(register("www.greenleaf-tea.example"));
        // Camera permission is granted before the photo dialog is used. The photo is a PNG copied
        // into the cache directory, so that a file URI can point at it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(main.getCacheDir(), "me.png");
        byte[] png = Files.readAllBytes(new File("stubs/server/data/promo/upgrade.png").toPath());
        Files.write(photo.toPath(), png);
        try {
            gatewayError("updateAvatar"); // first a gateway's HTML error page
            pickAvatar(main, photo);
            // The gateway's HTML answer must end in the unknow_error toast. The finally block
            // restores the usual server before the real upload.
            waitFor(() -> main.getString(R.string.unknow_error).equals(toast()));
        } finally {
            useServer(PORT);
        }
        pickAvatar(main, photo);
        // The stored avatar is a path on the API host. The wait downloads it again on every check
        // until the bytes equal the uploaded PNG.
        Request request = new Request.Builder().url(main.getString(R.string.APIOfficial) + stored().avatar).build();
        waitFor(() -> {
            try (okhttp3.Response response = HTTP.newCall(request).execute()) {
                return java.util.Arrays.equals(png, response.body().bytes());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A camera photo the media store does not take (as here, with no media provider): nothing is uploaded. */
    @Test
    public void cameraPhotoTheMediaStoreRefusesIsNotUploaded() {
        MainActivity main = openProfile(register("www.greenleaf-tea.example"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Avatar path from before the camera attempt; it must be unchanged afterwards.
        String avatar = stored().avatar;
        clickRow(main, R.id.listView_userData, 0);
        // Item 0 chooses the camera, whose intent must be ACTION_IMAGE_CAPTURE; the result carries
        // an 8 by 8 bitmap in the data extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitForCalls();
        assertEquals(avatar, stored().avatar);
    }

    /** The language page on top (each visit adds a new one). */
    private static View languagePage(MainActivity main) {
        // Waits until the top fragment in main_content is a FragmentLanguage, so the view returned
        // belongs to the page just opened, not to an older one beneath it.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) instanceof FragmentLanguage);
        return main.getFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    private static void chooseLanguage(MainActivity main, int radio) {
        drawer(main, R.id.Setting_Language);
        ((RadioGroup) languagePage(main).findViewById(R.id.container)).check(radio);
        // The page is looked up again before done is tapped, so the tap lands on the same top page
        // where the choice was checked.
        languagePage(main).findViewById(R.id.done).performClick();
    }

    private static int checkedLanguage(MainActivity main) {
        drawer(main, R.id.Setting_Language);
        // Opening the page afresh and reading its checked radio tests what was saved, not what was
        // last tapped.
        return ((RadioGroup) languagePage(main).findViewById(R.id.container)).getCheckedRadioButtonId();
    }

    @Test
    public void languageIsStoredSentAndTheAppRestartsInIt() throws Exception {
        MainActivity main = logIn(register("www.greenleaf-tea.example"), PASSWORD);
        chooseLanguage(main, R.id.zh_fr);
        // Choosing a language finishes the activity at once. The restart intent it queued is then
        // started to check the new locale.
        assertTrue(main.isFinishing());
        MainActivity again = start(shadowOf(main).getNextStartedActivity());
        assertEquals(Locale.FRENCH, again.getResources().getConfiguration().getLocales().get(0));
        // The server's raw profile JSON must carry the language code fr.
        waitFor(() -> get("App/Profile/getProfile").contains("\"language\":\"fr\""));
        assertEquals(R.id.zh_fr, checkedLanguage(again));
    }

    /** The main screen's title and tab texts. */
    private static List<String> titleAndTabs(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.toolbar_tittle, R.id.nav_button_monitor, R.id.nav_button_seo, R.id.nav_button_tool, R.id.nav_button_me})
            out.add(((TextView) main.findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void theChosenLanguageShowsAfterTheRestartAndAtTheNextStart() {
        MainActivity main = logIn(register("www.greenleaf-tea.example"), PASSWORD);
        chooseLanguage(main, R.id.zh_de);
        // Expected German title and the four tab texts, in the order titleAndTabs reads them.
        List<String> german = List.of("Monitoring", "Monitoring", "SEO", "Tools", "Ich");
        assertEquals(german, titleAndTabs(start(shadowOf(main).getNextStartedActivity())));
        // A new process: the device's own locale, then the application's start.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        // onCreate is run again by hand after the locale change, and the next MainActivity must
        // still come up in German despite the en-US device locale.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity next = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("firstlogin", false));
        assertEquals(Locale.GERMANY, next.getResources().getConfiguration().getLocales().get(0));
        assertEquals(german, titleAndTabs(next));
    }

    @Test
    public void everyLanguageReadsBackSelectedAndSendsItsCode() throws Exception {
        // radios and codes are parallel arrays: each radio must send the code at the same index.
        // The last one, auto, is expected to send en here, as en_us does.
        int[] radios = {R.id.zh_cn, R.id.zh_tw, R.id.en_us, R.id.zh_de, R.id.zh_es, R.id.zh_fr, R.id.zh_kr, R.id.zh_pt, R.id.zh_ru,
                R.id.zh_jp, R.id.zh_al, R.id.auto};
        String[] codes = {"cn", "tw", "en", "de", "es", "fr", "ko", "pt", "ru", "ja", "ar", "en"};
        MainActivity main = logIn(register("www.greenleaf-tea.example"), PASSWORD);
        for (int i = 0; i < radios.length; i++) {
            chooseLanguage(main, radios[i]);
            String sent = "\"language\":\"" + codes[i] + "\"";
            waitFor(() -> get("App/Profile/getProfile").contains(sent));
            // The code is used as the assertion message, so a failure names the language that
            // broke.
            assertEquals(codes[i], radios[i], checkedLanguage(main));
        }
    }

    private static MainActivity openPushCentre(String email, String password) {
        MainActivity main = logIn(email, password);
        tab(main, R.id.nav_button_me);
        clickRow(main, R.id.listView_setting, 4);
        view(main, R.id.push_center_mointor);
        return main;
    }

    private static String[] pushRow() {
        // Reads the keyword push table straight through the app's SQLite helper; the empty
        // selection adds no WHERE clause, so every row is queried.
        try (Cursor c = new Mydbhelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("keywordpushdata", new String[]{"pushday", "pushhour", "pushminutes"}, "", null, null, null, null)) {
            // Returns null for an empty table; otherwise the first row's day, hour and minute plus
            // the row count, so a test can check there is exactly one row.
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(0), c.getString(1), c.getString(2), String.valueOf(c.getCount())};
        }
    }

    @Test
    public void pushCentreSwitchesAndKeywordSchedule() throws Exception {
        MainActivity main = openPushCentre(register("www.greenleaf-tea.example"), PASSWORD);
        // The monitor switch must start on for a new account; tapping it must set the server's
        // server_silent to OFF.
        waitFor(() -> ((android.widget.CompoundButton) main.findViewById(R.id.push_center_mointor)).isChecked());
        main.findViewById(R.id.push_center_mointor).performClick();
        waitFor(() -> OFF.equals(push().server_silent));
        main.findViewById(R.id.push_center_sale_center).performClick();
        // Turning promotions off must also leave the server switch's value at OFF, so both fields
        // are checked.
        waitFor(() -> OFF.equals(push().promotion_silent) && OFF.equals(push().server_silent));
        main.findViewById(R.id.keyword_push).performClick();
        view(main, R.id.keyword_push_Mon).performClick();
        TimePicker time = view(main, R.id.timepicker);
        // Example: a picker at 22:58 moves to 3:05, since (22+5)%24 is 3 and (58+7)%60 is 5. The
        // modulo keeps the hour in 0-23 and the minute in 0-59, and the new time always differs
        // from the starting one.
        int hour = (time.getHour() + 5) % 24, minute = (time.getMinute() + 7) % 60;
        time.setHour(hour);
        time.setMinute(minute);
        // Each time change is saved at once, leaving one row: Mon with the new hour and minute.
        assertArrayEquals(new String[]{"Mon", String.valueOf(hour), String.valueOf(minute), "1"}, pushRow());
    }

    @Test
    public void keywordScheduleIsOneRowSavedOnEveryChangeAndShownAgain() {
        MainActivity main = openPushCentre("user@mail.example", "password123");
        main.findViewById(R.id.keyword_push).performClick();
        view(main, R.id.keyword_push_Tue).performClick();
        TimePicker time = view(main, R.id.timepicker);
        // Hour and minute are turned into strings to match what pushRow returns; checking Tue
        // alone gives one row.
        String hour = String.valueOf(time.getHour()), minute = String.valueOf(time.getMinute());
        assertArrayEquals(new String[]{"Tue", hour, minute, "1"}, pushRow());
        main.findViewById(R.id.keyword_push_All).performClick();
        // Checking All replaces the day in the same row instead of adding a second one.
        assertArrayEquals(new String[]{"All", hour, minute, "1"}, pushRow());
        Fragment first = main.getFragmentManager().findFragmentById(R.id.main_content);
        main.findViewById(R.id.keyword_push).performClick();
        // A second tap on keyword_push puts a new fragment in main_content, which must read the
        // saved row back: All checked and the same time.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != first);
        View again = main.getFragmentManager().findFragmentById(R.id.main_content).getView();
        assertTrue(((CheckBox) again.findViewById(R.id.keyword_push_All)).isChecked());
        assertEquals(hour + ":" + minute, ((TimePicker) again.findViewById(R.id.timepicker)).getHour() + ":"
                + ((TimePicker) again.findViewById(R.id.timepicker)).getMinute());
    }
    @Test
    public void promotionsShowBannerAndEveryPairAndATapOpensTheOffer() {
        MainActivity main = logIn("user@mail.example", "password123");
        drawer(main, R.id.Setting_Sale_Center);
        waitFor(() -> view(main, R.id.Toptext).getVisibility() == View.VISIBLE);
        // The banner text and both offer rows are compared as exact strings.
        assertEquals("30% off the advanced plan until the end of the month", ((TextView) main.findViewById(R.id.Toptext)).getText().toString());
        ListView offers = view(main, R.id.salelist);
        assertEquals("[Move your site to a faster server, we do the work, Monitor from five nodes with the advanced plan]\n"
                + "[Track twice as many keywords for a year, Site alerts by push and e-mail for your whole team]\n", rows(offers));
        // Tapping the right-hand image in row 1 starts an activity for that offer's link; the
        // banner tap then opens its own link.
        offers.getAdapter().getView(1, null, offers).findViewById(R.id.Sale_R_Img).performClick();
        assertEquals(Uri.parse("https://promo.example/offer/alerts"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.banner1).performClick();
        assertEquals(Uri.parse("https://promo.example/offer/spring-sale"), shadowOf(main).getNextStartedActivity().getData());
    }
}
