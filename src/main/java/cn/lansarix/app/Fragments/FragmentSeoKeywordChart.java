/*
 * Shows one tracked keyword's ranking history on a line chart, and its ranked URLs in a list, for
 * one of three search engines at a time. Each time the fragment is created or unhidden,
 * OnFragmentShow takes the keyword id from the arguments, or from the inherited params, and then
 * simulates a tap on the Baidu tab. A tab tap restyles the three tabs, tells the adapter which URL
 * column to show, and calls getdata with that engine's row index. getdata reads the keyword's row
 * from mytable, redraws the chart and the header texts, and finishes by reloading the URL list
 * from the url table. Every query goes through the one writable database opened in onCreateView
 * and is keyed by ChartId.
 */
package cn.lansarix.app.Fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.Adapter.ChartURLAdapter;
import cn.lansarix.app.R;
import cn.lansarix.app.Tool.KeywordChartMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Handles its own tab and arrow clicks and list item clicks, and passes itself to the adapter as
 * its listener; onClick is also called directly to pick the default tab.
 */
public class FragmentSeoKeywordChart extends VFragment implements View.OnClickListener,AdapterView.OnItemClickListener,ChartURLAdapter.OnMyChartURLAdapterListener {
    private LineChart KeywordChart;
    private LinearLayout GoogleLayout,BaiduLayout,BingLayout;
    private TextView ChartRankText,KeywordChartURL,KeywordChartKey,KeywordChartRank;
    private ListView ChartListview;
    private ImageView ChartArrow,GoogleImg,BaiduImg,BingImg,ChartRankImage;
    private LineDataSet lineDataSet;
    /**
     * Id of the keyword row in mytable, also matched against url.keywordid; it stays empty until
     * OnFragmentShow finds an argument or params.
     */
    private String ChartId="";
    private ChartURLAdapter chartURLAdapter;
    ContentValues cv;
    /**
     * Opened once in onCreateView and shared by getdata and SetURLListView, so it must be set
     * before OnFragmentShow runs.
     */
    SQLiteDatabase dbwr;
    /**
     * Both lists are rebuilt on each getdata call, so switching engines never appends to the
     * previous series.
     */
    private ArrayList<Entry> entries=new ArrayList<>();
    private ArrayList<String> labels=new ArrayList<>();
    private String Webspinnerurl="";
    private Integer SelectBrowser=2;
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState) {
        final View rootView=inflater.inflate(R.layout.fragment_seo_keyword_chart,container,false);
        ChartRankText=(TextView)rootView.findViewById(R.id.ChartRankText);
        KeywordChartURL=(TextView)rootView.findViewById(R.id.KeywordChartURL);
        KeywordChartKey=(TextView)rootView.findViewById(R.id.KeywordChartKey);
        KeywordChartRank=(TextView)rootView.findViewById(R.id.KeywordChartRank);
        GoogleLayout=(LinearLayout)rootView.findViewById(R.id.GoogleLayout);
        BaiduLayout=(LinearLayout)rootView.findViewById(R.id.BaiduLayout);
        BingLayout=(LinearLayout)rootView.findViewById(R.id.BingLayout);
        ChartRankImage=(ImageView)rootView.findViewById(R.id.ChartRankImage);
        GoogleImg=(ImageView)rootView.findViewById(R.id.GoogleImg);
        BaiduImg=(ImageView)rootView.findViewById(R.id.BaiduImg);
        BingImg=(ImageView)rootView.findViewById(R.id.BingImg);
        KeywordChart=(LineChart)rootView.findViewById(R.id.KeywordChart);
        ChartArrow=(ImageView)rootView.findViewById(R.id.ChartArrow);
        ChartListview=(ListView)rootView.findViewById(R.id.ChartListview);
        chartURLAdapter=new ChartURLAdapter(getContext(),this);
        ChartListview.setAdapter(chartURLAdapter);
        ChartListview.setOnItemClickListener(this);
        ChartArrow.setOnClickListener(this);
        GoogleLayout.setOnClickListener(this);
        BaiduLayout.setOnClickListener(this);
        BingLayout.setOnClickListener(this);
        Mydbhelper mydbhelper=new Mydbhelper(getContext());
        // Opened before OnFragmentShow because that path queries the database straight away.
        dbwr =mydbhelper.getWritableDatabase();
        InitBackKey(rootView);
        // Draws the default Baidu view at once; it must come after the adapter and view setup
        // because it goes through onClick and the adapter.
        OnFragmentShow();
        return rootView;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // onCreateView does not run again when a hidden fragment is shown, so the chart is
        // reloaded here and picks up any new ChartId.
        if (!hidden) {
            OnFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void OnFragmentShow(){
        Bundle args = getArguments();
        // Arguments take priority over params; if both are null, ChartId keeps its previous value.
        if(args != null) {
            Log.i("ChartId", String.valueOf(args.getString("ChartId")));
            ChartId=args.getString("ChartId");
        } else if (params != null) {
            ChartId=params;
        }
        onClick(BaiduLayout); // Baidu's tab, its URL column and getdata(1), also when shown again
    }
    /**
     * row selects the engine: 0 Google, 1 Baidu, 2 Bing, the same values onClick passes. With the
     * order of colum, current ranks sit at columns 2 to 4, seven history values per engine at 5 to
     * 25, and date1 to date7 at 26 to 32.
     */
    public void getdata(int row){
        entries=new ArrayList<Entry>();
        labels=new ArrayList<String>();
        cv=new ContentValues();
        String[] colum={"webname","keyword","rankgoogle","rankbaidu","rankbing","google1","google2","google3"
                ,"google4","google5","google6","google7","baidu1","baidu2","baidu3","baidu4","baidu5","baidu6","baidu7"
                ,"bing1","bing2","bing3","bing4","bing5","bing6","bing7","date1","date2","date3","date4","date5","date6","date7"};
        // Only the first matching row is read, and values are fetched by position, so the order of
        // colum must not change.
        Cursor c=dbwr.query("mytable",colum,"_id=?",new String[]{String.valueOf(ChartId)},null,null,null);
        c.moveToFirst();
        c.getString(1);
        // row: 0 = google, 1 = baidu, 2 = bing; current rank is at column 2+row, the 7-day history starts at 5+row*7
        for(int i=0;i<7;i++){
            // ranks are inverted so that a better rank is drawn higher
            if(c.getString(5+i+row*7).equals("N/A")){
                // An N/A day plots at 101 - 101 = 0, the floor of the axis and the same height as
                // rank 101.
                entries.add(new Entry(Math.round(101-Double.parseDouble("101")),i));
            }else{
                // Example: rank 1 plots at 100 and rank 37 at 64; Math.round handles fractions
                // after inversion, so a stored 4.6 gives 96.
                entries.add(new Entry(Math.round(101-Double.parseDouble(c.getString(5+i+row*7))),i));
            }
            // X labels come from date1 to date7, one per history point in the same order.
            labels.add(c.getString(26+i));
            Log.i("labels",c.getString(26+i));
        }
        ChartRankText.setText("");
        ChartRankImage.setVisibility(View.INVISIBLE);
        // Compares the current rank (column 2+row) with the engine's second history value
        // (6+row*7, e.g. baidu2 for Baidu). Both must match isInteger and contain no minus sign;
        // otherwise the text stays blank and the icon stays hidden.
        if(isInteger(c.getString(row+2))&&isInteger(c.getString(6+row*7))&&!c.getString(row+2).contains("-")&&!c.getString(6+row*7).contains("-")) {
            ChartRankImage.setVisibility(View.VISIBLE);
            // A larger number is a worse rank. Current 12 against 8 shows -4 with the down icon.
            // Current 5 against 9 shows +4 with the up icon. Equal ranks go to the else branch and
            // show +0.
            if (Integer.valueOf(c.getString(row + 2)) > Integer.valueOf(c.getString(6 + row * 7))) {
                ChartRankText.setText("-" + String.valueOf(Integer.valueOf(c.getString(row + 2)) - Integer.valueOf(c.getString(6 + row * 7))));
                ChartRankImage.setImageResource(R.drawable.keyword_down);
            } else {
                ChartRankText.setText("+" + String.valueOf(Integer.valueOf(c.getString(6 + row * 7)) - Integer.valueOf(c.getString(row + 2))));
                ChartRankImage.setImageResource(R.drawable.keyword_up);
            }
        }
        Webspinnerurl=c.getString(0);
        KeywordChartURL.setText(c.getString(0));
        KeywordChartKey.setText(getString(R.string.SERP_Charts_Keyword_Title)+c.getString(1));
        // Each %@ placeholder is filled: the rank title gets this engine's current rank, and the
        // suffix gets date1 from column 26.
        KeywordChartRank.setText(getString(R.string.SERP_Charts_Rank_Title).replace("%@",c.getString(2+row))+getString(R.string.SERP_Charts_Rank_Title_Suffix).replace("%@",c.getString(26)));
        // Closed before charting because every needed value is already copied into entries, labels
        // and the text views.
        c.close();
        lineDataSet=new LineDataSet(entries,"");
        LineData data=new LineData(labels,lineDataSet);
        lineDataSet.setCircleColor(Color.parseColor("#1189d5"));
        lineDataSet.setColor(Color.parseColor("#1189d5"));
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setLineWidth(1.0f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(true);
        // A value text size of 0 and a legend form size of 0 hide the per-point numbers and the
        // legend square; the marker view set below shows a value when a point is highlighted.
        lineDataSet.setValueTextSize(0f);
        KeywordChart.getLegend().setFormSize(0);
        Drawable drawable= ContextCompat.getDrawable(getContext(), R.drawable.fade_1189d5);
        lineDataSet.setFillDrawable(drawable);
        KeywordChart.animateY(1500);
        KeywordChart.setData(data);
        KeywordChart.invalidate();
        KeywordChart.setDescription("");
        KeywordChart.setScaleEnabled(false);
        KeywordChart.setDrawBorders(true);
        KeywordChart.setBorderColor(Color.parseColor("#f0f0f0"));
        KeywordChart.setBorderWidth(2.0f);
        XAxis xAxis=KeywordChart.getXAxis();
        YAxis yAxisL=KeywordChart.getAxisLeft();
        YAxis yAxisR=KeywordChart.getAxisRight();
        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);
        yAxisR.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#1189d5"));
        xAxis.setTextSize(4.0f);
        // A fixed 0 to 120 scale keeps inverted ranks (0 to 100) at the same height across engines
        // and keywords; the left labels are drawn in white.
        yAxisL.setAxisMinValue(0.0f);
        yAxisL.setAxisMaxValue(120.0f);
        yAxisL.setGranularity(50.0f);
        yAxisL.setTextColor(Color.WHITE);
        yAxisR.setEnabled(false);
        MarkerView mv = new KeywordChartMarkerView(getContext(), R.layout.keyword_chart_marker);
        KeywordChart.setMarkerView(mv);
        // Runs at the end of every getdata, so each tab switch also reloads the URL list.
        SetURLListView();
    }
    /**
     * Copies the keyword's rows from table url into a 30 by 5 array whose columns follow colum: 0
     * urlid, 1 keywordid, 2 googleurl, 3 baiduurl, 4 bingurl. The adapter's SelectBrowser value of
     * 2, 3 or 4 indexes straight into these columns.
     */
    public void SetURLListView(){
        cv=new ContentValues();
        String[] colum={"urlid","keywordid","googleurl","baiduurl","bingurl"};
        Cursor c=dbwr.query("url",colum,"keywordid=?",new String[]{String.valueOf(ChartId)},null,null,null);
        String[][] URLArray = new String[30][5];
        // With no matching rows the adapter gets the empty array: this keyword has no URLs yet.
        if(c.getCount()>0){
            c.moveToFirst();
            for(int i=0;i<c.getCount();i++){
                URLArray[i][0]=c.getString(0);
                URLArray[i][1]=c.getString(1);
                URLArray[i][2]=c.getString(2);
                URLArray[i][3]=c.getString(3);
                URLArray[i][4]=c.getString(4);
                c.moveToNext();
            }
        }
        // The array is replaced, not merged, so rows from a previous keyword disappear; rows past
        // the cursor count stay null.
        chartURLAdapter.cvurlarray=URLArray;
        chartURLAdapter.notifyDataSetChanged();
        Log.i("getCount", String.valueOf(c.getCount()));
        Log.i("getCount", String.valueOf(chartURLAdapter.getCount()));
        c.close();
    }
    @Override
    public void onClick(View v) {
        // Each tab branch runs in the same order: restyle the selected frame and icons, point the
        // adapter at that engine's URL column, then reload with the matching row. The column and
        // row pairs are Google 2 and 0, Baidu 3 and 1, Bing 4 and 2.
        if(v==GoogleLayout){
            GoogleLayout.setBackgroundResource(R.drawable.keyword_frame_01);
            BaiduLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            BingLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            GoogleImg.setImageResource(R.drawable.keyword_google_l);
            BaiduImg.setImageResource(R.drawable.keyword_baido_l_gray);
            BingImg.setImageResource(R.drawable.keyword_bing_l_gray);
            chartURLAdapter.SelectBrowser=2;
            chartURLAdapter.notifyDataSetChanged();
            getdata(0);
        }
        if(v==BaiduLayout){
            GoogleLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            BaiduLayout.setBackgroundResource(R.drawable.keyword_frame_01);
            BingLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            GoogleImg.setImageResource(R.drawable.keyword_google_l_gray);
            BaiduImg.setImageResource(R.drawable.keyword_baido_l);
            BingImg.setImageResource(R.drawable.keyword_bing_l_gray);
            chartURLAdapter.SelectBrowser=3;
            chartURLAdapter.notifyDataSetChanged();
            getdata(1);
        }
        if(v==BingLayout){
            GoogleLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            BaiduLayout.setBackgroundResource(R.drawable.keyword_frame_02);
            BingLayout.setBackgroundResource(R.drawable.keyword_frame_01);
            GoogleImg.setImageResource(R.drawable.keyword_google_l_gray);
            BaiduImg.setImageResource(R.drawable.keyword_baido_l_gray);
            BingImg.setImageResource(R.drawable.keyword_bing_l);
            chartURLAdapter.SelectBrowser=4;
            chartURLAdapter.notifyDataSetChanged();
            getdata(2);
        }
        if(v==ChartArrow){
            // The arrow's vertical scale doubles as the toggle state. At 1 the chart is showing,
            // so a tap flips the arrow and hides the chart; any other value restores both.
            if(ChartArrow.getScaleY()==1.0f) {
                ChartArrow.setScaleY(-1.0f);
                KeywordChart.setVisibility(View.GONE);
            }else{
                ChartArrow.setScaleY(1.0f);
                KeywordChart.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(chartURLAdapter.cvurlarray[position][chartURLAdapter.SelectBrowser]!=null){
            chartURLAdapter.cvurlarray[position][chartURLAdapter.SelectBrowser].indexOf("&");
            if(chartURLAdapter.cvurlarray[position][chartURLAdapter.SelectBrowser].contains("http")) {
            }
        }
    }
    /**
     * Accepts an optional leading + or - followed only by digits, so values such as N/A fail and
     * getdata leaves the change indicator hidden for them.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
