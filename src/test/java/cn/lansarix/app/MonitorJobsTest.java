package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansarix.app.Accessor.APIService;
import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Fragments.FragmentChooseUs;
import cn.lansarix.app.Fragments.FragmentModifySite;
import cn.lansarix.app.Fragments.FragmentMonitor;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysis;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisChoose;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisQuestion;
import cn.lansarix.app.Fragments.FragmentMonitorAnalysisUp;
import cn.lansarix.app.Fragments.FragmentMonitorNode;
import cn.lansarix.app.Fragments.FragmentMySite;
import cn.lansarix.app.Fragments.FragmentSetting;
import cn.lansarix.app.Fragments.FragmentUpgrade2;
import cn.lansarix.app.SocketPush.Client_JobScheduler;
import cn.lansarix.app.SocketPush.Client_Service;
import cn.lansarix.app.datas.Site;

import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Monitor and site jobs (JOBS.md 10-14), each run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MonitorJobsTest extends AppTestBase {

    /**
     * Kept so a test can save the activity's state or drive it to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshProcess() {
        // Static fields outlive a test in the same JVM, so without this reset a later test could
        // open on a site that an earlier test selected.
        MainActivity.spinnerindex = 0; // a static of the app's process
    }

    private MainActivity logIn(String email, String password) {
        // Each log-in replaces the previous controller and activity held by the test.
        controller = Robolectric.buildActivity(MainActivity.class, loginIntent(email, password)).setup();
        return main = controller.get();
    }

    /** Logs in and waits until the monitor tab shows the first site's nodes. */
    private MainActivity overview(String email, String password, int sites) {
        logIn(email, password);
        Spinner spinner = main.findViewById(R.id.spinner);
        // Ready means the spinner holds at least the expected number of sites and Taiwan's average
        // has left "0%", so the first site's node data has been drawn.
        waitFor(() -> spinner.getCount() >= sites && !"0%".equals(text(main.findViewById(R.id.main_content), R.id.Taiwan_Avg)));
        return main;
    }

    /** The stand-in's API, outside the app (own client, so no session cookie of the app is touched). */
    private static APIService api() {
        // A new client is built on every call, with its base URL taken from the app's APIOfficial
        // string.
        return new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.APIOfficial))
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
    }

    /** Signs up a level "0" account whose first site is host; loggedIn: it has logged in before. */
    private static String newAccount(String host, boolean loggedIn) throws Exception {
        // nanoTime makes each address distinct, so repeated sign-ups never clash with accounts
        // made by earlier tests or runs.
        String email = "t" + System.nanoTime() + "@mail.example";
        assertTrue(api().doSignup("Tester", "secret123", email, "-", "Other", "Other", host).execute().isSuccessful());
        if (loggedIn) assertTrue(api().doLogin(email, "secret123", "").execute().isSuccessful());
        return email;
    }

    private static String unique(String prefix) {
        // Same nanoTime scheme as account addresses: each call gives a new host name, for example
        // prefix "more" followed by the current nanoTime and ".example".
        return prefix + System.nanoTime() + ".example";
    }

    private static String token() {
        return stored().token;
    }

    private static Site serverSite(String url) throws Exception {
        // Matches on the exact URL; null means the server no longer lists the site, which the
        // delete checks rely on.
        for (Site s : api().getSite("PHPSESSID=" + token()).execute().body().list) if (s.url.equals(url)) return s;
        return null;
    }

    /** The page on top in the main area. */
    private Fragment top() {
        // Children are scanned from last to first, so the view drawn on top wins. A fragment
        // counts only if its root is that child and it is not hidden.
        ViewGroup area = main.findViewById(R.id.main_content);
        for (int i = area.getChildCount() - 1; i >= 0; i--)
            for (Fragment f : main.getFragmentManager().getFragments()) if (f.getView() == area.getChildAt(i) && !f.isHidden()) return f;
        return null;
    }

    private View page(Class<?> type) {
        // Waits until the top page is of the wanted type and has its view, then returns that view.
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AlertDialog alert() {
        // It first waits for any dialog at all, then for a showing AlertDialog. The list is
        // cleared on each poll so dialogs from earlier polls do not pile up. The last one
        // collected is returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        List<Dialog> shown = new ArrayList<>();
        waitFor(() -> {
            shown.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) shown.add(d);
            return !shown.isEmpty();
        });
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    private static View rowWith(ListView list, String text) {
        // Only laid-out rows are searched, so a row scrolled off screen is not found and null
        // comes back.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static void drag(View view, float fromY, float toY) {
        // A vertical drag at x = 100 in four events over 150 ms; for 50 to 600 the moves pass 325
        // and then 600 before the release.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void monitorOverviewShowsNodesChartsGradesAndReloads() throws Exception {
        overview("user@mail.example", "password123", 2);
        View v = main.findViewById(R.id.main_content);
        Spinner spinner = v.findViewById(R.id.spinner);
        // The spinner lists the account's sites in the server's order.
        assertEquals("www.greenleaf-tea.example", spinner.getItemAtPosition(0));
        assertEquals("old.bluewave.example", spinner.getItemAtPosition(1));
        for (int id : new int[]{R.id.Taiwan_Avg, R.id.Usa_Avg, R.id.Shan_Avg, R.id.Franch_Avg, R.id.Singapore_Avg}) assertEquals("100%", text(v, id));
        // All five covers stay hidden because every node is open to this account.
        for (int id : new int[]{R.id.Taiwan_c, R.id.USA_C, R.id.Shanghai_C, R.id.Franch_C, R.id.Singapore_C})
            assertEquals(View.INVISIBLE, v.findViewById(id).getVisibility());
        ListView rows = v.findViewById(R.id.monitor_listview);
        // Each node row reads its name, then " : ", then the grade string.
        String grade = " : " + main.getString(R.string.Monitor_Connection_A);
        assertEquals(main.getString(R.string.Site_NodeTW) + grade, text(rows.getChildAt(0), R.id.node_info));
        assertEquals(main.getString(R.string.Site_NodeUS) + grade, text(rows.getChildAt(1), R.id.node_info));
        // The row's small chart carries 7 x-values.
        assertEquals(7, ((LineChart) rows.getChildAt(0).findViewById(R.id.AdapterLineChart)).getData().getXValCount());
        // Drawing the rows must not announce new data (the list would lay itself out again).
        int[] changes = {0};
        // The observer counts onChanged calls; scrolling 400 px makes the list build new rows, and
        // none of them may report a change.
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        rows.scrollListBy(400);
        waitFor(() -> true);
        assertEquals(0, changes[0]);

        // A reload puts a new list object in the static, so comparing references detects it even
        // when the values are the same.
        Object loaded = FragmentMonitor.labelsT;
        v.findViewById(R.id.Url_Refresh).performClick();
        waitFor(() -> FragmentMonitor.labelsT != loaded);
        Object refreshed = FragmentMonitor.labelsT;
        // The drag of 550 px down puts the pull view into its refreshing state; after the reload
        // its header text returns to the idle prompt.
        View pull = v.findViewById(R.id.refreshable_view);
        drag(pull, 50, 600);
        assertTrue(texts(pull).contains("Refreshing..."));
        waitFor(() -> FragmentMonitor.labelsT != refreshed && texts(pull).contains("Pull down to refresh"));

        // The offline site, watched from TW01 and US01 only: no uptime, the other nodes covered.
        spinner.setSelection(1);
        waitFor(() -> "0%".equals(text(v, R.id.Taiwan_Avg)) && "0%".equals(text(v, R.id.Usa_Avg)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.Shanghai_C).getVisibility());
        for (int id : new int[]{R.id.Shan_Avg, R.id.Franch_Avg, R.id.Singapore_Avg}) assertEquals("0%", text(v, id)); // not the other site's
        // Scrolling to row 2 brings the Shanghai row into layout so rowWith can find it.
        rows.setSelection(2);
        waitFor(() -> true);
        assertNotNull(rowWith(rows, main.getString(R.string.Site_NodeSH_))); // locked: no grade of the other site
        // Level "1": a covered node leads to the site's settings.
        v.findViewById(R.id.Shanghai_C).performClick();
        // Tapping the cover shows the nodata toast and opens the form for the selected site.
        assertEquals(main.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        assertEquals("old.bluewave.example", text(page(FragmentModifySite.class), R.id.editText_modifysite));
        // Leaving the app with the form open saves its state, the site in it too.
        android.os.Bundle saved = new android.os.Bundle();
        // Writing the saved Bundle to a Parcel fails on a value that cannot be written, so this
        // checks the saved state, including the site, can be parceled.
        controller.saveInstanceState(saved);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void lockedNodesLeadToUpgradeAtLevel0() throws Exception {
        // A fresh level "0" account with one site that has logged in before, so no first-login
        // dialog appears.
        overview(newAccount("www.greenleaf-tea.example", true), "secret123", 1);
        View v = main.findViewById(R.id.main_content);
        assertEquals("100%", text(v, R.id.Taiwan_Avg));
        // At this level the US node is covered and its row shows no grade.
        assertEquals(View.VISIBLE, v.findViewById(R.id.USA_C).getVisibility());
        ListView rows = v.findViewById(R.id.monitor_listview);
        assertEquals(main.getString(R.string.Site_NodeUS), text(rows.getChildAt(1), R.id.node_info));
        // Both the locked row's tab and the cover lead to FragmentUpgrade2; Back in between
        // returns to the monitor.
        rows.getChildAt(1).findViewById(R.id.fram_node_tab).performClick();
        page(FragmentUpgrade2.class);
        main.onBackPressed();
        page(FragmentMonitor.class);
        v.findViewById(R.id.USA_C).performClick();
        page(FragmentUpgrade2.class);
    }

    private static boolean progressShown() {
        // True while any progress dialog of the app's own class is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomProsessDlg && d.isShowing()) return true;
        return false;
    }

    @Test
    public void refreshTakesSitesAddedOrDeletedSinceTheFirstList() throws Exception {
        String host = "www.greenleaf-tea.example", more = unique("more");
        overview(newAccount(host, true), "secret123", 1);
        View v = main.findViewById(R.id.main_content);
        Spinner spinner = v.findViewById(R.id.spinner);
        // The site is added on the server behind the app's back, so only a refresh can reveal it.
        assertTrue(api().addSite("PHPSESSID=" + token(), "http", more, "TW01").execute().isSuccessful());
        v.findViewById(R.id.Url_Refresh).performClick();
        waitFor(() -> spinner.getCount() == 2);
        waitForCalls();
        // The refresh keeps the selected site rather than jumping to the new one.
        assertEquals(host, spinner.getSelectedItem());
        assertEquals(more, spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        waitForCalls();
        // Deleting the selected site on the server makes the next refresh fall back to the
        // remaining site and redraw its data.
        api().lockSite("PHPSESSID=" + token(), serverSite(more).id).execute();
        v.findViewById(R.id.Url_Refresh).performClick();
        waitFor(() -> spinner.getCount() == 1);
        waitForCalls();
        assertEquals(host, spinner.getSelectedItem());
        assertEquals("100%", text(v, R.id.Taiwan_Avg));
        // No progress dialog may be left open after these reloads.
        assertFalse(progressShown());
    }

    @Test
    public void aFailedFirstSiteListIsShownAndARefreshLoadsIt() throws Exception {
        // The intent is made while the working server is in use, since making it logs in; only the
        // activity's own first load meets the dead port.
        Intent login = loginIntent("user@mail.example", "password123");
        useServer(deadPort());
        try {
            controller = Robolectric.buildActivity(MainActivity.class, login).setup();
            main = controller.get();
            // A failed first site list shows the unknow_error toast.
            waitFor(() -> main.getString(R.string.unknow_error).equals(ShadowToast.getTextOfLatestToast()));
            // Level "1": a cover tapped before any site is loaded opens none.
            main.findViewById(R.id.Taiwan_c).performClick();
            assertEquals(main.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
            assertTrue(top() instanceof FragmentMonitor);
        } finally {
            // Restoring the port in finally keeps a failure here from breaking the rest of the
            // test and later tests.
            useServer(PORT);
        }
        View v = main.findViewById(R.id.main_content);
        v.findViewById(R.id.Url_Refresh).performClick();
        // A refresh after the server is back loads both sites and the first site's data.
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinner)).getCount() == 2 && "100%".equals(text(v, R.id.Taiwan_Avg)));
        assertEquals("www.greenleaf-tea.example", ((Spinner) v.findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void nodeDataErrorsEndTheProgressWithAMessage() throws Exception {
        overview("user@mail.example", "password123", 2);
        FragmentMonitor monitor = (FragmentMonitor) top();
        // An error status (no such site, as for one deleted meanwhile), then no network.
        monitor.showProcess();
        // "0" is an id no site has, so the server answers with an error status.
        monitor.getNodeData("0", 2);
        waitForCalls();
        assertEquals(main.getString(R.string.unknow_error), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
        String id = serverSite("www.greenleaf-tea.example").id;
        useServer(deadPort());
        try {
            // Resetting the toasts means any count above zero is a toast from this failed call.
            ShadowToast.reset();
            monitor.showProcess();
            monitor.getNodeData(id, 2);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        } finally {
            useServer(PORT);
        }
        assertEquals(main.getString(R.string.unknow_error), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
    }

    @Test
    public void diagnosisOfASiteWithoutTaiwanDrawsNoRange() throws Exception {
        String email = newAccount("www.greenleaf-tea.example", true);
        // Logs in directly to get a session token, then narrows the site to US01 so it has no
        // Taiwan node.
        String t = "PHPSESSID=" + api().doLogin(email, "secret123", "").execute().body().getUser_token();
        Site site = api().getSite(t).execute().body().list[0];
        assertTrue(api().editSite(t, site.id, site.type, site.url, "US01", site.silent).execute().isSuccessful());
        logIn(email, "secret123");
        waitFor(() -> "100%".equals(text(main.findViewById(R.id.main_content), R.id.Usa_Avg)));
        main.findViewById(R.id.USA).performClick();
        page(FragmentMonitorNode.class).findViewById(R.id.speedupbtn).performClick();
        View v = page(FragmentMonitorAnalysis.class);
        // With no Taiwan data the Taiwan figure shows "- ms", while the US figure is a number.
        assertEquals("- ms", text(v, R.id.Tms));
        assertTrue(text(v, R.id.Ums).matches("[0-9.]+ ms"));
        // The first and fourth range tabs leave the chart with no data at all.
        for (int tab : new int[]{R.id.Date_Choose1, R.id.Date_Choose4}) {
            v.findViewById(tab).performClick();
            assertEquals(null, ((LineChart) v.findViewById(R.id.LineChartL)).getData());
        }
    }

    @Test
    public void nodeDetailShowsRangesFiguresAndShares() throws Exception {
        overview("user@mail.example", "password123", 2);
        main.findViewById(R.id.Taiwan).performClick();
        View v = page(FragmentMonitorNode.class);
        LineChart state = v.findViewById(R.id.NodeLineChart), latency = v.findViewById(R.id.NodeLineChartL);
        List<String> labels = FragmentMonitor.labelsT, delays = FragmentMonitor.labelsTDE;
        // Day (the first range): 24 hourly points, all up.
        assertEquals(labels.subList(30, 54), state.getData().getXVals());
        assertTrue(text(v, R.id.onlinetime).contains("100.00 %"));
        assertTrue(text(v, R.id.offlinetime).contains("0.00 min"));
        v.findViewById(R.id.sharebtn).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The report text names the site and the last hourly label, index 53.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Monitoring report for www.greenleaf-tea.example :" + labels.get(53) + "\n"));
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two images mean both charts were captured, and each file must have content.
        assertEquals(2, images.size());
        for (Uri image : images) assertTrue(new File(image.getPath()).length() > 0);
        // Both views are captured; the page then shows the one it showed before.
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.onlinetime).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.fastspeed).getVisibility());

        // Week: the last 7 daily points in both charts; the latency figures of those days.
        ((Spinner) v.findViewById(R.id.spinnernode)).setSelection(1);
        waitFor(() -> true);
        assertEquals(7, state.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(7, latency.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(labels.subList(23, 30), latency.getData().getXVals());
        // Switches to the latency view; the minimum, maximum and mean of the week's 7 daily delays
        // are worked out here to compare with the page.
        v.findViewById(R.id.monitor_connect_speed).performClick();
        float min = Float.MAX_VALUE, max = 0, sum = 0;
        for (String d : delays.subList(23, 30)) {
            min = Math.min(min, Float.parseFloat(d));
            max = Math.max(max, Float.parseFloat(d));
            sum += Float.parseFloat(d);
        }
        // Locale.ROOT keeps the decimal point a dot, matching the page's format.
        assertTrue(text(v, R.id.fastspeed).contains(String.format(Locale.ROOT, "%.2f ms", min)));
        assertTrue(text(v, R.id.lowerspeed).contains(String.format(Locale.ROOT, "%.2f ms", max)));
        assertTrue(text(v, R.id.avgspeed).contains(String.format(Locale.ROOT, "%.2f ms", sum / 7)));
        // Sharing from the latency view leaves that view showing.
        v.findViewById(R.id.sharebtn).performClick();
        assertEquals(View.VISIBLE, latency.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.onlinetime).getVisibility());
        // Month: 30 daily points.
        ((Spinner) v.findViewById(R.id.spinnernode)).setSelection(2);
        waitFor(() -> true);
        assertEquals(labels.subList(0, 30), latency.getData().getXVals());
    }

    @Test
    public void fastestIsTheSmallestNonzeroDelayOfEachRangeOnEveryNode() throws Exception {
        overview("user@mail.example", "password123", 2);
        int[] tiles = {R.id.Taiwan, R.id.USA, R.id.Shanghai, R.id.Franch, R.id.Singapore};
        List<List<String>> delays = List.of(FragmentMonitor.labelsTDE, FragmentMonitor.labelsUDE, FragmentMonitor.labelsSDE,
                FragmentMonitor.labelsFDE, FragmentMonitor.labelsGDE);
        // Index pairs into each delay list: day 30–53, week 23–29, month 0–29, with the end
        // excluded.
        int[][] ranges = {{30, 54}, {23, 30}, {0, 30}}; // day, week, month
        // Tiles and delay lists are in the same node order, so index n pairs a tile with its
        // delays.
        for (int n = 0; n < tiles.length; n++) {
            main.findViewById(tiles[n]).performClick();
            View v = page(FragmentMonitorNode.class);
            v.findViewById(R.id.monitor_connect_speed).performClick();
            for (int r = 0; r < ranges.length; r++) {
                ((Spinner) v.findViewById(R.id.spinnernode)).setSelection(r);
                waitFor(() -> true);
                float min = Float.MAX_VALUE;
                // Zero delays are skipped when looking for the smallest value.
                for (String d : delays.get(n).subList(ranges[r][0], ranges[r][1])) if (Float.parseFloat(d) != 0) min = Math.min(min, Float.parseFloat(d));
                assertTrue(n + "/" + r, text(v, R.id.fastspeed).contains(String.format(Locale.ROOT, "%.2f ms", min)));
            }
        }
    }

    @Test
    public void diagnosisShowsGradesTabsAndAnswers() throws Exception {
        overview("user@mail.example", "password123", 2);
        main.findViewById(R.id.Taiwan).performClick();
        page(FragmentMonitorNode.class).findViewById(R.id.speedupbtn).performClick();
        View v = page(FragmentMonitorAnalysis.class);
        FragmentMonitorAnalysis analysis = (FragmentMonitorAnalysis) top();
        // The Taiwan figure is the last daily delay, index 29, formatted with two decimals.
        assertEquals(String.format(Locale.ROOT, "%.2f ms", Float.parseFloat(FragmentMonitor.labelsTDE.get(29))), text(v, R.id.Tms));
        for (int id : new int[]{R.id.TmsT, R.id.UmsT, R.id.SmsT, R.id.FmsT, R.id.GmsT}) assertEquals(main.getString(R.string.Monitor_Connection_A), text(v, id));
        LineChart chart = v.findViewById(R.id.LineChartL);
        // The default range has 24 points; the week tab shows daily 23–29 with 7 entries; the
        // month tab shows 30.
        assertEquals(24, chart.getData().getXValCount());
        v.findViewById(R.id.Date_Choose2).performClick();
        assertEquals(FragmentMonitor.labelsT.subList(23, 30), chart.getData().getXVals());
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        v.findViewById(R.id.Date_Choose4).performClick();
        assertEquals(30, chart.getData().getXValCount());

        v.findViewById(R.id.ChooseCPU).performClick();
        View q = page(FragmentMonitorAnalysisQuestion.class);
        ListView questions = q.findViewById(R.id.QuestionListView);
        assertEquals(main.getString(R.string.Analysis_How_to_Choose), text(q, R.id.QuestionTittleText));
        assertEquals(5, questions.getCount());
        // Tapping a question shows its answer and hides the list; the first Back restores the
        // list, and the second leaves the page.
        questions.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.Analysis_ChooseA2), text(q, R.id.answertext));
        assertEquals(View.GONE, questions.getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, questions.getVisibility());
        main.onBackPressed();
        page(FragmentMonitorAnalysis.class).findViewById(R.id.TenQuestion).performClick();
        page(FragmentMonitorAnalysisQuestion.class);
        assertEquals(main.getString(R.string.Analysis_Opt_Site), text(q, R.id.QuestionTittleText));
        assertEquals(10, questions.getCount());
        assertTrue(texts(questions.getChildAt(1)).contains(main.getString(R.string.Analysis_OptimizationQ2)));
        main.onBackPressed();

        // The flow leads through the choice page to FragmentChooseUs, back out again, and on to
        // the upgrade pages.
        page(FragmentMonitorAnalysis.class).findViewById(R.id.UseCPU).performClick();
        page(FragmentMonitorAnalysisChoose.class).findViewById(R.id.ImNot).performClick();
        assertNotNull(page(FragmentChooseUs.class).findViewById(R.id.Start2));
        main.onBackPressed();
        page(FragmentMonitorAnalysisChoose.class);
        main.onBackPressed();
        page(FragmentMonitorAnalysis.class).findViewById(R.id.UPSite).performClick();
        View up = page(FragmentMonitorAnalysisUp.class);
        up.findViewById(R.id.Site).performClick();
        // The site link opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        up.findViewById(R.id.SpeedTool).performClick();
        page(FragmentUpgrade2.class);

        // The grades: up to 1000 ms A, to 2000 B, to 3000 C, above D.
        String[] grades = {"A", "A", "B", "B", "C", "D", "D"};
        float[] ms = {0f, 1000f, 1000.5f, 2000f, 3000f, 3000.5f, 5000f};
        for (int i = 0; i < ms.length; i++) {
            // Each expected string is found by its resource name, Monitor_Connection_ followed by
            // the grade.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("Monitor_Connection_" + grades[i], "string", "cn.lansarix.app");
            assertEquals(ms[i] + " ms", main.getString(id), analysis.SpeedText(ms[i]));
        }

        // Opened again after the other site is chosen on the Monitor tab, it shows that site's figures.
        for (int i = 0; i < 6 && !(top() instanceof FragmentMonitor); i++) {
            main.onBackPressed();
            waitFor(() -> true);
        }
        Object first = FragmentMonitor.labelsTDE;
        ((Spinner) page(FragmentMonitor.class).findViewById(R.id.spinner)).setSelection(1);
        // The wait is for a new delay list with at least 30 entries, so index 29 exists.
        waitFor(() -> FragmentMonitor.labelsTDE != first && FragmentMonitor.labelsTDE.size() > 29);
        main.findViewById(R.id.Taiwan).performClick();
        page(FragmentMonitorNode.class).findViewById(R.id.speedupbtn).performClick();
        View again = page(FragmentMonitorAnalysis.class);
        assertEquals(String.format(Locale.ROOT, "%.2f ms", Float.parseFloat(FragmentMonitor.labelsTDE.get(29))), text(again, R.id.Tms));
        assertEquals(String.format(Locale.ROOT, "%.2f ms", Float.parseFloat(FragmentMonitor.labelsUDE.get(29))), text(again, R.id.Ums));
        // The second site lacks Shanghai, so that figure shows "- ms".
        assertEquals("- ms", text(again, R.id.Sms)); // a node the site lacks
    }

    private static JobParameters jobParameters(JobInfo job) throws Exception {
        // The constructor with the most parameters is picked instead of a fixed signature. Every
        // PersistableBundle slot gets the job's extras, every int the job id, every boolean false,
        // and any other slot stays null.
        Constructor<?> c = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> k : JobParameters.class.getDeclaredConstructors()) if (k.getParameterCount() > c.getParameterCount()) c = k;
        Class<?>[] types = c.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
            else if (types[i] == int.class) args[i] = job.getId();
            else if (types[i] == boolean.class) args[i] = false;
        }
        // setAccessible is needed because the constructor is not public.
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    private String waitForAlert(NotificationManager notifications, String text) {
        // Waits for the first notification whose text contains the given string.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString().contains(text));
        String shown = shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString();
        // Cancelling all notifications leaves the next wait seeing only new ones.
        notifications.cancelAll();
        return shown;
    }

    /** Whether a heartbeat thread of that push class still runs. */
    private static boolean beating(Class<?> push) {
        // A thread counts if it is alive and its class is declared inside the given push class.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getClass().getEnclosingClass() == push);
    }

    @Test
    public void siteAlertsArePushedAsNotifications() throws Exception {
        String host = unique("down");
        logIn(newAccount(host, true), "secret123");
        String token = token();
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        JobScheduler jobs = main.getSystemService(JobScheduler.class);
        // This SDK: the job MainActivity scheduled connects, sends the token and shows the alert.
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(Client_JobScheduler.class.getName(), job.getService().getClassName());
        assertEquals(token, job.getExtras().getString("userData"));
        Client_JobScheduler running = Robolectric.setupService(Client_JobScheduler.class);
        // onStartJob returning true means the work continues after the call returns.
        assertTrue(running.onStartJob(jobParameters(job))); // its work goes on after onStartJob
        assertEquals(main.getString(R.string.push_notification_title) + host + main.getString(R.string.push_notification_description),
                waitForAlert(notifications, host));
        Site site = serverSite(host);
        // Renaming the site on the server triggers an "is online" alert for the new name.
        assertTrue(api().editSite("PHPSESSID=" + token, site.id, site.type, "www.tea-guide.example", site.node, site.silent).execute().isSuccessful());
        assertEquals(main.getString(R.string.push_notification_title) + "www.tea-guide.example is online",
                waitForAlert(notifications, "online"));
        // Stopped by the system, the job ends its connection and heartbeat and asks to run again.
        assertTrue(running.onStopJob(jobParameters(job)));
        waitFor(() -> !beating(Client_JobScheduler.class));

        // Below SDK 27 MainActivity starts Client_Service with the token instead; it does the same,
        // and when it is destroyed it hands over to the job.
        jobs.cancelAll();
        Intent start = new Intent(main, Client_Service.class).putExtra("userData", token);
        org.robolectric.android.controller.ServiceController<Client_Service> service =
                Robolectric.buildService(Client_Service.class, start).create().startCommand(0, 1);
        // Changing the URL back to the original host triggers an alert for it through the service.
        assertTrue(api().editSite("PHPSESSID=" + token, site.id, site.type, host, site.node, site.silent).execute().isSuccessful());
        waitForAlert(notifications, host + main.getString(R.string.push_notification_description));
        service.destroy();
        waitFor(() -> !beating(Client_Service.class));
        // Destroying the service ends its heartbeat and leaves job 1 pending with the same token.
        assertEquals(token, jobs.getPendingJob(1).getExtras().getString("userData"));
    }

    @Test
    public void mySitesAtLevel0CountFilterAndRefuseASecondSite() throws Exception {
        logIn(newAccount("www.greenleaf-tea.example", true), "secret123");
        // Tab 3 shows FragmentSetting, and its item 1 opens My Sites.
        main.onNavigationClick(3);
        ListView items = page(FragmentSetting.class).findViewById(R.id.listView_setting);
        items.performItemClick(items.getChildAt(1), 1, 0);
        View v = page(FragmentMySite.class);
        ListView list = v.findViewById(R.id.listView_mysite);
        waitFor(() -> list.getChildCount() == 1);
        // The three counters read 1, 1 and 0 for the account's single site.
        assertEquals(List.of(" 1 ", " 1 ", " 0 "), List.of(text(v, R.id.mysite_Lfab), text(v, R.id.mysite_Cfab), text(v, R.id.mysite_Rfab)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.promembertext).getVisibility());
        // At level "0" the row's edit icon is gone and the upgrade note shows.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.image_editsite).getVisibility());
        // The right-hand filter hides the row, and the centre one shows it again.
        v.findViewById(R.id.mysite_Rbtn).performClick();
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getVisibility() == View.GONE);
        v.findViewById(R.id.mysite_Cbtn).performClick();
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        // A second site is refused at this level with the Site_Reminder toast, and the page stays
        // on My Sites.
        FragmentMySite.fram_addsite.performClick();
        waitFor(() -> true);
        assertEquals(main.getString(R.string.Site_Reminder), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof FragmentMySite);
    }

    @Test
    public void addSiteFromTheDrawer() throws Exception {
        logIn("user@mail.example", "password123");
        String host = unique("added");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_MySite, 0);
        page(FragmentMySite.class);
        FragmentMySite.fram_addsite.performClick();
        View v = page(FragmentModifySite.class);
        ((EditText) v.findViewById(R.id.editText_modifysite)).setText(host);
        v.findViewById(R.id.switchButton_sh).performClick();
        v.findViewById(R.id.switchButton_us).performClick();
        v.findViewById(R.id.button_modifysite_confirm).performClick();
        View list = page(FragmentMySite.class);
        waitFor(() -> rowWith(list.findViewById(R.id.listView_mysite), host) != null);
        Site site = serverSite(host);
        assertEquals("http", site.type);
        // The server stores the nodes as names joined by "|".
        assertEquals("TW01|SH01|US01", site.node);
        // My Sites from the drawer a second time: EDIT shows the row's form on top, and the list
        // that comes back holds the edit.
        String renamed = unique("renamed");
        // Going to tab 0 and opening My Sites again from the drawer checks a second visit.
        main.onNavigationClick(0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_MySite, 0);
        ListView again = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(again, host) != null);
        rowWith(again, host).findViewById(R.id.image_editsite).performClick();
        View form = page(FragmentModifySite.class);
        assertEquals(host, text(form, R.id.editText_modifysite));
        ((EditText) form.findViewById(R.id.editText_modifysite)).setText(renamed);
        form.findViewById(R.id.button_modifysite_confirm).performClick();
        ListView back = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(back, renamed) != null && rowWith(back, host) == null);
        // Removes the site again, because other tests expect this account to hold exactly two
        // sites.
        api().lockSite("PHPSESSID=" + token(), site.id).execute();
    }

    @Test
    public void editAndDeleteSiteFromMySites() throws Exception {
        logIn("user@mail.example", "password123");
        String host = unique("edit"), moved = unique("moved");
        // Added on the server as an http site on TW01, so the edit below changes each field.
        assertTrue(api().addSite("PHPSESSID=" + token(), "http", host, "TW01").execute().isSuccessful());
        main.onNavigationClick(3);
        ListView items = page(FragmentSetting.class).findViewById(R.id.listView_setting);
        items.performItemClick(items.getChildAt(1), 1, 0);
        ListView list = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(list, host) != null);
        rowWith(list, host).performClick();
        View v = page(FragmentModifySite.class);
        assertEquals(host, text(v, R.id.editText_modifysite));
        // The form switches to ping, renames the site, adds FR and SG, and turns alerts off.
        v.findViewById(R.id.radioButton_ping).performClick();
        ((EditText) v.findViewById(R.id.editText_modifysite)).setText(moved);
        v.findViewById(R.id.switchButton_fr).performClick();
        v.findViewById(R.id.switchButton_sg).performClick();
        v.findViewById(R.id.offlinebtn).performClick();
        v.findViewById(R.id.button_modifysite_confirm).performClick();
        ListView shown = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(shown, moved) != null && rowWith(shown, host) == null);
        Site site = serverSite(moved);
        assertEquals("ping", site.type);
        assertEquals("TW01|FR01|SG01", site.node);
        // With alerts off, the server stores this silent value.
        assertEquals("0000-00-00 00:00:00", site.silent);
        // Shown again for another row, the form is that row's; the list that comes back is reloaded.
        rowWith(shown, "www.greenleaf-tea.example").performClick();
        assertEquals("www.greenleaf-tea.example", text(page(FragmentModifySite.class), R.id.editText_modifysite));
        main.onBackPressed();
        ListView again = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(again, moved) != null && rowWith(again, "www.greenleaf-tea.example") != null);
        // The edited site opened again shows its alerts off, so a save keeps them off.
        rowWith(again, moved).performClick();
        // The reopened form must show alerts off, so a save does not turn them back on.
        assertFalse(((android.widget.Checkable) page(FragmentModifySite.class).findViewById(R.id.offlinebtn)).isChecked());
        main.onBackPressed();
        waitFor(() -> rowWith(page(FragmentMySite.class).findViewById(R.id.listView_mysite), moved) != null);

        ((android.widget.RadioButton) rowWith(again, moved).findViewById(R.id.rb)).performClick();
        page(FragmentMySite.class).findViewById(R.id.delbtn).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page(FragmentSetting.class);
        // The server no longer lists the site, and a reopened list lacks it too.
        assertEquals(null, serverSite(moved));
        items.performItemClick(items.getChildAt(1), 1, 0);
        ListView reopened = page(FragmentMySite.class).findViewById(R.id.listView_mysite);
        waitFor(() -> rowWith(reopened, moved) == null && rowWith(reopened, "www.greenleaf-tea.example") != null);
    }

    @Test
    public void firstLoginSiteSetupKeepsTheLevel0NodeLimitAndLogsOut() throws Exception {
        // false means the account has never logged in, so the first log-in asks for site setup.
        String host = unique("first"), email = newAccount(host, false);
        logIn(email, "secret123");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View v = page(FragmentModifySite.class);
        assertEquals(host, text(v, R.id.editText_modifysite));
        android.widget.Checkable sh = v.findViewById(R.id.switchButton_sh), us = v.findViewById(R.id.switchButton_us);
        // At level "0", after tapping SH and then US only US is on, keeping the node limit.
        v.findViewById(R.id.switchButton_sh).performClick();
        v.findViewById(R.id.switchButton_us).performClick();
        assertFalse(sh.isChecked());
        assertTrue(us.isChecked());
        v.findViewById(R.id.button_modifysite_confirm).performClick();
        // The confirm dialog's first text names the US node.
        assertTrue(texts(alert().getWindow().getDecorView()).get(0).contains(main.getString(R.string.Site_NodeUS)));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running just one main-looper task handles the button alone, so the destroy below comes
        // before the edit's answer.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button: the edit goes out and the log-out starts
        // The system then destroys the finished activity, before the edit's answer arrives.
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Log-out has cleared the stored user data.
        assertEquals(null, SharedPreferencesHelper.getInstance().retrieveObject("User_Data"));
        // The wait holds until the static first-login flag is cleared.
        waitFor(() -> !MainActivity.firstlogin);
        String token = api().doLogin(email, "secret123", "").execute().body().getUser_token();
        // The edit still reaches the server after the activity is gone, leaving TW01|US01.
        assertEquals("TW01|US01", api().getSite("PHPSESSID=" + token).execute().body().list[0].node);
    }
}
