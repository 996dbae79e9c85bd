/*
 * Shows a site's Alexa rank and charts the last seven recorded ranks. The history lives in the
 * local SQLite table "alexadata" as one row of seven rank columns and seven matching date columns,
 * newest first. onCreateView opens the database, seeds the row if the table is empty, picks the
 * site URL and starts the first fetch. Each fetch shows the formatted rank, shifts the stored
 * history by one slot when at least seven days have passed since the newest date, and then redraws
 * the chart from the row. onCreateView must run before any fetch, because the callbacks use the
 * database handle and row it sets up.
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
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.Mydbhelper;
import cn.lansarix.app.R;
import cn.lansarix.app.Tool.MyYValueFormatterms;
import cn.lansarix.app.datas.AlexaData;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSeoAlexaRank extends VFragment implements View.OnClickListener {
    private TextView SEO_Alexa_Rank_nnum;
    private String Web_spinnerbtn;
    private String alexarank;
    private LineChart AlexaLineChart;
    /**
     * Static, so these are shared across instances; onCreateView assigns both before any callback
     * uses them.
     */
    static ContentValues cv;
    static SQLiteDatabase dbwr;
    public ArrayList<Entry> entries = new ArrayList<>();
    public ArrayList<String> labels = new ArrayList<String>();
    /**
     * Index order matters: cursor columns 0 to 6 are rank slots and 7 to 13 their dates, both
     * newest first, and the code reads them by position.
     */
    String[] colum = new String[]{"alexavalue1","alexavalue2","alexavalue3","alexavalue4",
            "alexavalue5","alexavalue6","alexavalue7","date1","date2","date3","date4","date5","date6","date7"};
    Cursor c = null;
    /**
     * Dates are stored as text in this pattern, and the week check parses them back with the same
     * formatter.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Set to the current time only in onCreateView, so "today" for the week check and new dates is
     * when the view was created.
     */
    Calendar cal = Calendar.getInstance();
    Calendar caldefault = Calendar.getInstance();

    NumberFormat nf = NumberFormat.getInstance();
    /**
     * True only when this instance seeded the row, letting the first fetched rank replace the
     * seeded "0" even within a week.
     */
    private Boolean firstrank = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seo_alexa_rank, container, false);

        InitBackKey(view);
        AlexaLineChart=(LineChart) view.findViewById(R.id.AlexaLineChart);

        Mydbhelper mydbhelper = new Mydbhelper(FragmentSeoAlexaRank.this.getContext());
        dbwr =mydbhelper.getWritableDatabase();
        cv = new ContentValues();
        cal.setTime(new Date());

        c = dbwr.query("alexadata",colum,null,null,null,null,null);

        // An empty table gets one row with rank "0" and today as date1; every later read assumes
        // this single row.
        if(c.getCount() == 0){
            cv.put("alexavalue1","0");
            caldefault.setTime(new Date());
            caldefault.add(Calendar.DATE,7);
            cv.put("date1",sdf.format(cal.getTime()));
            long check = dbwr.insert("alexadata",null ,cv);
            firstrank = true;
            if(check>0){
                Log.i("countSU",String.valueOf(c.getCount()));
            }else{
                Log.i("countFa",String.valueOf(c.getCount()));
            }
        }

        SEO_Alexa_Rank_nnum = (TextView) view.findViewById(R.id.SEO_Alexa_Rank);

        this.showProcess();

        Bundle seo_alexarank = getArguments();

        // A non-empty params value takes precedence over the "Web_spinnerbtn" argument in the
        // Bundle.
        if(params != null && params.length() > 0)
            Web_spinnerbtn = params;
        else if (seo_alexarank != null)
            Web_spinnerbtn = seo_alexarank.getString("Web_spinnerbtn");

        OnFragmentShow();
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        if(!isHidden) {
            OnFragmentShow();
        }

        super.onHiddenChanged(isHidden);
    }

    private void OnFragmentShow()
    {
        // params is checked again on every show, so a newer value replaces the URL chosen before.
        if(params != null && params.length() > 0)
            Web_spinnerbtn = params;

        if (Web_spinnerbtn != null){
            if(Web_spinnerbtn.indexOf("http")<0){
                Web_spinnerbtn = "http://" + Web_spinnerbtn + "/";
            }

            Log.i("Web_spinnerbtn",Web_spinnerbtn);
            NetworkManager.getInstance().getServices().getAlexaRank(Web_spinnerbtn).enqueue(new Callback<AlexaData>() {
                @Override
                public void onResponse(Call<AlexaData> call, Response<AlexaData> response) {

                    if(response.body() != null){

                        // NumberFormat groups digits by the default locale, so a rank of 1234567
                        // shows as "1,234,567" in an English locale.
                        SEO_Alexa_Rank_nnum.setText(nf.format(Double.valueOf(response.body().rank)));

                        cv = new ContentValues();

                        c = dbwr.query("alexadata",colum,null,null,null,null,null);
                        // Only the first row is read; date1 is cursor column 7.
                        c.moveToFirst();

                        try {
                            Date d1 = sdf.parse(c.getString(7));
                            Date d2 = cal.getTime();
                            long elapsed = d2.getTime() - d1.getTime();
                            long daylength = 24*60*60*1000;
                            // Integer division rounds down, so 6.9 days counts as 6 and leaves the
                            // history unshifted.
                            long days = elapsed/daylength;

                            // Once a week has passed since the newest entry, shift ranks and dates down by one slot
                            if(days>=7){
                                // Stored as the text of a double, so a rank of 1500 is saved as
                                // "1500.0".
                                cv.put("alexavalue1",String.valueOf(Double.valueOf(response.body().rank)));
                                cv.put("alexavalue2",c.getString(0));
                                cv.put("alexavalue3",c.getString(1));
                                cv.put("alexavalue4",c.getString(2));
                                cv.put("alexavalue5",c.getString(3));
                                cv.put("alexavalue6",c.getString(4));
                                // Each slot takes the previous slot's value, and the oldest rank,
                                // column 6, is dropped; the dates shift the same way below.
                                cv.put("alexavalue7",c.getString(5));

                                cv.put("date1",sdf.format(cal.getTime()));
                                cv.put("date2",c.getString(7));
                                cv.put("date3",c.getString(8));
                                cv.put("date4",c.getString(9));
                                cv.put("date5",c.getString(10));
                                cv.put("date6",c.getString(11));
                                cv.put("date7",c.getString(12));

                                // With no where clause every row in the table is rewritten, which
                                // here is the single history row.
                                dbwr.update("alexadata",cv,null,null);

                            }else{
                                // Within a week only a freshly seeded row is written; otherwise
                                // the new rank is shown but not stored.
                                if(firstrank){
                                    cv.put("alexavalue1",String.valueOf(Double.valueOf(response.body().rank)));
                                    dbwr.update("alexadata",cv,null,null);
                                    firstrank = false;
                                }else{
                                    Log.i("samedata","damedata");
                                }
                            }
                        } catch (ParseException e) {
                            // An unparsable date skips the history update, but the chart is still
                            // drawn from what is stored.
                            e.printStackTrace();
                        }
                        alexachartdraw();

                    }else{
                        SEO_Alexa_Rank_nnum.setText(getString(R.string.SEO_ObtainFail));
                    }

                    hideProcess();
                }

                @Override
                public void onFailure(Call<AlexaData> call, Throwable t) {
                    SEO_Alexa_Rank_nnum.setText(getString(R.string.SEO_ObtainFail));
                    Log.i("Throwable", t.toString());
                    hideProcess();
                }
            });
        }
    }
    /**
     * Plots oldest to newest: point i takes rank column 6-i and date column 13-i, so x 0 is
     * alexavalue7 and x 6 is alexavalue1.
     */
    private void alexachartdraw(){
        String[] colum = new String[]{"alexavalue1","alexavalue2","alexavalue3","alexavalue4",
                "alexavalue5","alexavalue6","alexavalue7","date1","date2","date3","date4","date5","date6","date7"};
        float topvaalue = 0;

        entries.clear();
        labels.clear();

        c = dbwr.query("alexadata",colum,null,null,null,null,null);

        Log.i("count",String.valueOf(c.getCount()));
        if(c.getCount()>0){
            c.moveToFirst();
            for(int i=0;i<7;i++){
                // Rank slots holding "-" are left out of the maximum; with stored ranks 1200 and
                // 1500, topvaalue ends at 1500.
                if(!c.getString(i).equals("-")){
                    if(topvaalue <= Float.valueOf(c.getString(i))){
                        topvaalue = Float.valueOf(c.getString(i));
                    }
                }
                entries.add(new Entry(StrictMath.round(Double.parseDouble(c.getString(6-i))),i));
                // A date longer than four characters loses its first five, so "yyyy/MM/dd" is
                // labelled as "MM/dd"; shorter text is shown whole.
                if(c.getString(13-i).length()>4){
                    labels.add(c.getString(13-i).substring(5));
                }else{
                    labels.add(c.getString(13-i));
                }
                Log.i("getString",c.getString(13-i));
            }

            Log.i("count",String.valueOf(c.getCount()));
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        // In this chart API, LineData pairs the x labels list with the data set, one label for
        // each entry index.
        LineData data = new LineData(labels, dataSet);
        dataSet.setColor(Color.parseColor("#1189d5"));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCubic(false);
        dataSet.setCubicIntensity(0.2f);
        dataSet.setCircleColor(Color.parseColor("#334553"));
        dataSet.setDrawCircleHole(false);
        // A circle radius of 0 and, below, a value text size of 0 draw the line with no point
        // markers or numbers.
        dataSet.setCircleRadius(0);

        dataSet.setDrawFilled(true);
        dataSet.setValueTextSize(0);
        AlexaLineChart.setDescription("");
        AlexaLineChart.setData(data);
        AlexaLineChart.animateY(1500);

        XAxis xAxis = AlexaLineChart.getXAxis();
        YAxis yAxisL = AlexaLineChart.getAxisLeft();
        // Any earlier limits are cleared before the fixed range below is applied.
        yAxisL.resetAxisMinValue();
        yAxisL.resetAxisMaxValue();
        YAxis yAxisR = AlexaLineChart.getAxisRight();
        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#59c1ca"));
        xAxis.setTextSize(1);
        yAxisL.setAxisMinValue(0);
        // The axis runs from 0 to the top rank plus 30, split in half: with a top of 1500 the
        // maximum is 1530 and labels fall every 765.
        yAxisL.setAxisMaxValue(30+topvaalue);
        yAxisL.setGranularity((30+topvaalue)/2);
        yAxisL.setValueFormatter(new MyYValueFormatterms());
        yAxisL.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxisR.setEnabled(false);
        Legend lg = AlexaLineChart.getLegend();
        lg.setFormSize(0);
        lg.setWordWrapEnabled(true);
        lg.setXEntrySpace(1);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_blue2);
        dataSet.setFillDrawable(drawable);
        AlexaLineChart.bringToFront();
        // Scaling is turned off so the week view stays fixed to all seven points.
        AlexaLineChart.setScaleEnabled(false);


    }

}
