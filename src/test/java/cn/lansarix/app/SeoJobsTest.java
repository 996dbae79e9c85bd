/*
 * Runs the SEO tab's user jobs and rules under Robolectric, each starting MainActivity through
 * logIn and moving through it by performing clicks on the real views. Tests wait on state with
 * waitFor (short) or waitLong (up to 90 seconds) rather than fixed sleeps, then check views,
 * toasts, dialogs, notifications and the app's SQLite tables read through a static Mydbhelper.
 * Expected ranks are worked out separately: the same engine result pages are fetched with Jsoup
 * and passed through rank(). The fields controller, main and helper are shared per test. The
 * @Before step resets app statics. The @After step dismisses dialogs, destroys the activity, joins
 * the ranking threads and only then closes the database, so no running pass writes to a closed
 * helper.
 */
package cn.lansarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.MainActivity;
import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.Adapter.ChartURLAdapter;
import cn.lansarix.app.Fragments.FragmentSeo;
import cn.lansarix.app.Fragments.FragmentSeo2;
import cn.lansarix.app.Fragments.FragmentSeoKeywordAdd;
import cn.lansarix.app.Fragments.FragmentSeoKeywordChart;
import cn.lansarix.app.Fragments.FragmentSeoKeywords;
import cn.lansarix.app.Fragments.FragmentSeoMobileSupport;
import cn.lansarix.app.Fragments.FragmentSeoOptimize;
import cn.lansarix.app.Fragments.FragmentShareCount;
import cn.lansarix.app.Fragments.FragmentWebData;
import cn.lansarix.app.Fragments.FragmentSeoAlexaRank;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SEO tab jobs (JOBS.md 15-23), each run from the login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeoJobsTest extends AppTestBase {
    /**
     * SITE is the first entry of the account's site picker, and every rank check looks for it
     * inside result addresses. DATA is a path relative to the working directory, where the tests
     * read the alexa and share-count fixture files.
     */
    private static final String SITE = "www.greenleaf-tea.example", DATA = "stubs/server/data/";
    /**
     * Stays null in tests that never call logIn, such as the database-only ones, so stopWork skips
     * the lifecycle calls for them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Statics survive between tests in one sandbox, so each test puts them back to their
     * first-launch values before any activity is built.
     */
    @Before
    public void freshProcess() throws Exception {
        // What a new app process starts with (these statics outlive one test in the sandbox).
        MainActivity.spinnerindex = 0;
        // The warm-up fetch that follows loads Jsoup's classes with a long timeout, so that the
        // class-loading delay does not count against the 500 ms the page check allows per page.
        FragmentSeo.photodata = "";
        // The page check allows 500 ms per page: load the HTML parser's classes before it runs.
        Jsoup.connect("http://" + SITE + "/about.html").timeout(30000).get();
    }

    /** Leaves the app: closes its dialogs (the progress one is shared by all pages), ends the activity,
     *  so a rank pass still running stops, and waits for the app's worker threads. */
    @After
    public void stopWork() throws InterruptedException {
        // Checking isShowing skips dialogs that were already dismissed. The progress dialog is
        // shared, so it has to be closed before the activity goes away.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // Drives the activity through the normal teardown order. A ranking pass still running sees
        // its host destroyed and stops.
        if (controller != null) controller.pause().stop().destroy();
        // Joining before closing the helper means no ranking or alarm thread is still writing to
        // the database when the connection closes.
        joinWorkers();
        if (helper != null) helper.close();
        // helper is static: clearing it makes the next test's db() open a new helper against that
        // test's own app data.
        helper = null;
    }

    /**
     * Waits for threads that the keyword list and the alarm service start. The threads are matched
     * by class name and cannot be kept as references, because the app creates them.
     */
    private static void joinWorkers() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A Thread subclass declared inside a class, named or anonymous, has a binary name
            // that starts with the outer class name followed by '$'. A prefix test therefore
            // catches those threads.
            String name = t.getClass().getName();
            // Each join is capped at 60 seconds. A thread still alive after that is left running
            // and teardown carries on.
            if (name.startsWith(FragmentSeoKeywords.class.getName()) || name.startsWith(SERPAlarmService.class.getName())) t.join(60000);
        }
    }

    // ---- jobs ----

    @Test
    public void seoTabShowsSitePickerAndTileFigures() {
        logIn("user@mail.example", "password123");
        FragmentSeo seo = openSeo();
        // The bottom navigation's SEO radio button must be checked once the tab is shown.
        assertTrue(((RadioButton) main.findViewById(R.id.nav_button_seo)).isChecked());
        Spinner sites = seo.getView().findViewById(R.id.Spinner_URL);
        // The picker lists the account's sites in server order, with SITE at index 0, which the
        // tab selects first.
        assertEquals(List.of(SITE, "old.bluewave.example"), items(sites.getAdapter()));
        // The result label is a count, a space, then the seo_9 string, so the suffix is built once
        // with its leading space.
        String items = " " + main.getString(R.string.seo_9);
        assertEquals("0" + items, text(seo, R.id.SEO_ResultNum));
        // The offline site cannot be read, so every tag counts as missing; back on the first site the count is its own again.
        sites.setSelection(1);
        // Selecting the offline site starts a new read. waitFor polls until that site's figure, 12
        // missing tags, replaces the first site's figure.
        waitFor(() -> text(seo, R.id.SEO_ResultNum).equals("12" + items));
        sites.setSelection(0);
        waitFor(() -> text(seo, R.id.SEO_ResultNum).equals("0" + items));
    }

    @Test
    public void pageCheckListsMissingTagsAndBrokenImages() {
        // A second account whose only site gives a different missing-tag count.
        logIn("new.user@mail.example", "welcome123");
        FragmentSeo seo = openSeo();
        // That site misses 11 tags, which matches the 11 group titles expected below.
        assertEquals("11 " + main.getString(R.string.seo_9), text(seo, R.id.SEO_ResultNum));
        seo.getView().findViewById(R.id.SEO_L_Optimize).performClick();
        ExpandableListView list = fragment("fragmentSeoOptimize").getView().findViewById(R.id.expListView);
        // The list adapter fills asynchronously, so the test waits for at least one group before
        // reading titles.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Group objects are compared through toString, in the order the page check adds them.
        for (int i = 0; i < groups.getGroupCount(); i++) titles.add(groups.getGroup(i).toString());
        List<String> expected = new ArrayList<>();
        // Ten meta-tag titles come first and the image-validity group last, so the image group
        // sits at index 10. The child check below relies on that index.
        for (int id : new int[]{R.string.SEODetail_Title_MetaNameDescription, R.string.SEODetail_Title_MetaItempropName,
                R.string.SEODetail_Title_MetaItempropDescription, R.string.SEODetail_Title_MetaItempropImage,
                R.string.SEODetail_Title_MetaNameTwitterTitle, R.string.SEODetail_Title_MetaNameTwitterDescription,
                R.string.SEODetail_Title_MetaNameTwitterImage, R.string.SEODetail_Title_MetaPropertyType,
                R.string.SEODetail_Title_MetaPropertyImage, R.string.SEODetail_Title_MetaPropertyDescription, R.string.SEODetail_Title_ImgValid})
            expected.add(main.getString(id));
        assertEquals(expected, titles);
        // The broken-image group's first child is the fixed detail string, not a list of image
        // addresses.
        assertEquals(main.getString(R.string.SEODetail_Detail_ImgValid), groups.getChild(10, 0));
    }

    @Test
    public void keywordRanksAddRefreshExportAndDelete() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentSeoKeywords list = openKeywords(openSeo());
        assertEquals(SITE, text(list, R.id.url));
        addKeywords(list, "coffee", true);
        assertEquals(main.getString(R.string.feedback_success_title), ShadowToast.getTextOfLatestToast());
        ListView rows = list.getView().findViewById(R.id.seokeyword_list);
        // No page of the site mentions coffee: neither engine lists it, so it is not ranked (101, shown as ">100").
        int baidu = rank(results("baidu", "coffee")), bing = rank(results("bing", "coffee"));
        assertEquals(List.of(101, 101), List.of(baidu, bing));
        // The keyword's row id links it to its stored result addresses in the url table.
        String id = keyword("coffee").get("_id");
        // 30 url rows for the keyword means the pass finished storing its result addresses.
        // passRunning also has to turn false, so that the list has redrawn before its row is read.
        waitLong(() -> count("url", "keywordid=?", id) == 30 && !passRunning());
        // A stored rank of 101 shows as ">100". The columns are keyword, Baidu, Bing.
        assertEquals(List.of("coffee", ">100", ">100"), texts(rows.getAdapter().getView(0, null, rows)));
        Map<String, String> row = keyword("coffee");
        // The current rank and the first history slot hold the same value after a first pass, and
        // date1 is today in yyyy/MM/dd form.
        assertEquals(List.of("" + baidu, "" + baidu, "" + bing, "" + bing, today(0)),
                List.of(row.get("rankbaidu"), row.get("baidu1"), row.get("rankbing"), row.get("bing1"), row.get("date1")));
        // Refresh exports the list to CSV and ranks again.
        list.getView().findViewById(R.id.reflashbtn).performClick();
        // The refresh button raises the shared progress dialog while it ranks again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The export file lands in the external storage root. It holds a quoted header line and
        // then one quoted line per keyword, in the order url, keyword, baidu, bing.
        File csv = new File(Environment.getExternalStorageDirectory(), "vandweb.csv");
        assertEquals(List.of("\"Url\",\"keyword\",\"baidu\",\"bing\"", "\"" + SITE + "\",\"coffee\",\"" + baidu + "\",\"" + bing + "\""),
                Files.readAllLines(csv.toPath()));
        // Edit, mark the row while that pass runs, delete once it has ended.
        TextView edit = list.getView().findViewById(R.id.seokeyword_edit);
        // The first tap switches the list to edit mode and relabels the same view as Delete. Row
        // contents do not change.
        edit.performClick();
        assertEquals(main.getString(R.string.Delete), edit.getText().toString());
        assertEquals(List.of("coffee", ">100", ">100"), texts(rows.getAdapter().getView(0, null, rows)));
        // Tapping a row in edit mode marks it. The pass started by refresh must still be alive at
        // that moment, which the next assertion checks.
        rows.performItemClick(null, 0, 0);
        assertTrue(passRunning());
        waitLong(() -> !passRunning());
        // The second tap, after the pass ended, deletes the marked rows from the adapter and from
        // mytable.
        edit.performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, count("mytable", "keyword=?", "coffee"));
        // A pass ranks the site it started for while the other site's list is shown; that list's keyword is ranked next.
        addKeywords(list, "nutty", true);
        // Back returns to the SEO tab, which is hidden rather than removed, so the same fragment
        // instance is found again.
        main.onBackPressed();
        FragmentSeo seo = fragment(FragmentSeo.class.getName());
        waitFor(() -> !seo.isHidden());
        ((Spinner) seo.getView().findViewById(R.id.Spinner_URL)).setSelection(1);
        openKeywords(seo);
        // The list fragment is reused, so the test waits for its url label to switch to the second
        // site.
        waitFor(() -> !list.isHidden() && text(list, R.id.url).equals("old.bluewave.example"));
        addKeywords(list, "surf", true);
        // Adding "surf" while the "nutty" pass is alive must not start a second concurrent pass;
        // the check at 203 counts threads.
        assertTrue(passRunning());
        // Nutty's pass ends while the main thread waits, refresh is tapped before that end is handled: one pass runs.
        waitLong(() -> today(0).equals(keyword("nutty").get("date1")));
        // Spins without idling the main looper, so the pass thread can end while its end message
        // stays unhandled. It fails if that takes over 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; passThreads() > 0; Thread.sleep(20)) assertTrue(System.currentTimeMillis() < end);
        // Refresh is tapped while the end of the earlier pass is still queued.
        list.getView().findViewById(R.id.reflashbtn).performClick();
        // Idling now handles both the queued end and the refresh. Exactly one new pass may come
        // out of the two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, passThreads());
        waitLong(() -> today(0).equals(keyword("surf").get("date1")) && !passRunning());
        Map<String, String> nutty = keyword("nutty"), surf = keyword("surf");
        // "nutty" gets its engine ranks, while "surf" on the second site is absent from both
        // engines and stays 101.
        assertEquals(List.of("" + rank(results("baidu", "nutty")), "" + rank(results("bing", "nutty")), "101", "101"),
                List.of(nutty.get("rankbaidu"), nutty.get("rankbing"), surf.get("rankbaidu"), surf.get("rankbing")));
        // The list shown is the second site's, so its single row is "surf".
        assertEquals(List.of("surf", ">100", ">100"), texts(rows.getAdapter().getView(0, null, rows)));
    }

    @Test
    public void keywordChartShowsHistoryAndResultUrlsPerEngine() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentSeoKeywords list = openKeywords(openSeo());
        // Only the site's own page mentions "nutty": both engines list it first, and only it.
        addKeywords(list, "green tea\nnutty", true);
        String id = keyword("green tea").get("_id"), second = keyword("nutty").get("_id");
        waitLong(() -> count("url", "keywordid=?", second) == 30 && !passRunning());
        ListView rows = list.getView().findViewById(R.id.seokeyword_list);
        // getChildAt uses the laid-out row views, so this checks what is on screen, not just what
        // the adapter would build.
        assertEquals(List.of("nutty", "1", "1"), texts(rows.getChildAt(1))); // the found rank is on screen
        // Row 0 is "green tea". Tapping outside edit mode opens its chart page.
        rows.performItemClick(null, 0, 0);
        FragmentSeoKeywordChart chart = fragment(FragmentSeoKeywordChart.class.getName());
        assertEquals(main.getString(R.string.SERP_Charts_Keyword_Title) + "green tea", text(chart, R.id.KeywordChartKey));
        ChartURLAdapter urls = (ChartURLAdapter) ((ListView) chart.getView().findViewById(R.id.ChartListview)).getAdapter();
        // The chart lists one line per stored result position, 30 in all.
        assertEquals(30, urls.getCount());
        String[] tabs = {"baidu", "bing"};
        int[] layouts = {R.id.BaiduLayout, R.id.BingLayout};
        // e indexes tabs and layouts: 0 is Baidu, 1 is Bing. In the chart adapter's cvurlarray,
        // their address columns are 3 and 4, which is e + 3.
        for (int e = 0; e < 2; e++) {
            chart.getView().findViewById(layouts[e]).performClick();
            List<String> engine = results(tabs[e], "green tea");
            // rankText fills the title template with the rank and the suffix template with today's
            // date.
            assertEquals(rankText(rank(engine)), text(chart, R.id.KeywordChartRank));
            // Today's rank 1 plots at 100, days without a rank at 0.
            assertEquals(List.of(100f, 0f, 0f, 0f, 0f, 0f, 0f), plotted(chart.getView().findViewById(R.id.KeywordChart)));
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 30; i++) shown.add(urls.cvurlarray[i][e + 3]);
            // The stored addresses are the engine's first 30 results, in order.
            assertEquals(engine.subList(0, 30), shown);
        }
        // Google is tracked by the daily re-rank only: no rank yet.
        chart.getView().findViewById(R.id.GoogleLayout).performClick();
        // Google ranks come only from the scheduled re-rank, so the placeholder "..." stands in
        // the title.
        assertEquals(rankText("..."), text(chart, R.id.KeywordChartRank));
        // The second keyword's result addresses are its own, none left over from "green tea".
        main.onBackPressed();
        waitFor(() -> !list.isHidden());
        // Position 1 is "nutty". The chart fragment is reused, so the test waits for its title to
        // change.
        rows.performItemClick(null, 1, 1);
        waitFor(() -> !chart.isHidden() && text(chart, R.id.KeywordChartKey).endsWith("nutty"));
        ListView shownUrls = chart.getView().findViewById(R.id.ChartListview);
        // The chart reopens on the Baidu tab, so row 0 shows Baidu's first result for "nutty".
        assertTrue(texts(urls.getView(0, null, shownUrls)).contains(results("baidu", "nutty").get(0))); // it opens on Baidu again
        for (int e = 0; e < 2; e++) {
            List<String> own = results(tabs[e], "nutty");
            // Null entries are allowed for positions an engine left empty. Any address present
            // must come from this keyword's own results.
            for (int i = 0; i < 30; i++) assertTrue(urls.cvurlarray[i][e + 3], urls.cvurlarray[i][e + 3] == null || own.contains(urls.cvurlarray[i][e + 3]));
        }
        // Back while a pass runs starts no second one. A keyword added meanwhile has no URLs yet, and its chart lists none.
        main.onBackPressed();
        // Adding "oolong" right after Back. Its url rows do not exist yet, so its chart must list
        // zero addresses.
        addKeywords(list, "oolong", true);
        rows.performItemClick(null, 2, 2);
        waitFor(() -> !chart.isHidden() && text(chart, R.id.KeywordChartKey).endsWith("oolong"));
        assertEquals(0, urls.getCount());
        main.onBackPressed();
        waitLong(() -> !list.isHidden() && !passRunning());
        // "oolong" unranked as when added: charts opened while the next pass finds its Baidu and its Bing rank, each time then
        // Back, keep the ranks found, and each keyword's URLs are its own.
        db().update("mytable", values("rankbaidu", "...", "rankbing", "..."), "keyword=?", new String[]{"oolong"});
        list.getView().findViewById(R.id.reflashbtn).performClick();
        // column is the list column of the engine: 1 for Baidu, 2 for Bing. found is the rank the
        // pass should write for "oolong".
        for (int e = 0; e < 2; e++) {
            int column = e + 1, found = rank(results(tabs[e], "oolong"));
            // Row 2 is "oolong". The wait ends when that engine's column shows the rank just
            // found, while the pass may still be on the other engine.
            waitLong(() -> texts(rows.getAdapter().getView(2, null, rows)).get(column).equals("" + found));
            // A chart is opened and closed with Back mid-pass, which must not undo or repeat the
            // rank just written.
            rows.performItemClick(null, 0, 0);
            waitFor(() -> !chart.isHidden());
            main.onBackPressed();
        }
        waitLong(() -> !list.isHidden() && !passRunning());
        List<String> keywords = List.of("green tea", "nutty", "oolong");
        for (int j = 0; j < 3; j++) {
            String k = keywords.get(j);
            Map<String, String> row = keyword(k);
            List<String> shown = new ArrayList<>(List.of(k));
            for (int e = 0; e < 2; e++) {
                List<String> own = results(tabs[e], k), stored = new ArrayList<>();
                // Stored addresses are read in urlid order, the order the pass inserted them,
                // using the baiduurl or bingurl column.
                try (Cursor c = db().query("url", new String[]{tabs[e] + "url"}, "keywordid=?", new String[]{row.get("_id")}, null, null, "urlid")) {
                    while (c.moveToNext()) stored.add(c.getString(0));
                }
                // The first stored address must equal the engine's first result, and the message
                // names the keyword on failure.
                assertEquals(k, own.get(0), stored.get(0));
                for (int i = 0; i < 30; i++) assertTrue(k + " " + stored.get(i), stored.get(i) == null || own.contains(stored.get(i)));
                assertEquals(k, "" + rank(own), row.get("rank" + tabs[e]));
                // Builds the row's expected screen text, turning 101 into ">100" just as the list
                // does.
                shown.add(rank(own) > 100 ? ">100" : "" + rank(own));
            }
            assertEquals(shown, texts(rows.getChildAt(j))); // on screen
        }
    }

    /** Whether a keyword ranking pass is still running: one was alive before the main thread handled what passes sent, or one is alive after (a pass's end may start the next). */
    private static boolean passRunning() {
        // A pass may end and post its finish before the looper runs, so liveness is sampled first.
        // Handling that finish can start the next pass, so liveness is sampled again after idling.
        boolean before = passThreads() > 0;
        shadowOf(Looper.getMainLooper()).idle();
        return before || passThreads() > 0;
    }

    /** Keyword ranking passes alive now; the main thread is left waiting. */
    private static int passThreads() {
        // Counts only live threads whose class is nested in the keyword list class; the main
        // looper is not touched.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getClass().getName().startsWith(FragmentSeoKeywords.class.getName())) n++;
        return n;
    }

    @Test
    public void dailyReRankRunsOnTheStoredScheduleAndNotifies() throws Exception {
        // The schedule is an hour of the day: keep the run inside one hour.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) > 30) Thread.sleep(1000);
        logIn("user@mail.example", "password123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Setting_Push_Center, 0);
        waitFor(() -> main.findViewById(R.id.SerpPushAlarm) != null);
        main.findViewById(R.id.SerpPushAlarm).performClick();
        waitFor(() -> main.findViewById(R.id.keyword_push_All) != null);
        // The All option sets the push day column to "All".
        main.findViewById(R.id.keyword_push_All).performClick();
        Calendar now = Calendar.getInstance();
        TimePicker time = main.findViewById(R.id.timepicker);
        // The hour is kept and the minute moved one ahead. At minute 59 that wraps to 0, and the
        // stored hour is still the current one.
        time.setHour(now.get(Calendar.HOUR_OF_DAY));
        time.setMinute((now.get(Calendar.MINUTE) + 1) % 60);
        // The time picker's change is written straight to keywordpushdata. Its first row holds the
        // day and the hour as strings.
        Map<String, String> push = first("keywordpushdata", null);
        assertEquals(List.of("All", "" + now.get(Calendar.HOUR_OF_DAY)), List.of(push.get("pushday"), push.get("pushhour")));
        // The seeded keyword starts with "..." ranks, so any numbers the service writes come from
        // its own run.
        seedKeyword("green tea");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // startCommand hands the service the intent that triggers the scheduled run. Notification
        // id 1 is checked below.
        Robolectric.buildService(SERPAlarmService.class, new Intent(main, SERPAlarmService.class)).create().startCommand(0, 1);
        waitLong(() -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(main.getString(R.string.KeywordNotification_Alert_Title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.SERP_Updatecomplete_Title), n.extras.getString(Notification.EXTRA_TEXT));
        Map<String, String> row = keyword("green tea");
        // The seeded keyword is found first on all three engines, so each current rank is "1" and
        // date1 becomes today.
        assertEquals(List.of("1", "1", "1", today(0)), List.of(row.get("rankgoogle"), row.get("rankbaidu"), row.get("rankbing"), row.get("date1")));
    }

    @Test
    public void alexaRankAndItsWeeklyHistory() throws Exception {
        // A reading from 8 days ago: the new one moves it down a slot.
        ContentValues old = values("alexavalue1", "200000.0", "alexavalue2", "210000.0", "date1", today(-8), "date2", today(-15));
        // The stored history holds one reading 8 days old and one 15 days old. A new reading
        // should push each one slot further back.
        db().insert("alexadata", null, old);
        logIn("user@mail.example", "password123");
        FragmentSeo seo = openSeo();
        seo.getView().findViewById(R.id.SEO_L_Alexa).performClick();
        FragmentSeoAlexaRank page = fragment(FragmentSeoAlexaRank.class.getName());
        // The fixture holds lines of the form host=rank. The number after "SITE=" is the expected
        // rank.
        long rank = Long.parseLong(Files.readAllLines(Paths.get(DATA + "alexa.properties")).stream()
                .filter(l -> l.startsWith(SITE + "=")).findFirst().get().substring(SITE.length() + 1));
        // The page formats the rank with the default locale's grouping, so the expected text is
        // built the same way.
        waitFor(() -> text(page, R.id.SEO_Alexa_Rank).equals(NumberFormat.getInstance().format(rank)));
        Map<String, String> row = first("alexadata", null);
        // Values are stored as decimal strings. The new reading takes slot 1, the older two shift
        // to slots 2 and 3, an unused slot 4 reads "0", and the dates shift the same way.
        assertEquals(List.of(rank + ".0", "200000.0", "210000.0", "0", today(0), today(-8), today(-15)), List.of(row.get("alexavalue1"),
                row.get("alexavalue2"), row.get("alexavalue3"), row.get("alexavalue4"), row.get("date1"), row.get("date2"), row.get("date3")));
        // Seven points oldest first: four empty slots plot 0, then the 15-day, the 8-day and
        // today's reading.
        assertEquals(List.of(0f, 0f, 0f, 0f, 210000f, 200000f, (float) rank), plotted(page.getView().findViewById(R.id.AlexaLineChart)));
    }

    @Test
    public void mobileCheckShowsScreenshotAndVerdict() {
        logIn("user@mail.example", "password123");
        FragmentSeo seo = openSeo();
        seo.getView().findViewById(R.id.SEO_L_MobileWeb).performClick();
        Fragment page = fragment("fragmentSeoMobileSupport");
        // The verdict text on the tile changes before the detail page is read.
        assertEquals(main.getString(R.string.SEO_Support), text(seo, R.id.SEO_Mobile_Support_Text));
        // The screenshot is decoded into the image view, and its size is checked to be 180 by 320.
        Bitmap shot = ((BitmapDrawable) ((ImageView) page.getView().findViewById(R.id.SEO_Suppot_photo)).getDrawable()).getBitmap();
        assertEquals(List.of(180, 320), List.of(shot.getWidth(), shot.getHeight()));
        assertEquals(main.getString(R.string.MobileFriendly_Description), text(page, R.id.SEO_Mobile_Support_Text_Down));
    }

    @Test
    public void shareCountsPerServiceAndSiteChooser() throws Exception {
        logIn("user@mail.example", "password123");
        openSeo().getView().findViewById(R.id.SEO_L_SpeedCheck).performClick();
        FragmentShareCount page = fragment(FragmentShareCount.class.getName());
        ListView list = page.getView().findViewById(R.id.sharecount_list);
        // sharecounts.txt: host facebook googleplus linkedin pinterest stumbleupon weibo vk
        String[] c = Files.readAllLines(Paths.get(DATA + "sharecounts.txt")).stream().filter(l -> l.startsWith(SITE + " ")).findFirst().get().split(" ");
        // The page lists services in its own order, Facebook, Google+, Pinterest, Linkedin, Weibo,
        // so Pinterest's c[4] comes before Linkedin's c[3].
        List<String> expected = List.of("Facebook", c[1], "Google+", c[2], "Pinterest", c[4], "Linkedin", c[3], "Weibo", c[6]);
        waitFor(() -> shareRows(list).equals(expected));
        assertEquals(SITE, text(page, R.id.sharecount_site));
        page.getView().findViewById(R.id.sharecount_site).performClick();
        // Tapping the site name raises a simple list of the account's sites, which is found
        // through the activity's views.
        waitFor(() -> main.findViewById(R.id.simplelist_listview) != null);
        ListView chooser = main.findViewById(R.id.simplelist_listview);
        assertEquals(List.of(SITE, "old.bluewave.example"), items(chooser.getAdapter()));
        chooser.performItemClick(null, 1, 1);
        waitFor(() -> text(page, R.id.sharecount_site).equals("old.bluewave.example"));
        // The second site has no counts in the fixture, so every service shows 0.
        waitFor(() -> shareRows(list).equals(List.of("Facebook", "0", "Google+", "0", "Pinterest", "0", "Linkedin", "0", "Weibo", "0")));
    }

    @Test
    public void visitorAnalyticsForTheSiteAndAChosenDate() {
        logIn("user@mail.example", "password123");
        openSeo().getView().findViewById(R.id.SEO_R_Web_Data).performClick();
        FragmentWebData page = fragment(FragmentWebData.class.getName());
        // The figures come from an asynchronous read, so the test first waits for any text.
        waitFor(() -> text(page, R.id.Brosevalue).length() > 0);
        // The dashboard has just read the site's page, so today has visits.
        assertFalse(text(page, R.id.Brosevalue).startsWith("0\n"));
        assertTrue(Integer.parseInt(text(page, R.id.Currentalluser)) > 0);
        ViewGroup pages = page.getView().findViewById(R.id.Currentbrose);
        // The row count of the current-pages list is kept to show that a date change does not
        // alter it.
        int rows = pages.getChildCount();
        assertTrue(texts(pages).contains("/"));
        page.getView().findViewById(R.id.DatePicker).performClick();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 selects January.
        dialog.updateDate(2020, 0, 1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The picker label shows the chosen date in yyyy/MM/dd form, and the visit count for that
        // day is zero.
        waitFor(() -> text(page, R.id.DatePicker).startsWith("2020/01/01") && text(page, R.id.Brosevalue).startsWith("0\n"));
        assertEquals(rows, pages.getChildCount());
        // Shown again for the dashboard's other site (nobody visits it), the figures are that site's.
        main.onBackPressed();
        FragmentSeo seo = fragment(FragmentSeo.class.getName());
        ((Spinner) seo.getView().findViewById(R.id.Spinner_URL)).setSelection(1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        seo.getView().findViewById(R.id.SEO_R_Web_Data).performClick();
        // The page fragment is reused, and the second site's pages list ends up empty.
        waitFor(() -> !page.isHidden() && pages.getChildCount() == 0);
    }

    // ---- rules ----

    @Test
    public void keywordListAndAddPageCapTenKeywords() {
        // Nine stored keywords leave room for exactly one more under the cap of ten.
        for (int i = 1; i <= 9; i++) seedKeyword("tea " + i);
        logIn("user@mail.example", "password123");
        FragmentSeoKeywords list = openKeywords(openSeo());
        list.getView().findViewById(R.id.addkeyword).performClick();
        FragmentSeoKeywordAdd add = fragment(FragmentSeoKeywordAdd.class.getName());
        EditText input = add.getView().findViewById(R.id.keywordsfillin);
        // Two lines would make 11, so the whole add is refused with the alert toast and no line is
        // stored.
        input.setText("oolong\nsurf");
        add.getView().findViewById(R.id.addkeyword_complete).performClick();
        assertEquals(main.getString(R.string.SERP_Add_Alert), ShadowToast.getTextOfLatestToast());
        assertEquals(9, count("mytable", "webname=?", SITE));
        // One line makes exactly 10, which is allowed, and the page returns to the list.
        input.setText("oolong");
        add.getView().findViewById(R.id.addkeyword_complete).performClick();
        waitFor(() -> !list.isHidden() && add.isHidden());
        assertEquals(10, count("mytable", "webname=?", SITE));
        int toasts = ShadowToast.shownToastCount();
        // At 10 the add button only toasts the alert: the toast count rises by one and the add
        // page stays hidden.
        list.getView().findViewById(R.id.addkeyword).performClick();
        // A condition that is already true makes waitFor pump pending work once before the checks.
        waitFor(() -> true);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.SERP_Add_Alert), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isHidden());
        // Shown again for the dashboard's other site, the page lists that site's keywords.
        main.onBackPressed();
        FragmentSeo seo = fragment(FragmentSeo.class.getName());
        ((Spinner) seo.getView().findViewById(R.id.Spinner_URL)).setSelection(1);
        openKeywords(seo);
        waitFor(() -> !list.isHidden());
        assertEquals("old.bluewave.example", text(list, R.id.url));
        // Once the second site is selected, the reused list shows that site, which has no
        // keywords.
        assertEquals(0, ((ListView) list.getView().findViewById(R.id.seokeyword_list)).getAdapter().getCount());
    }

    @Test
    public void untickedEngineStaysUntrackedNextToTrackedKeywords() throws Exception {
        logIn("user@mail.example", "password123");
        FragmentSeoKeywords list = openKeywords(openSeo());
        addKeywords(list, "green tea", true);
        String tracked = keyword("green tea").get("_id");
        // "green tea" is ranked completely first, so the later pass has only "garden" to rank.
        waitLong(() -> count("url", "keywordid=?", tracked) == 30 && !passRunning());
        // false unticks Bing on the add page, so "garden" is tracked on Baidu only.
        addKeywords(list, "garden", false);
        String baiduOnly = keyword("garden").get("_id");
        // The pass ranks "green tea" on both engines, then "garden" on Baidu only.
        waitLong(() -> count("url", "keywordid=?", baiduOnly) == 30 && !passRunning());
        int baidu = rank(results("baidu", "garden"));
        Map<String, String> row = keyword("garden");
        // rankbing "-" marks Bing as untracked, while the history slot bing1 carries 101.
        assertEquals(List.of("" + baidu, "-", "101"), List.of(row.get("rankbaidu"), row.get("rankbing"), row.get("bing1")));
        list.getView().findViewById(R.id.reflashbtn).performClick();
        ListView rows = list.getView().findViewById(R.id.seokeyword_list);
        // Refresh redraws the list, and the untracked Bing column shows the bing1 value of 101 as
        // ">100".
        assertEquals(List.of("garden", "" + baidu, ">100"), texts(rows.getAdapter().getView(1, null, rows)));
    }

    @Test
    public void reRankShiftsTheHistoryOnANewDayOnly() throws Exception {
        // No schedule stored: the run ranks but posts nothing.
        seedKeyword("coffee", "google1", "5", "baidu1", "7", "bing1", "9", "date1", today(-1), "date2", "2001/01/01");
        // date1 is today, so this row must be updated in place without shifting. Bing is untracked
        // through "-".
        seedKeyword("green tea", "rankbing", "-", "bing1", "33", "baidu2", "44", "date1", today(0), "date2", "2001/01/02");
        Context app = RuntimeEnvironment.getApplication();
        // Only create is called, with no startCommand. The re-rank runs from creation, and no
        // schedule row exists.
        Robolectric.buildService(SERPAlarmService.class, new Intent(app, SERPAlarmService.class)).create();
        // The service's worker threads are joined, then the main looper is idled so that anything
        // they posted gets handled.
        joinWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        // No page of the site mentions coffee: no engine lists it, its new ranks read N/A.
        Map<String, String> a = keyword("coffee"), b = keyword("green tea");
        // Traced for "coffee": the old google1 5, baidu1 7 and bing1 9 move to slot 2. The new
        // slot 1 and the current Google rank read N/A, and the dates shift from today back through
        // yesterday.
        assertEquals(List.of("N/A", "N/A", "5", "N/A", "7", "N/A", "9", today(0), today(-1), "2001/01/01"),
                List.of(a.get("rankgoogle"), a.get("google1"), a.get("google2"), a.get("baidu1"), a.get("baidu2"), a.get("bing1"),
                        a.get("bing2"), a.get("date1"), a.get("date2"), a.get("date3")));
        // Same day: the ranks are written, nothing shifts, and the untracked engine keeps its own values.
        assertEquals(List.of("1", "1", "44", "-", "33", today(0), "2001/01/02", "101"), List.of(b.get("rankbaidu"), b.get("baidu1"),
                b.get("baidu2"), b.get("rankbing"), b.get("bing1"), b.get("date1"), b.get("date2"), b.get("google2")));
        // No notification is posted without a stored schedule.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void keywordDatabaseTwoVersionsOldIsRebuilt() {
        // A version 5 database that has no URL table yet: the upgrade to 7 rebuilds every table.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("mydb", 0, null);
        old.execSQL("CREATE TABLE mytable (_id integer primary key, webname text, keyword text)");
        old.setVersion(5);
        old.close();
        // seedKeyword opens the helper, which runs the upgrade from 5 before the insert.
        seedKeyword("green tea");
        // The rebuilt mytable fills the deepest history slots with defaults, 101 for bing7 and "-"
        // for date7, and the new url table exists and is empty.
        assertEquals(List.of("101", "-", "0"), List.of(keyword("green tea").get("bing7"), keyword("green tea").get("date7"), "" + count("url", null)));
    }

    @Test
    public void mobileVerdictNeedsAnAverageScoreOfFifty() {
        // shop.bluewave.example: no viewport and a fixed width (usability 15), speed 76: average 45.
        logIn("new.user@mail.example", "welcome123");
        FragmentSeo seo = openSeo();
        seo.getView().findViewById(R.id.SEO_L_MobileWeb).performClick();
        // The tile shows the not-supported text once the check returns.
        waitFor(() -> text(seo, R.id.SEO_Mobile_Support_Text).equals(main.getString(R.string.SEO_NotSupport)));
        // An unfriendly verdict opens no detail page, so no fragment carries that tag.
        assertNull(main.getFragmentManager().findFragmentByTag("fragmentSeoMobileSupport"));
        // Tapped again, the tile opens no page showing the site as friendly.
        seo.getView().findViewById(R.id.SEO_L_MobileWeb).performClick();
        // Lets any work queued by the second tap run before checking again.
        waitFor(() -> true);
        assertNull(main.getFragmentManager().findFragmentByTag("fragmentSeoMobileSupport"));
    }

    @Test
    public void mobilePageGivenASiteChecksThatSite() {
        logIn("user@mail.example", "password123");
        FragmentSeo seo = openSeo();
        // The offline site has no check result: unfriendly, and the wait is over.
        seo.GoInFragment(FragmentSeoMobileSupport.class.getName(), "old.bluewave.example");
        Fragment page = fragment(FragmentSeoMobileSupport.class.getName());
        // waitForCalls lets the page's pending requests finish before its text and dialog are
        // read.
        waitForCalls();
        String friendly = main.getString(R.string.MobileFriendly_Description), unfriendly = main.getString(R.string.MobileUnfriendly_Description);
        // A site with no check result is shown as unfriendly, and the progress dialog closes.
        assertEquals(unfriendly, text(page, R.id.SEO_Mobile_Support_Text_Down));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Shown again for each site: this one's screenshot and verdict, then shop.bluewave.example's (mean score 45).
        for (String site : List.of(SITE, "shop.bluewave.example")) {
            // Each round goes back to the tab and reopens the same page fragment for the next
            // site.
            main.onBackPressed();
            waitFor(() -> !seo.isHidden());
            seo.GoInFragment(FragmentSeoMobileSupport.class.getName(), site);
            waitFor(() -> !page.isHidden());
            waitForCalls();
            Bitmap shot = ((BitmapDrawable) ((ImageView) page.getView().findViewById(R.id.SEO_Suppot_photo)).getDrawable()).getBitmap();
            assertEquals(List.of(180, 320), List.of(shot.getWidth(), shot.getHeight()));
            // SITE is friendly. The shop site averages 45, below the 50 it needs, so it is
            // unfriendly.
            assertEquals(site.equals(SITE) ? friendly : unfriendly, text(page, R.id.SEO_Mobile_Support_Text_Down));
        }
    }

    @Test
    public void toolsTappedBeforeTheSiteListOpenNothingAndMobileCheckFailsOnce() throws Exception {
        logIn("user@mail.example", "password123");
        // A stand-in that does not know the session: the site list never loads.
        useServer(startServer(null));
        try {
            main.findViewById(R.id.nav_button_seo).performClick();
            FragmentSeo seo = fragment(FragmentSeo.class.getName());
            waitForCalls();
            // Share counts, Alexa and the tools list are tapped before any site is known. None of
            // them may open its page.
            seo.getView().findViewById(R.id.SEO_L_SpeedCheck).performClick();
            seo.getView().findViewById(R.id.SEO_L_Alexa).performClick();
            // An empty site string opens the tools list. Its first item would lead to the page
            // check.
            seo.GoInFragment(FragmentSeo2.class.getName(), "");
            FragmentSeo2 tools = fragment(FragmentSeo2.class.getName());
            ((ListView) tools.getView().findViewById(R.id.seo_listview)).performItemClick(null, 0, 0);
            waitForCalls();
            // The tag is passed as the message, so a failure names which page opened.
            for (String tag : List.of(FragmentShareCount.class.getName(), FragmentSeoAlexaRank.class.getName(), FragmentSeoOptimize.class.getName()))
                assertNull(tag, main.getFragmentManager().findFragmentByTag(tag));
            main.onBackPressed();
            waitFor(() -> !seo.isHidden());
            // No site address yet: the check is refused.
            seo.getView().findViewById(R.id.SEO_L_MobileWeb).performClick();
            waitForCalls();
            // With no site address, the tile shows the literal "Not Support".
            assertEquals("Not Support", text(seo, R.id.SEO_Mobile_Support_Text));
            // No network: the check fails once and is not sent again.
            useServer(deadPort());
            seo.getView().findViewById(R.id.SEO_L_MobileWeb).performClick();
            waitForCalls();
            // The failure text replaces the verdict, and the progress dialog is closed rather than
            // left up for a retry.
            assertEquals(main.getString(R.string.Tool_ObtainDataFail), text(seo, R.id.SEO_Mobile_Support_Text));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Switching back to PORT keeps later tests off this test's server even when an
            // assertion fails.
            useServer(PORT);
        }
    }

    @Test
    public void sitesAddedOrDeletedSinceTheSpinnerWasMade() throws Exception {
        // The site list changes during this test, so it gets a server of its own and the one other
        // tests use is left as it is.
        useServer(startServer(null)); // a stand-in of this test's own, since its sites change
        try {
            logIn("user@mail.example", "password123");
            FragmentSeo seo = openSeo();
            // The session cookie is built from the stored login token and sent straight to the
            // service calls.
            String cookie = "PHPSESSID=" + stored().token;
            // execute() runs the add synchronously on the test thread. isSuccessful checks for a
            // 2xx answer.
            assertTrue(NetworkManager.getInstance().getServices().addSite(cookie, "http", "www.tea-guide.example", "HK01").execute().isSuccessful());
            // The refresh button reloads the site list. The test waits for its dialog to close.
            seo.getView().findViewById(R.id.SEO_Reflash).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The figure stays SITE's own, since index 0 is still selected.
            assertEquals("0 " + main.getString(R.string.seo_9), text(seo, R.id.SEO_ResultNum));
            // Only the first site left: choosing the second one's stale entry ends the wait.
            for (int i = 1; i <= 2; i++)
                NetworkManager.getInstance().getServices().lockSite(cookie, NetworkManager.getInstance().getServices().getSite(cookie).execute().body().list[1].id).execute();
            ((Spinner) seo.getView().findViewById(R.id.Spinner_URL)).setSelection(1);
            waitForCalls();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            useServer(PORT);
        }
    }

    @Test
    public void refusedAnalyticsAndSiteListHideTheWait() {
        logIn("user@mail.example", "password123");
        FragmentSeo seo = openSeo();
        // A stand-in that does not know the session refuses both.
        useServer(startServer(null));
        try {
            // The analytics request is refused here. Opening the page must not leave the dialog
            // up.
            seo.getView().findViewById(R.id.SEO_R_Web_Data).performClick();
            fragment(FragmentWebData.class.getName());
            waitForCalls();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            main.onBackPressed();
            waitFor(() -> !seo.isHidden());
            // The refresh shows the dialog at once, and the refused site list then has to hide it.
            seo.getView().findViewById(R.id.SEO_Reflash).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitForCalls();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            useServer(PORT);
        }
    }

    // ---- helpers ----

    private void logIn(String email, String password) {
        // These jobs come after an account's first site setup (job 2): MainActivity starts as on a later login.
        Intent next = loginIntent(email, password).putExtra("firstlogin", false);
        // setup() runs create, start and resume, so views exist when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
    }

    /** The SEO tab, once its figures are in and its requests are done. */
    private FragmentSeo openSeo() {
        // The tab fragment is found by its class name tag once its view exists.
        main.findViewById(R.id.nav_button_seo).performClick();
        FragmentSeo seo = fragment(FragmentSeo.class.getName());
        // The result count is the first figure to appear. The closed dialog shows that the tab's
        // other requests are done.
        waitFor(() -> text(seo, R.id.SEO_ResultNum).length() > 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return seo;
    }

    private FragmentSeoKeywords openKeywords(FragmentSeo seo) {
        // The keyword page replaces the tab and is looked up by its class name tag.
        seo.getView().findViewById(R.id.SEO_L_Keyword).performClick();
        return fragment(FragmentSeoKeywords.class.getName());
    }

    /** Adds keywords on the add page, both engines ticked as it opens, or Bing unticked. */
    private void addKeywords(FragmentSeoKeywords list, String keywords, boolean bing) {
        list.getView().findViewById(R.id.addkeyword).performClick();
        FragmentSeoKeywordAdd add = fragment(FragmentSeoKeywordAdd.class.getName());
        waitFor(() -> !add.isHidden());
        // Both engine boxes must start ticked. Only Bing can be unticked, through a click.
        assertTrue(((CheckBox) add.getView().findViewById(R.id.checkBoxbaidu)).isChecked());
        assertTrue(((CheckBox) add.getView().findViewById(R.id.checkBoxbing)).isChecked());
        if (!bing) add.getView().findViewById(R.id.checkBoxbing).performClick();
        ((EditText) add.getView().findViewById(R.id.keywordsfillin)).setText(keywords);
        // The toast count is taken before submitting, so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        add.getView().findViewById(R.id.addkeyword_complete).performClick();
        // Submitting returns to the list: the add page is hidden and the list shown.
        waitFor(() -> !list.isHidden() && add.isHidden());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one success toast, however many lines
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(String tag) {
        // The fragment is ready only once both the tag lookup and its view are non-null. The cast
        // to T is unchecked and trusts the caller's type.
        waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null && main.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) main.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Fragment f, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static List<String> items(Adapter adapter) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null item into "null" instead of throwing.
        for (int i = 0; i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }

    private static List<String> shareRows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each share row yields its texts, name then count, and all rows are flattened into one
        // list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private String rankText(Object rank) {
        // Both templates use "%@" as their placeholder: the title takes the rank, the suffix takes
        // today's date.
        return main.getString(R.string.SERP_Charts_Rank_Title).replace("%@", String.valueOf(rank))
                + main.getString(R.string.SERP_Charts_Rank_Title_Suffix).replace("%@", today(0));
    }

    private static List<Float> plotted(Chart<?> chart) {
        List<Float> out = new ArrayList<>();
        // Reads the y values of the chart's first data set in x order, using the entry API of this
        // charting library.
        for (Object e : chart.getData().getDataSetByIndex(0).getYVals()) out.add(((Entry) e).getVal());
        return out;
    }

    /** The result addresses an engine lists for a keyword, over the pages the app reads. */
    private static List<String> results(String engine, String keyword) throws Exception {
        List<String> out = new ArrayList<>();
        if (engine.equals("google"))
            Jsoup.connect("https://www.google.com.tw/search?q=" + keyword + "&num=100").get().select("h3.r a").forEach(a -> out.add(a.attr("href")));
        // Baidu is read in two pages of 50, with pn at 0 and then 50, collecting the display
        // address text.
        for (int pn = 0; engine.equals("baidu") && pn <= 50; pn += 50)
            Jsoup.connect("https://www.baidu.com/s?wd=" + keyword + "&rn=50&pn=" + pn).get().select("div.f13 a").forEach(a -> out.add(a.text()));
        // Bing is read in ten pages of 10, first at 1, 11 and so on up to 91, collecting each cite
        // text.
        for (int first = 1; engine.equals("bing") && first < 100; first += 10)
            Jsoup.connect("https://www.bing.com/search?q=" + keyword + "&first=" + first).get().select("cite").forEach(c -> out.add(c.text()));
        return out;
    }

    /** Position (from 1) of the first result on the site. */
    private static int rank(List<String> results) {
        // Positions start at 1: if the third address contains SITE, the rank is 3. A substring
        // match also counts subdomains and paths.
        for (int i = 0; i < results.size(); i++) if (results.get(i).contains(SITE)) return i + 1;
        // 101 means not in the first 100 and is the value the app stores for an unranked keyword.
        return 101;
    }

    private static String today(int days) {
        Calendar c = Calendar.getInstance();
        // days is added to today: -1 is yesterday, 0 is today.
        c.add(Calendar.DATE, days);
        // Formats as yyyy/MM/dd, the form the app writes into its date columns.
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }

    private static void waitLong(BooleanSupplier condition) {
        // Has a 90-second deadline for passes that fetch many result pages. Each poll pumps
        // through waitFor with an always-true condition.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            waitFor(() -> true);
        }
    }

    // ---- the app's database ----

    private static Mydbhelper helper;

    /** One connection per test (each test has its own app data). */
    private static SQLiteDatabase db() {
        // The helper is created lazily on first use, which also runs any schema upgrade on an
        // existing database file.
        if (helper == null) helper = new Mydbhelper(RuntimeEnvironment.getApplication());
        return helper.getWritableDatabase();
    }

    private static ContentValues values(String... pairs) {
        ContentValues cv = new ContentValues();
        // pairs must alternate column and value. An odd count throws on the missing last value.
        for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
        return cv;
    }

    /** A keyword of SITE as the add page stores it, with the given columns changed. */
    private static void seedKeyword(String keyword, String... pairs) {
        // Starts from the add page's defaults, "..." for every engine rank, and the given pairs
        // then override any column.
        ContentValues cv = values("webname", SITE, "keyword", keyword, "rankgoogle", "...", "rankbaidu", "...", "rankbing", "...");
        cv.putAll(values(pairs));
        db().insert("mytable", null, cv);
    }

    private static Map<String, String> keyword(String keyword) {
        // Returns the first row whose keyword matches, or an empty map if there is none.
        return first("mytable", "keyword=?", keyword);
    }

    private static Map<String, String> first(String table, String where, String... args) {
        try (Cursor c = db().query(table, null, where, args, null, null, null)) {
            Map<String, String> out = new LinkedHashMap<>();
            // Values are read as strings whatever their column type. With no row the map stays
            // empty, and get() then returns null.
            if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) out.put(c.getColumnName(i), c.getString(i));
            return out;
        }
    }

    private static int count(String table, String where, String... args) {
        try (Cursor c = db().query(table, null, where, args, null, null, null)) {
            // Counts matching rows. A null where clause counts the whole table.
            return c.getCount();
        }
    }
}
