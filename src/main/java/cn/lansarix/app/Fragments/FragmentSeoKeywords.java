/*
 * Shows the keywords stored for one site with their Baidu and Bing ranks, and refreshes those
 * ranks in the background. Rows come from the SQLite table "mytable", filtered by webname, through
 * the writable handle opened in onCreateView. sqlite() exports the rows to a CSV file and starts a
 * worker thread that fetches result pages with Jsoup. For each result it posts a runnable to the
 * UI thread, and those runnables fill the shared fields foundrank, matchcount and cvurlarray. The
 * worker sleeps, reads foundrank, writes the ranks back, and finally sends MSG_PROCESS so
 * onHandleMsg hides the progress and reloads the list. Edit mode reuses the adapter's per-row
 * status to mark rows for deletion.
 */
package cn.lansarix.app.Fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.Adapter.KeywordRankAdapter;
import cn.lansarix.app.Adapter.KeywordsAdapter;
import cn.lansarix.app.Adapter.KeywordsdeleteAdapter;
import cn.lansarix.app.Adapter.KeywordsselectAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.Tool.LansarixTools;

import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Lists the tracked keywords of one site with their Baidu and Bing ranks. Each time it is shown it
 * rereads the table and starts a background pass that looks up fresh ranks and writes them back;
 * a showing while a pass runs starts the next pass when that one ends.
 */
public class FragmentSeoKeywords extends VFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        KeywordsAdapter.OnMyKeywordsAdapterListener, KeywordsdeleteAdapter.OnMyKeywordsdeleteAdapterListener,
        KeywordsselectAdapter.OnMyKeywordsselectAdapterListener {
	/**
	 * The worker sends this with "false". That text compares non-zero against "TRUE", so
	 * onHandleMsg takes the hide-and-reload branch.
	 */
	public final int MSG_PROCESS = 1024;
    /**
     * Counts the matching addresses seen during one engine's lookup for one keyword. Only the
     * first match sets a rank, and the count is reset to 0 after each engine step and after a
     * failed pass.
     */
    private int matchcount = 0;
    /**
     * The 1-based position of the first matching result, with 0 meaning none found yet. The
     * UI-thread runnables write it, and the worker reads it after its pause.
     */
    private int foundrank = 0;
    private ListView c_listview; 
    private Button c_addkeyword;
    private Button c_editbtn;
    private ImageView c_refresh;
    private TextView c_url;
    private KeywordRankAdapter m_adapter;
    /**
     * 0 is normal mode, where a row click opens the chart. 1 is edit mode, where a row click
     * toggles a delete mark and the edit button deletes the marked rows.
     */
    private int m_state;
    private SQLiteDatabase dbwr;
    /**
     * Holds 30 rows indexed by zero-based result position. Only columns 2 and 3 are used.
     */
    private String[][] cvurlarray;
    private boolean settingonpause = true;
    /**
     * Set to false only when sqlite() finds rows and starts the worker. It stays true when the
     * site has no rows.
     */
    private boolean canrefresh = true;
    /**
     * Set when a showing happens while a pass runs, so that onHandleMsg can start the skipped pass
     * later.
     */
    private boolean showskipped = false;
    public static int threestate = 1;
    public static String ChartId = "";
    public static String Web_spinnerbtn;
    /**
     * The worker replaces this for each keyword. The case 2 runnable adds date1 to whichever
     * instance is current when it runs on the UI thread.
     */
    static ContentValues cv;
    static ContentValues cvurl;
    /**
     * The row count from the last query for the site. onClick refuses to add a keyword once it
     * exceeds 9, that is, at 10 rows.
     */
    private static  Integer countsqlrow = 0;
    public static Boolean toolbarhide = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View rootView = inflater.inflate(R.layout.fragment_seo_keyword_three, container, false); 
    

	    c_addkeyword = (Button) rootView.findViewById(R.id.addkeyword);
	    c_addkeyword.setOnClickListener(this);
        c_url = (TextView) rootView.findViewById(R.id.url);
        c_listview = (ListView) rootView.findViewById(R.id.seokeyword_list);
        c_editbtn = (Button) rootView.findViewById(R.id.seokeyword_edit);
        c_editbtn.setOnClickListener(this);
        m_adapter = new KeywordRankAdapter(getActivity());
        c_listview.setAdapter(m_adapter);
        c_listview.setOnItemClickListener(this);
        c_refresh= (ImageView) rootView.findViewById(R.id.reflashbtn);
        c_refresh.setOnClickListener(this);
        Bundle bundle = this.getArguments();
        // Every newly created view starts in normal mode, even if the previous view was in edit
        // mode.
        m_state = 0; 
        Mydbhelper mydbhelper = new Mydbhelper(getContext());
        dbwr = mydbhelper.getWritableDatabase();
        	// The site is taken from params first, then from the "Web_spinnerbtn" argument, then
        	// from m_extras. If none is present, the static value from an earlier showing stays.
        	if(params != null && params.length() > 0){
        		Web_spinnerbtn = params;
        	}else if(bundle!=null) {
        		Web_spinnerbtn = bundle.getString("Web_spinnerbtn");
        		Log.i("Web_spinnerbtn", Web_spinnerbtn);
        	}else if(m_extras != null && m_extras.length() > 0){
        		Web_spinnerbtn = m_extras;
        	}

        if(Web_spinnerbtn != null && Web_spinnerbtn.length() > 0){
        	c_url.setText(Web_spinnerbtn);
        }
        InitBackKey(rootView);
        // Must come after dbwr is opened and the site is chosen, because OnfragmentShow queries by
        // Web_spinnerbtn.
        OnfragmentShow();
        return rootView;
    }

	@Override
	public void onHandleMsg(Message msg) {
		/*
		 * 处理进度对话框
		 */
        if(msg.what == MSG_PROCESS)
        { 
        	Bundle data = msg.getData(); 
        	// Any DATA value other than exactly "TRUE" (case-sensitive) hides the progress and
        	// reloads.
        	if(data.getString("DATA").compareTo("TRUE")==0)
        	{
        		showProcess();
        	}else
        	{
        		hideProcess();
        		// The pass has ended: a showing skipped meanwhile starts the next pass unless one
        		// already runs (then it starts when that one ends), and the rows show the ranks as
        		// stored, keeping the user's delete marks.
        		int[] marks = new int[m_adapter.getCount()];
        		// The marks are saved first because RefreshEditShow overwrites every status. Only
        		// values above 0, the delete mark 1, are put back by position. For example, in
        		// edit mode with row 2 marked, RefreshEditShow sets every row to 0 and the loop
        		// restores row 2 to 1.
        		for(int i=0;i<marks.length;i++) marks[i] = m_adapter.GetRankingStu(i);
        		if(showskipped && canrefresh){ showskipped = false; sqlite(); }
        		regetsql();
        		RefreshEditShow();
        		for(int i=0;i<marks.length;i++) if(marks[i] > 0) m_adapter.SetRankingStu(i, marks[i]);
        		m_adapter.notifyDataSetChanged();
        	}
        }
		super.onHandleMsg(msg);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible again takes the site from params, rereads the table and starts a new
		// ranking pass.
		if(hidden == false) {
			if(params != null && params.length() > 0) Web_spinnerbtn = params;
			c_url.setText(Web_spinnerbtn);
			// Runs before OnfragmentShow, which adds the site's rows again through SetRankingData.
			m_adapter.ClearRankingData();
			OnfragmentShow();
		}
		super.onHiddenChanged(hidden);
	}

      /**
       * sqlite() writes the CSV and starts the network pass, unless one still runs; then it starts
       * when that one ends. regetsql() then reloads the rows and resizes the list.
       */
      private void OnfragmentShow()
      {
    	  if(canrefresh) sqlite(); else showskipped = true;
    	  regetsql();
          RefreshEditShow();
      }
      private void RefreshEditShow()
      {
          // Normal mode gives each row status -1. Edit mode gives each row 0 (unmarked), which
          // onItemClick then toggles to 1 and OnDeleteKeyword deletes.
          if(m_state == 0)
          {
              c_editbtn.setText(R.string.SERP_Main_Edit);
              for(int i=0;i<m_adapter.getCount();i++)
                  m_adapter.SetRankingStu(i,-1);
              m_adapter.notifyDataSetChanged();
          }else
          {
              c_editbtn.setText(R.string.Delete);
              for(int i=0;i<m_adapter.getCount();i++)
                  m_adapter.SetRankingStu(i,0);
              m_adapter.notifyDataSetChanged();
          }
      }

  /**
   * Reloads the rows whose webname equals the current site and hands each one to the adapter.
   * Query columns 1 to 8 are copied into array, so array column 4 is the row _id. The google
   * column is read but not passed on. The list height is then fixed to fit every row. Requires
   * dbwr to be open.
   */
  public void regetsql()
  {
      cv = new ContentValues();
      String [] colum = new String[]{"webname","keyword","rankgoogle",
              "rankbaidu","rankbing",
              "_id","google1",
              "baidu1","bing1"};
      String str="webname=?";
      Cursor c = dbwr.query("mytable",colum,str,new String[]{String.valueOf(Web_spinnerbtn)},null,null,null);
      countsqlrow =  c.getCount();
      String array[][] = new String[c.getCount()][8];
      String keywordarray[] = new String[c.getCount()];
      if(c.getCount()>0) {
          c.moveToFirst();
          for (int i = 0; i < c.getCount(); i++) {

              array[i][0] = c.getString(1);//關鍵字
              array[i][1] = c.getString(2);//google
              array[i][2] = c.getString(3);//baidu
              array[i][3] = c.getString(4);//bing
              array[i][4] = c.getString(5);//id
              array[i][5] = c.getString(6);
              array[i][6] = c.getString(7);
              array[i][7] = c.getString(8);
              keywordarray[i] = "X";

              c.moveToNext();
          }
      }else{array = new String[0][0];}
      c.close();
      // For each row the adapter gets the _id, the keyword, -1, and the Baidu and Bing ranks. For
      // example, baidu "7" with bing "N/A" gives 7 and 101, and baidu "3.5" gives 101 and 101.
      // Other non-integer text makes Integer.valueOf throw NumberFormatException.
      for(int i=0;i<array.length;i++)
      {
          // A stored rank containing "." shows as 101 for both engines. "N/A", or "-" for an engine
          // not tracked, shows as 101 for that engine. Anything else is parsed as an integer.
          if(array[i][2].contains(".")||array[i][3].contains(".")){
              m_adapter.SetRankingData(array[i][4], array[i][0], -1,  101, 101);
          }else{m_adapter.SetRankingData(array[i][4], array[i][0], -1, (array[i][2].matches("N/A|-")) ? 101:Integer.valueOf(array[i][2]), (array[i][3].matches("N/A|-")) ? 101:Integer.valueOf(array[i][3]));}
      }
      m_adapter.notifyDataSetChanged();
      ViewGroup.LayoutParams tlp = c_listview.getLayoutParams();
      // The height is 40dp per row, so 5 rows give 200dp converted to pixels, and an empty site
      // gives height 0.
      tlp.height = m_adapter.getCount() * LansarixTools.GetInstance().DpToPx(40);
      c_listview.setLayoutParams(tlp);
  }

  /**
   * Queries the site's rows, writes them to the CSV, loads them into the adapter, and starts the
   * worker only when there is at least one row. With zero rows no thread starts, canrefresh is
   * unchanged and no MSG_PROCESS is sent. The cursor is closed at the end, while the thread uses
   * only the copied array.
   */
  public void sqlite(){
      cvurl = new ContentValues();
      cv = new ContentValues();

      String [] colum = new String[]{"webname","keyword","rankgoogle",
              "rankbaidu","rankbing",
              "_id","google1",
              "baidu1","bing1"};

      String str="webname=?";
      Cursor c = dbwr.query("mytable",colum,str,new String[]{String.valueOf(Web_spinnerbtn)},null,null,null);
      countsqlrow =  c.getCount();
      final String site = Web_spinnerbtn; // the pass ranks the site it started for

      try {
          // FileWriter without append replaces "vandweb.csv" at the external storage root on every
          // call. An IOException is only logged, and the ranking pass still goes ahead.
          CSVWriter writer = new CSVWriter(new FileWriter((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/vandweb.csv"), ',', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
          // 設置檔案標頭
          String headLineBuilder = "Url" +
                  "#" +"keyword"+
                  "#" +"baidu"+
                  "#" +"bing";
          // Splitting on "#" yields the four header cells Url, keyword, baidu and bing.
          writer.writeNext(headLineBuilder.split("#"));
          if (c.getCount() > 0) {
              c.moveToFirst();
              for (int i = 0; i < c.getCount(); i++) {
                  // 設置檔案內容分隔
                  String row = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(3) + "#" + c.getString(4);

                  // The cells are query columns 0, 1, 3 and 4: webname, keyword, rankbaidu and
                  // rankbing. Text containing "#" splits into extra cells.
                  writer.writeNext(row.split("#"));
                  c.moveToNext();
              }
          }
          writer.close();
      }catch (IOException e1) {
          Log.i("writer", e1.toString());
      }
      // Holds up to 30 result addresses per engine, indexed by zero-based position. Column 2 is
      // filled from Baidu and column 3 from Bing. Case 2 saves all 30 slots for each keyword, then
      // starts a new array.
      cvurlarray  = new String[30][4];
      String array[][] = new String[c.getCount()][8];
      String keywordarray[] = new String[c.getCount()];
      if(c.getCount()>0) {
          c.moveToFirst();
          for (int i = 0; i < c.getCount(); i++) {
              Log.i("c.getString(0)",c.getString(0));
              array[i][0] = c.getString(1);//關鍵字
              array[i][1] = c.getString(2);//google
              array[i][2] = c.getString(3);//baidu
              array[i][3] = c.getString(4);//bing
              array[i][4] = c.getString(5);//id
              array[i][5] = c.getString(6);
              array[i][6] = c.getString(7);
              array[i][7] = c.getString(8);

              keywordarray[i] = "X";

              c.moveToNext();
          }
          for(int i=0;i<array.length;i++)
          {
              if(array[i][2].contains(".")||array[i][3].contains(".")){
                  m_adapter.SetRankingData(array[i][4], array[i][0], -1,  101, 101);
              }else{m_adapter.SetRankingData(array[i][4], array[i][0], -1, (array[i][2].matches("N/A|-")) ? 101:Integer.valueOf(array[i][2]), (array[i][3].matches("N/A|-")) ? 101:Integer.valueOf(array[i][3]));}

          }

          m_adapter.notifyDataSetChanged();
          // The worker handles the keywords one after another, doing network requests on this
          // thread and touching the adapter and cvurlarray only through runOnUiThread. Any
          // exception ends the whole pass and goes to the catch block.
          Thread thread = new Thread() {
              @Override
              public void run() {
                  try {

                      for(int j=0;j<array.length;j++) {
                          Log.i("arrayadd[finalJ][4]", String.valueOf(array[j][4]));
                          final int finalJ = j;
                          // A fresh instance per keyword keeps one keyword's rank columns out of
                          // the next keyword's update.
                          cv = new ContentValues();
                          getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                              }
                          });
                          // Per keyword: case 0 Baidu, case 1 Bing, case 2 saves the date and the
                          // address list. The loop also reaches step == 3, which goes to default and
                          // does nothing.
                          for (int step = 0; step < 4; step++) {
                              switch (step) {
                                  case 0:

                                      // "-" marks Baidu as not tracked for this keyword. The break
                                      // skips both the lookup and the database write.
                                      if (array[finalJ][2].equals("-")) {
                                          break;
                                      } else {
                                          // l takes only the values 0 and 50, so two requests of
                                          // 50 results each (rn=50, pn=l). Result i on the second
                                          // page gets position i + 1 + 50.
                                          for (int l = 0; l <= 50; l = l + 50) {
                                              URL urlb = new URL("https://www.baidu.com/s?wd=" + array[finalJ][0] + "&rn=50&pn=" + l);
                                              Log.d("url", String.valueOf(urlb));
                                              // The selector [class=f13] matches div elements
                                              // whose class attribute is exactly "f13". The text
                                              // of the first anchor inside each one is taken as
                                              // the address.
                                              final Elements titleb = Jsoup.connect(String.valueOf(urlb)).userAgent("Chrome/60.0.3112.113 Safari/537.36").get().select("div[class=f13]");

                                              for (int i = 0; i < titleb.size(); i++) {
                                                  Elements title_select = titleb.get(i).select("a");
                                                  final int finalI = i;
                                                  final String address = title_select.get(0).text();
                                                  final int finalL = l;
                                                  getActivity().runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                              // Only positions 0 to 29 are kept. For example,
                                                              // index 10 on the page with l=50 is position 60 and
                                                              // is not stored.
                                                              if(finalI + finalL<30){cvurlarray[finalI + finalL][2] = address;}
                                                          Log.i("finalJi",String.valueOf(foundrank));
                                                          int trankbaidu = 101;
                                                          {
                                                              if (address.toLowerCase().indexOf(site.toLowerCase()) >= 0) {

                                                                  matchcount = matchcount + 1;
                                                                  // Only the first match sets the shown rank and
                                                                  // foundrank. Later matches only raise matchcount.
                                                                  if (matchcount == 1) {
                                                                      trankbaidu = finalI + 1 + finalL;
                                                                      m_adapter.SetRank(array[finalJ][0], 0, trankbaidu);
                                                                      m_adapter.notifyDataSetChanged();
                                                                      Log.i("finalJ", String.valueOf(finalJ));
                                                                      foundrank = (finalI + 1 + finalL);
                                                                  }
                                                                  Log.i("find", String.valueOf(finalI + 1 + finalL));
                                                                  Log.d("LOW", Web_spinnerbtn.toLowerCase());
                                                              } else {
                                                                  Log.d("foundrank", String.valueOf(foundrank));
                                                                  // A non-matching result before any match shows 101.
                                                                  // Once a match is found, non-matching results leave
                                                                  // the shown rank alone.
                                                                  if (foundrank == 0) {
                                                                      trankbaidu = 101;
                                                                      Log.i("finalJ", String.valueOf(finalJ));
                                                                  }
                                                                  if (address.equals("") || address.equals(null)) {
                                                                      trankbaidu = 101;
                                                                      Log.i("finalJ", String.valueOf(finalJ));
                                                                  }
                                                                  // keep a rank already found on an earlier result
                                                                  if (foundrank == 0 || address.equals("")) {
                                                                      m_adapter.SetRank(array[finalJ][0], 0, trankbaidu);
                                                                  }
                                                                  m_adapter.notifyDataSetChanged();
                                                                  Log.d("JJ", String.valueOf(finalI + finalL) + " =======>" + address);
                                                              }

                                                          }

                                                      }
                                                  });
                                              }
                                              // An empty page shows 101 in the list but leaves
                                              // foundrank unchanged, so a match from the first
                                              // page is still what gets stored.
                                              if (titleb.size() <= 0) {

                                                  getActivity().runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          m_adapter.SetRank(array[finalJ][0], 0, 101);
                                                          m_adapter.notifyDataSetChanged();
                                                          Log.i("finalJ", String.valueOf(finalJ));
                                                      }
                                                  });
                                              }
                                          }

                                      }
                                      // The runnables posted above set foundrank; the 3-second
                                      // pause comes before it is read. The rank stored is the one
                                      // this pass found (101 when none), whatever the list shows.
                                      Thread.sleep(3000);
                                      int foundbaidu = foundrank > 0 ? foundrank : 101; // read once: the runnables write it
                                      cv.put("rankbaidu", foundbaidu);
                                      cv.put("baidu1", foundbaidu);
                                      dbwr.update("mytable", cv, "_id=" + array[finalJ][4], null);
                                      // Both counters go back to zero so the Bing step and the
                                      // next keyword start clean.
                                      foundrank = 0;
                                      matchcount = 0;

                                      break;
                                  case 1:
                                      // "-" marks Bing as not tracked. The lookup, the pause and
                                      // the write all sit inside the else, so nothing is stored
                                      // for Bing.
                                      if (array[finalJ][3].equals("-")) {
                                          break;
                                      } else {
                                          // Ten requests, with first taking the values 1, 11, …
                                          // 91. Result i on the page with first=11 gets position i
                                          // + 11, so i=0 gives 11.
                                          for (int par = 0; par < 10; par++) {
                                              int first = par * 10 + 1;
                                              Log.d("firstfirst", String.valueOf(first));

                                              URL urli = new URL("https://www.bing.com/search?q=" + array[finalJ][0] + "&first=" + first);
                                              Log.d("url", String.valueOf(urli));
                                              // The text of every cite element on the page is
                                              // taken as a result address.
                                              final Elements titlei = Jsoup.connect(String.valueOf(urli))
                                                      .userAgent("hrome/60.0.3112.113 Safari/537.36")
                                                      .get()
                                                      .select("cite");

                                              for (int i = 0; i < titlei.size(); i++) {
                                                  final int finalI = i;
                                                  final String address = titlei.get(i).text();
                                                  getActivity().runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                              // Zero-based slot finalI + first - 1. If each page
                                                              // gives 10 results, only the pages with first 1, 11
                                                              // and 21 fill the 30 slots.
                                                              if(finalI + first -1<30)
                                                              {cvurlarray[finalI + first -1][3] = address;}
                                                          Log.i("finalI+first", String.valueOf(finalI + first));
                                                          Log.i("finalJi", String.valueOf(foundrank));

                                                          // The same case-insensitive substring match as for
                                                          // Baidu, against the site captured when the pass
                                                          // started.
                                                          if (address.toLowerCase().indexOf(site.toLowerCase()) >= 0) {

                                                              matchcount = matchcount + 1;
                                                              if (matchcount == 1) {
                                                                  m_adapter.SetRank(array[finalJ][0], 1, (finalI + first));
                                                                  m_adapter.notifyDataSetChanged();
                                                                  Log.i("finalJ", String.valueOf(finalJ + first));
                                                                  foundrank = finalI + first;

                                                              }
                                                              Log.i("find", String.valueOf(finalI + first));
                                                              Log.d("LOW", Web_spinnerbtn.toLowerCase());
                                                          } else {
                                                              Log.d("foundrank", String.valueOf(foundrank));
                                                              // Before any match, a non-matching result sets the
                                                              // Bing rank to 101 directly. An empty address also
                                                              // sets 101, even after a match.
                                                              if (foundrank == 0) {
                                                                  m_adapter.SetRank(array[finalJ][0], 1, 101);
                                                                  Log.i("finalJ", String.valueOf(finalJ));
                                                              }
                                                              if (address.equals("") || address.equals(null)) {
                                                                  m_adapter.SetRank(array[finalJ][0], 1, 101);
                                                                  Log.i("finalJ", String.valueOf(finalJ));
                                                              }
                                                              Log.d("JJ", String.valueOf(finalI + first) + " =======>" + address);
                                                              m_adapter.notifyDataSetChanged();
                                                          }
                                                      }
                                                  });
                                              }
                                              if (titlei.size() <= 0) {
                                                  getActivity().runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          m_adapter.SetRank(array[finalJ][0], 1, 101);
                                                          m_adapter.notifyDataSetChanged();
                                                          Log.i("finalJ", String.valueOf(finalJ));
                                                      }
                                                  });
                                              }
                                          }
                                          Thread.sleep(3000);
                                          int foundbing = foundrank > 0 ? foundrank : 101; // read once: the runnables write it
                                          cv.put("rankbing", foundbing);
                                          cv.put("bing1", foundbing);
                                          dbwr.update("mytable", cv, "_id=" + array[finalJ][4], null);
                                          foundrank = 0;
                                          matchcount = 0;
                                      }
                                      break;
                                  case 2:
                                      // Runs on the UI thread. It stamps date1 as yyyy/MM/dd on
                                      // the keyword's row, then replaces that keyword's rows in
                                      // the "url" table with 30 new ones. Slots left unfilled are
                                      // inserted as null addresses.
                                      getActivity().runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {

                                          SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                          Calendar cal = Calendar.getInstance();
                                          cal.setTime(new Date());
                                          String day = sdf.format(cal.getTime());
                                          cv.put("date1", day);
                                          dbwr.update("mytable", cv, "_id=" + array[finalJ][4], null);
                                          // Deleting first keeps exactly one set of 30 address
                                          // rows per keyword, in position order 0 to 29.
                                          dbwr.delete("url", "keywordid=" + array[finalJ][4], null);

                                          for (int i = 0; i < 30; i++) {
                                              // The same cvurl is reused for every insert. Each
                                              // put overwrites the keys from the previous slot.
                                              cvurl.put("keywordid", array[finalJ][4]);
                                              cvurl.put("baiduurl", cvurlarray[i][2]);
                                              cvurl.put("bingurl", cvurlarray[i][3]);
                                              long rowid = dbwr.insert("url", null, cvurl);
                                              // SQLiteDatabase.insert returns -1 on failure. Here
                                              // a failure is only logged, and the loop goes on to
                                              // the next slot.
                                              if (rowid > 0) {
                                                  Log.d("urlinsertOK" + "-->" + i, "insertOK");
                                              } else {
                                                  Log.d("urlinsertfaile" + "-->" + i, "insertfaile");
                                              }
                                          }
                                          cvurlarray = new String[30][4]; // the next keyword's addresses start empty
                                          }
                                      });
                                      // The worker only pauses after posting. It does not wait for
                                      // the runnable, which reads cvurlarray and cv when it runs.
                                      Thread.sleep(1000);
                                      break;
                                  default:
                                      break;


                              }

                          }
                      }
                      // Reached after every keyword is done. The message lets onHandleMsg hide the
                      // progress, start any skipped pass and reload the stored ranks.
                      canrefresh = true;
                      sendsimplemsg(MSG_PROCESS, "false");


                  } catch (Exception e) {
                      canrefresh = true; // a failed pass lets the next one start
                      foundrank = 0; // with no match counted from the failed request
                      matchcount = 0;
                      e.printStackTrace();
                  }
              }
          };
          canrefresh = false; // a pass runs until the thread sets it back
          thread.start();
      }
      c.close(); // the pass reads the rows copied into array
  }

	//点击事件
	@Override
	public void onClick(View v){
		// A tap while a pass runs does nothing and, unlike OnfragmentShow, does not set
		// showskipped.
		if(v == c_refresh){
			if(canrefresh){
				showProcess();
				sqlite();
			}
			
		}else if(v == c_editbtn){
            // The first tap enters edit mode. The second tap deletes the marked rows and returns
            // to normal mode.
            if(m_state == 0)
            {
                m_state = 1;
                RefreshEditShow();
            }else if(m_state == 1)
            {
                OnDeleteKeyword();
            }
		}else if(v == c_addkeyword){
			   // Allows at most 10 keywords per site. At 10 rows the add screen is not opened.
			   if( countsqlrow >9){
				   ShowPopToast(R.string.SERP_Add_Alert);
			   }else{
				   // The argument joins the site and the current count with "<div/>", for example
				   // "example.com<div/>3".
				   GoInFragment(FragmentSeoKeywordAdd.class.getName(),Web_spinnerbtn + "<div/>" + countsqlrow.toString());
			   }
		}
	}
	
	//adapter上的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(m_state == 0)
        {
            // Opens the chart screen with the adapter's id for the clicked row.
            GoInFragment(FragmentSeoKeywordChart.class.getName(), m_adapter.getItemID(position));
        }else
        {
            // Status 1 becomes 0, and any other status, including -1, becomes 1.
            if(m_adapter.GetRankingStu(position) == 1)
            {
                m_adapter.SetRankingStu(position,0);
            }else
            {
                m_adapter.SetRankingStu(position,1);
            }
            m_adapter.notifyDataSetChanged();
        }
    }

	/**
	 * Deletes every "mytable" row whose status is 1, by the adapter's id, then returns to normal
	 * mode and reloads. Only "mytable" rows are removed here.
	 */
	private void OnDeleteKeyword()
	{
		int tlen = m_adapter.getCount();
		boolean tflag = false;
		for(int i=0;i<tlen;i++)
		{
			if(m_adapter.GetRankingStu(i) == 1)
			{
				dbwr.delete("mytable", "_id=" + m_adapter.getItemID(i), null);
				tflag = true;
			}
		}
		// The adapter is cleared only when something was deleted. Otherwise its rows stay as they
		// were before regetsql runs.
		if(tflag)
		{
			m_adapter.ClearRankingData();
			m_adapter.notifyDataSetChanged();
		}
		m_state = 0;
		RefreshEditShow();
				
		// Runs after RefreshEditShow, so the rows it adds back come after the status reset.
		regetsql();
	}
}
