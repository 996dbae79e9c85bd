/*
 * A service that, once created, starts one worker thread to check where each stored site ranks for
 * its keyword on Google, Baidu and Bing. It fetches result pages with Jsoup and scans the results
 * for the site name. Each row of mytable gets four steps in order: three engine searches, each
 * writing the current rank column and history slot 1, then a daily shift of the seven-slot
 * history. The static database handle, cv and the counters are shared by all steps. After all rows
 * it may post a notification through push, as keywordpushdata directs.
 */
package cn.lansarix.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.lansarix.app.Activities.Mydbhelper;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SERPAlarmService extends Service {
    /**
     * A writable handle opened in onCreate before the worker thread starts; the thread does all
     * its queries and updates through it.
     */
    static SQLiteDatabase dbwr;
    /**
     * Holds the columns to write for the current row. It is replaced with a fresh object for each
     * row, so one row's values never reach another.
     */
    static ContentValues cv;
    static ContentValues cp;
    private Notification notification;
    /**
     * matchcount counts matching results in the current search; foundrank holds the first
     * match's position, 0 meaning none yet. Both are reset after each engine.
     */
    private int matchcount = 0;
    private int foundrank = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SERPAlarmService", "SERPAlarmServiceoncreate");
        final Mydbhelper helper = new Mydbhelper(this);
        dbwr = helper.getWritableDatabase();
        // A service's onCreate runs on the main thread, where network requests are not allowed, so
        // the whole scan runs here in one pass over the table.
        Thread SERPThread = new Thread() {
            @Override
            @TargetApi(19)
            public void run() {
                cv = new ContentValues();
                // The column order fixes the indices used below: 0 webname, 1 keyword, 2 to 4 the
                // current ranks, 5 _id, 6 to 12 google1 to google7, 13 to 19 baidu1 to baidu7, 20
                // to 26 bing1 to bing7, 27 to 33 date1 to date7.
                String[] colum = {"webname", "keyword", "rankgoogle", "rankbaidu", "rankbing", "_id", "google1", "google2", "google3", "google4", "google5", "google6", "google7", "baidu1", "baidu2", "baidu3", "baidu4", "baidu5", "baidu6", "baidu7", "bing1", "bing2", "bing3", "bing4", "bing5", "bing6", "bing7", "date1", "date2", "date3", "date4", "date5", "date6", "date7"};
                Cursor c = dbwr.query("mytable", colum, "", null, null, null, null);
                // These hold the latest rank text for each engine: a position such as "7", or
                // "N/A".
                String googlerank = "";
                String baidurank = "";
                String bingrank = "";
                // An empty table skips both the scan and the push check.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int k = 0; k < c.getCount(); k++) {
                        cv = new ContentValues();
                        // Each step has its own try, so a failed request ends only that engine's
                        // step and the loop goes on with the next one.
                        for (int i = 0; i < 4; i++) {
                            try {
                                switch (i) {
                                    case 0:
                                        // A current rank of "-" turns off this engine's search for
                                        // the row, so neither rankgoogle nor google1 is written.
                                        if (!c.getString(2).equals("-")) {
                                            // A single page of up to 100 results. A request taking
                                            // longer than 10000 ms, or any other failure, jumps to
                                            // the catch below.
                                            URL url = new URL("https://www.google.com.tw/search?q=" + c.getString(1) + "&num=100");
                                            Document doc = Jsoup.connect(String.valueOf(url)).timeout(10000).userAgent("Chrome/60.0.3112.113 Safari/537.36").get();
                                            // Each h3 with class r counts as one result, so its
                                            // index j plus one is the rank; for example, a match
                                            // at j = 4 gives rank 5.
                                            Elements title = doc.select("h3[class=r]");
                                            for (int j = 0; j < title.size(); j++) {
                                                Log.i("title", String.valueOf(j));
                                                Elements title_select = title.get(j).select("a");
                                                title_select.get(0).text();
                                                // The href of the a element inside the result
                                                // heading is what gets matched.
                                                String resultUrl = title_select.attr("href");
                                                // Case-insensitive substring test of the site name
                                                // in the result link, also at its very start.
                                                if (resultUrl.toLowerCase().indexOf(c.getString(0).toLowerCase()) >= 0) {
                                                    matchcount++;
                                                    // Only the first match sets the rank; later matches
                                                    // just raise matchcount.
                                                    if (matchcount == 1) {
                                                        googlerank = String.valueOf(j + 1);
                                                        foundrank = j + 1;
                                                    }
                                                } else {
                                                    // A non-matching result sets N/A only while nothing
                                                    // has matched yet, so later results don't overwrite
                                                    // a found rank.
                                                    if (foundrank == 0)
                                                        googlerank = "N/A";
                                                }
                                                if (resultUrl.equals("") || resultUrl.equals(null))
                                                    googlerank = "N/A";
                                                // Pauses 20 ms per result; an interruption lands in
                                                // the catch.
                                                sleep(20);
                                            }
                                            // A page with no result nodes at all also gives N/A.
                                            if (title.size() <= 0)
                                                googlerank = "N/A";
                                            // Writes both the current rank and the first history
                                            // slot. cv is reused across the steps of one row, so
                                            // keys put earlier are written again with each update.
                                            cv.put("rankgoogle", googlerank);
                                            cv.put("google1", googlerank);
                                            // The update is keyed by the _id from column 5 and
                                            // writes every key cv holds so far for this row.
                                            dbwr.update("mytable", cv, "_id=" + c.getString(5), null);
                                            // Reset so the next engine counts its matches from
                                            // zero.
                                            foundrank = 0;
                                            matchcount = 0;
                                        }
                                        break;
                                    case 1:
                                        if (!c.getString(3).equals("-")) {
                                            // Two pages of 50: l takes 0 and then 50 as the pn
                                            // offset, and the loop stops once l reaches 100.
                                            for (int l = 0; l <= 50; l = l + 50) {
                                                URL urlb = new URL("https://www.baidu.com/s?wd=" + c.getString(1) + "&rn=50&pn=" + l);
                                                Log.d("url", String.valueOf(urlb));
                                                Document docb = Jsoup.connect(String.valueOf(urlb)).timeout(10000).userAgent("Chrome/60.0.3112.113 Safari/537.36").get();
                                                Elements titleb = docb.select("div[class=f13]");
                                                // Ranks run across pages: j = 2 on the page at l =
                                                // 50 gives 2 + 1 + 50 = 53. matchcount is not reset
                                                // between pages, so only the first match across both
                                                // pages sets the rank.
                                                for (int j = 0; j < titleb.size(); j++) {
                                                    Log.i("titleb", String.valueOf(j + l + 1));
                                                    Elements title_select = titleb.get(j).select("a");
                                                    // Here the text of the first link in each f13 div is
                                                    // matched, not an href.
                                                    String resultUrl = title_select.get(0).text();
                                                    if (resultUrl.toLowerCase().indexOf(c.getString(0).toLowerCase()) >= 0) {
                                                        matchcount++;
                                                        if (matchcount == 1) {
                                                            baidurank = String.valueOf(j + 1 + l);
                                                            foundrank = j + 1 + l;
                                                        }
                                                    } else {
                                                        if (foundrank == 0)
                                                            baidurank = "N/A";
                                                    }
                                                    if (resultUrl.equals("") || resultUrl.equals(null))
                                                        baidurank = "N/A";
                                                    sleep(20);
                                                }
                                                // This check runs per page, so whichever page
                                                // returns no nodes sets baidurank to N/A.
                                                if (titleb.size() <= 0)
                                                    baidurank = "N/A";
                                            }
                                            cv.put("rankbaidu", baidurank);
                                            cv.put("baidu1", baidurank);
                                            dbwr.update("mytable", cv, "_id=" + c.getString(5), null);
                                            foundrank = 0;
                                            matchcount = 0;
                                        }
                                        break;
                                    case 2:
                                        if (!c.getString(4).equals("-")) {
                                            // Ten pages with first = 1, 11, ..., 91; each offset
                                            // is also the rank base for its page.
                                            for (int l = 0; l < 10; l++) {
                                                int first = (l * 10) + 1;
                                                Log.d("firstfirst", String.valueOf(first));
                                                URL urli = new URL("https://www.bing.com/search?q=" + c.getString(1) + "&first=" + first);
                                                Log.d("url", String.valueOf(urli));
                                                Document docb = Jsoup.connect(String.valueOf(urli)).timeout(10000).userAgent("Chrome/60.0.3112.113 Safari/537.36").get();
                                                // The text of each cite element is matched against
                                                // the site name.
                                                Elements titlei = docb.select("cite");
                                                for (int j = 0; j < titlei.size(); j++) {
                                                    String resultUrl = titlei.get(j).text();
                                                    if (resultUrl.toLowerCase().indexOf(c.getString(0).toLowerCase()) >= 0) {
                                                        matchcount++;
                                                        if (matchcount == 1) {
                                                            // The rank is j + first; for example, j = 3 on the
                                                            // page with first = 21 gives 24.
                                                            bingrank = String.valueOf(j + first);
                                                            foundrank = j + first;
                                                            Log.i("finalJ", String.valueOf(j + first));
                                                        }
                                                    } else {
                                                        if (foundrank == 0)
                                                            bingrank = "N/A";
                                                    }
                                                    if (resultUrl.equals("") || resultUrl.equals(null))
                                                        bingrank = "N/A";
                                                    sleep(20);
                                                }

                                                if (titlei.size() <= 0)
                                                    bingrank = "N/A";
                                            }
                                            cv.put("rankbing", bingrank);
                                            cv.put("bing1", bingrank);
                                            dbwr.update("mytable", cv, "_id=" + c.getString(5), null);
                                            foundrank = 0;
                                            matchcount = 0;
                                        }
                                        break;
                                    case 3:
                                        // This step runs for every row, even when each engine was
                                        // skipped or failed.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(new Date());
                                        // On a new day, shift the stored seven-day history by one slot
                                        if (!sdf.format(cal.getTime()).equals(c.getString(27))) {

                                            System.out.println(sdf.format(cal.getTime()));
                                            System.out.println(c.getString(26));
                                            // Each slot n+1 takes slot n's value as read from the
                                            // cursor, and the old slot 7 is dropped; for example,
                                            // date2 gets the former date1.
                                            cv.put("date1", sdf.format(cal.getTime()));
                                            cv.put("date2", c.getString(27));
                                            cv.put("date3", c.getString(28));
                                            cv.put("date4", c.getString(29));
                                            cv.put("date5", c.getString(30));
                                            cv.put("date6", c.getString(31));
                                            cv.put("date7", c.getString(32));

                                            // google1 is not set here because cv still carries the
                                            // new rank put in step 0. One update therefore stores
                                            // the new rank in slot 1 and the cursor's earlier
                                            // slot-1 value in slot 2.
                                            cv.put("google2", c.getString(6));
                                            cv.put("google3", c.getString(7));
                                            cv.put("google4", c.getString(8));
                                            cv.put("google5", c.getString(9));
                                            cv.put("google6", c.getString(10));
                                            cv.put("google7", c.getString(11));

                                            cv.put("baidu2", c.getString(13));
                                            cv.put("baidu3", c.getString(14));
                                            cv.put("baidu4", c.getString(15));
                                            cv.put("baidu5", c.getString(16));
                                            cv.put("baidu6", c.getString(17));
                                            cv.put("baidu7", c.getString(18));

                                            cv.put("bing2", c.getString(20));
                                            cv.put("bing3", c.getString(21));
                                            cv.put("bing4", c.getString(22));
                                            cv.put("bing5", c.getString(23));
                                            cv.put("bing6", c.getString(24));
                                            cv.put("bing7", c.getString(25));

                                            dbwr.update("mytable", cv, "_id=" + c.getString(5), null);
                                        } else
                                            Log.i("samedate", "samedate");
                                        break;
                                }

                            } catch (Exception e) {
                                // A request failed mid-engine: the next engine or keyword starts
                                // with no match counted, not with this one's rank.
                                foundrank = 0;
                                matchcount = 0;
                                e.printStackTrace();
                            }
                        }
                        // Advances after all four steps, whether or not any of them threw.
                        c.moveToNext();
                    }
                    // The push check runs after all rows, and only the first keywordpushdata row
                    // is read.
                    cp = new ContentValues();
                    Calendar rightNow = Calendar.getInstance();
                    String[] columpu = {"pushday", "pushhour", "pushminutes"};
                    Cursor p = dbwr.query("keywordpushdata", columpu, "", null, null, null, null);
                    p.moveToFirst();
                    if (p.getCount() > 0) {
                        Log.i("colum", p.getString(0));

                        // A pushday of "off" disables the notice. Otherwise pushhour must equal
                        // the current hour as plain decimal text: at 14:30 only "14" matches, and
                        // at 9:00 "9" matches but "09" does not.
                        if (!p.getString(0).equals("off")) {
                            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                            if (String.valueOf(hour).equals(p.getString(1)))
                                push();
                        }
                    }
                    p.close();
                }
                c.close();
            }
        };
        // onCreate returns right away while the scan finishes on this thread.
        SERPThread.start();
    }

    /**
     * Posts a notification that opens the activity matching the intent's action. Using id 1 means
     * each new push replaces the previous one.
     */
    public void push() {
        NotificationManager barManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent intent = new Intent("com.rj.notitfications.SECACTIVITY");

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE); // a flag of mutability is required from Android 12 on
        final Notification.Builder builder = new Notification.Builder(this);
        // It is not auto-cancelled and not ongoing, so tapping leaves it shown while a swipe can
        // still remove it.
        builder.setAutoCancel(false);
        builder.setTicker("..");
        builder.setContentTitle(getString(R.string.KeywordNotification_Alert_Title));
        builder.setContentText(getString(R.string.SERP_Updatecomplete_Title));
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(false);
        builder.build();
        notification = builder.getNotification();
        barManager.notify(1, notification);
    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
