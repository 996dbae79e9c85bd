/*
 * Finds where a chosen website ranks among Google search results for a typed keyword, shows that
 * rank, and stores each check as a row of the local table "mytable". onCreateView reads the site
 * name from the arguments, binds the views and calls sqlite(), which fills five keyword/rank slots
 * from the newest stored rows for that site. A click on the search button fetches up to 100
 * results with Jsoup on a background thread. For each result heading it posts a UI task that
 * compares the link with the site name. A last posted task stores the shown rank and reloads the
 * slots. The posted tasks share foundrank and matchcount, and only that last task resets them.
 */
package cn.lansarix.app.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;

import java.net.URL;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentSeoKeyword extends VFragment implements View.OnClickListener {

    private EditText SEO_Keyword_search_fillin;
    private Button SEO_Keyword_Searchbtn;
    private LinearLayout SEO_Keyword_Layout;
    private TextView SEO_Keyword_change, SEO_SpeedCheck_Rank;
    private String SEO_Keyword_after, Web_spinnerbtn;
    /**
     * Both are written on the worker thread: title holds the matched result headings, title_select
     * the anchors of the heading being read.
     */
    private Elements title, title_select;
    URL url;
    /**
     * Opened in sqlite(), which replaces it through a new helper on every call; the insert task
     * after a search uses it too.
     */
    SQLiteDatabase dbwr;
    String link;
    private TextView key_R1, key_L1, key_R2, key_L2, key_R3, key_L3, key_R4, key_L4, key_R5, key_L5;
    /**
     * foundrank is the 1-based rank of the first match in the current search, with 0 meaning none
     * yet, and matchcount counts matches so far. Only tasks run through runOnUiThread touch them,
     * so the main thread orders every read and write.
     */
    private int foundrank = 0, matchcount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seo_keyword, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The site name that both stored rows and result links are compared with.
            Web_spinnerbtn = bundle.getString("Web_spinnerbtn");
            Log.i("Web_spinnerbtn", Web_spinnerbtn);
        }
        //L = keyword, R = rank
        key_L1 = (TextView) rootView.findViewById(R.id.key_L1);
        key_L2 = (TextView) rootView.findViewById(R.id.key_L2);
        key_L3 = (TextView) rootView.findViewById(R.id.key_L3);
        key_L4 = (TextView) rootView.findViewById(R.id.key_L4);
        key_L5 = (TextView) rootView.findViewById(R.id.key_L5);

        key_R1 = (TextView) rootView.findViewById(R.id.key_R1);
        key_R2 = (TextView) rootView.findViewById(R.id.key_R2);
        key_R3 = (TextView) rootView.findViewById(R.id.key_R3);
        key_R4 = (TextView) rootView.findViewById(R.id.key_R4);
        key_R5 = (TextView) rootView.findViewById(R.id.key_R5);

        SEO_SpeedCheck_Rank = (TextView) rootView.findViewById(R.id.SEO_SpeedCheck_Rank);
        SEO_Keyword_search_fillin = (EditText) rootView.findViewById(R.id.SEO_Keyword_search);
        SEO_Keyword_search_fillin.requestFocus();
        //keep the keyboard hidden
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(SEO_Keyword_search_fillin.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        SEO_Keyword_change = (TextView) rootView.findViewById(R.id.SEO_Keyword_after_search);
        SEO_Keyword_Layout = (LinearLayout) rootView.findViewById(R.id.SEO_Keyword_Layout);

        SEO_Keyword_Searchbtn = (Button) rootView.findViewById(R.id.SEO_Keyword_Searchbtn);
        // This fragment listens to the button, the layout and the keyword echo, but onClick only
        // acts on the button.
        SEO_Keyword_Searchbtn.setOnClickListener(this);

        SEO_Keyword_Layout.setOnClickListener(this);
        SEO_Keyword_change.setOnClickListener(this);
        SEO_Keyword_change.setText("");

        // Slots are filled before the view is returned, so saved ranks show at once.
        sqlite();
        return rootView;
    }

    public void sqlite() {

        Mydbhelper helper = new Mydbhelper(getContext());
        dbwr = helper.getWritableDatabase();

        String[] colum = {"webname", "keyword", "rankgoogle", "rankbaidu"};
        // No selection or orderBy, so every row comes back in whatever order SQLite returns;
        // reading from the last row backwards treats rows returned later as newer.
        Cursor c = dbwr.query("mytable", colum, null, null, null, null, null);
        // On an empty table no slot is set and the views keep their layout text.
        if (c.getCount() > 0) {
            String st1 = "";
            c.moveToLast();

            // slot counts this site's rows only, so its five newest fill the five slots in order.
            int slot = 0;
            // The loop walks getCount() rows backwards. Rows of this site past the fifth reach no
            // case and are skipped. For example, with 8 rows where this site's are at positions 0,
            // 3 and 7, slot 1 gets row 7, slot 2 gets row 3 and slot 3 gets row 0. Slots that are
            // not reached keep their earlier text.
            for (int i = 0; i < c.getCount(); i++) {
                Log.d("c.getString(0)", c.getString(0));
                // Exact, case-sensitive match here, unlike the case-insensitive substring test
                // used on search results.
                if (Web_spinnerbtn.equals(c.getString(0))) {
                    st1 = st1 + "關鍵字:  " + c.getString(1) + "名次:  " + c.getString(2) + "\n";
                    switch (slot++) {
                        case 0:
                            key_L1.setText(c.getString(1));
                            key_R1.setText(c.getString(2));
                            Log.d("NEW", "NEWOK");
                            break;
                        case 1:
                            key_L2.setText(c.getString(1));
                            key_R2.setText(c.getString(2));
                            break;
                        case 2:
                            key_L3.setText(c.getString(1));
                            key_R3.setText(c.getString(2));
                            break;
                        case 3:
                            key_L4.setText(c.getString(1));
                            key_R4.setText(c.getString(2));
                            break;
                        case 4:
                            key_L5.setText(c.getString(1));
                            key_R5.setText(c.getString(2));
                            break;
                    }
                }
                c.moveToPrevious();
            }
        }
        // Only the cursor is closed; dbwr stays open for the insert after a search.
        c.close();
    }


    @Override
    public void onClick(View view) {

        if (view == SEO_Keyword_Searchbtn) {

            // Clears the last rank so the new search starts from a blank result.
            SEO_SpeedCheck_Rank.setText("");
            // Read on the UI thread into a field that the worker and the insert task read later.
            SEO_Keyword_after = SEO_Keyword_search_fillin.getText().toString();
            SEO_Keyword_change.setText(SEO_Keyword_after);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard even if the user opened it.
            imm.hideSoftInputFromWindow(SEO_Keyword_search_fillin.getWindowToken(), 0);

            // The thread is built here but started only if the keyword is not empty.
            Thread testThread = new Thread() {
                public void run() {
                    try {
                        // URLEncoder uses form encoding, so a space becomes "+"; num=100 asks for
                        // up to 100 results on one page.
                        url = new URL("https://www.google.com.tw/search?q=" + URLEncoder.encode(SEO_Keyword_after, "UTF-8") + "&num=100");
                        Log.d("url", String.valueOf(url));
                        // get() blocks on the network, which is why this runs on the worker; any
                        // I/O or parse error lands in the catch below.
                        Document doc = Jsoup.connect(String.valueOf(url))
                                .userAgent("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2")
                                .get();

                        // The attribute selector matches class exactly, so an h3 whose class is
                        // "r" plus another class is not picked.
                        title = doc.select("h3[class=r]");

                        for (int i = 0; i < title.size(); i++) {

                            // A heading with no anchor makes get(0) throw, and the catch then ends
                            // the whole search with no row saved.
                            title_select = title.get(i).select("a");
                            link = title_select.get(0).text();
                            // Elements.attr returns the href of the first anchor that has one, or
                            // an empty string.
                            link = title_select.attr("href");

                            // The index is copied for the posted task; the shown rank is index +
                            // 1.
                            final int finalI = i;
                            final String href = link; // link is overwritten by the next result before this runs
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Case-insensitive: the site name anywhere in the href, also at its start.
                                    if (href.toLowerCase().indexOf(Web_spinnerbtn.toLowerCase()) >= 0) {
                                        // matchcount counts matches; only the first one sets the
                                        // rank. For example, matches at indexes 4 and 9 show rank
                                        // 5.
                                        matchcount++;
                                        if (matchcount == 1) {
                                            SEO_SpeedCheck_Rank.setText(String.valueOf(finalI + 1));
                                            foundrank = finalI + 1;
                                        }
                                        Log.i("find", String.valueOf(finalI + 1));
                                        Log.d("LOW", Web_spinnerbtn.toLowerCase());
                                    } else {
                                        Log.d("foundrank", String.valueOf(foundrank));
                                        // foundrank stays 0 until a match is found, so the
                                        // out-of-rank text shows until then.
                                        if (foundrank == 0) {
                                            SEO_SpeedCheck_Rank.setText(getString(R.string.SERP_OutOfRank));
                                        }
                                        if (href.equals("") || href.equals(null)) {
                                            SEO_SpeedCheck_Rank.setText(getString(R.string.SERP_OutOfRank));
                                        }
                                        Log.d("JJ", String.valueOf(finalI) + " =======>" + href);
                                    }
                                }
                            });
                            // 20 ms per result, so 100 headings add about 2 seconds before the
                            // insert task is posted.
                            Thread.sleep(20);
                        }
                        // When no heading matched, the loop posted nothing, so the out-of-rank
                        // text is set here instead.
                        if (title.size() <= 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SEO_SpeedCheck_Rank.setText(getString(R.string.SERP_OutOfRank));
                                }
                            });
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cv = new ContentValues();
                                cv.put("webname", Web_spinnerbtn);
                                cv.put("keyword", SEO_Keyword_after);
                                // Runs after the updates posted above, so the rank view holds the
                                // found rank; the same text goes into all three rank columns.
                                cv.put("rankgoogle", SEO_SpeedCheck_Rank.getText().toString());
                                cv.put("rankbaidu", SEO_SpeedCheck_Rank.getText().toString());
                                cv.put("rankbing", SEO_SpeedCheck_Rank.getText().toString());
                                // SQLiteDatabase.insert returns the new row id, or -1 on error.
                                if (dbwr.insert("mytable", null, cv) > 0) {
                                    Log.d("", "insertOK");
                                } else {
                                    Log.d("", "insertfaile");
                                }

                                // Reset so the next search counts from zero; sqlite() then reloads
                                // the slots with the row just inserted as newest.
                                foundrank = 0;
                                matchcount = 0;
                                sqlite();
                            }
                        });

                    } catch (Exception e) {
                        // Network, parse or missing-anchor errors are only logged: no row is
                        // inserted, and the counters are not reset.
                        e.printStackTrace();
                    }
                }

            };


            // Only an empty string is refused with a toast; whitespace-only input still starts the
            // search.
            if (SEO_Keyword_after.equals("")) {
                Toast.makeText(getContext(), "請輸入關鍵字", Toast.LENGTH_LONG).show();
            } else {
                testThread.start();
            }
        }


    }

}
