/*
 * Shows one site's analytics for a chosen day: current counts by page, origin, country and device,
 * then page views, bounce ratios, visit times, origins, countries and an hourly heat map. Loading
 * is a chain of asynchronous Retrofit calls. GetAnalyticsUrl asks the shared service for the
 * site's analytics base URL, CurrentData reads current statistics from that URL, and on success it
 * calls AnalyticsData on the same URL. The chosen day lives in m_Calendar: the arrows and the date
 * dialog change it and restart the chain, and showing the fragment again restarts it for the same
 * day. Each response rebuilds its tables from empty, and the pie chart is redrawn from the yData
 * and xData fields by addData.
 */
package cn.lansarix.app.Fragments;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.Accessor.APIService;
import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.datas.AnalyticsData;
import cn.lansarix.app.datas.AnalyticsUrl;
import cn.lansarix.app.datas.CurrentData;
import cn.lansarix.app.datas.UserData;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements View.OnClickListener so that the date arrows, the date label, the two tab labels and
 * the three metric panels all go through onClick below. After a successful AnalyticsData response,
 * the three metric panels get listeners of their own.
 */
public class FragmentWebData extends VFragment implements  View.OnClickListener {
    private ImageView datePickerLess;
    private ImageView datePickerAdd;
    private TextView datePicker;
    /**
     * Tables filled by the network callbacks: the Current tables by CurrentData, and the Analytics
     * tables and the heat map AHottTable by AnalyticsData.
     */
    TableLayout AnalyticsPage;
    TableLayout Analyticscountry;
    TableLayout Currentorign;

    TableLayout Analyticsorign;
    TableLayout AHottTable;


    /**
     * These four fields run when the fragment object is constructed, before any view exists. The
     * stored "User_Data" JSON is parsed with Gson, and its token is later sent as the PHPSESSID
     * cookie value in GetAnalyticsUrl.
     */
    SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    String json = spHelper.retrieveObject("User_Data");
    Gson gson = new Gson();
    UserData userData = gson.fromJson(json, UserData.class);
    private LinearLayout broseclick;
    private LinearLayout jumpclick;
    private TextView Brosevalue;
    private TextView Brosejump;
    private TextView Brosetime;
    private TextView valueSTextView;
    private TextView valueMTextView;
    private TextView valueLTextView;
    private TextView valueXLTextView;
    /**
     * The chosen day. It starts at the current time and is shared by the date label, the arrows,
     * the date dialog, every request and the heat-map column choice in AnalyticsData.
     */
    private Calendar m_Calendar = Calendar.getInstance();
    /**
     * Layout size constants for the table rows that the callbacks add.
     */
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private TextView MobileView;
    private TextView TabletView;
    private TextView DesktopView;
    /**
     * Heat-map legend buttons. They are only tinted here; the TextViews beside the upper three
     * show the thresholds written by AnalyticsData.
     */
    private Button valueS;
    private Button valueM;
    private Button valueL;
    private Button valueXL;
    private TextView webactivebtn;
    private TextView webinfobtn;
    private NestedScrollView webinfolayout;
    private NestedScrollView webactivelayout;
    /**
     * Date label pattern: year, two-digit month and day, then the weekday name in parentheses,
     * written in the Taiwan locale.
     */
    String myFormat = "yyyy/MM/dd ( E )";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
    private TextView BrosevalueT;
    private TextView BrosejumpT;
    private TextView BrosetimeT;
    private TextView Currentalluser;


    PieChart userpiechart;
    /**
     * Equal placeholder slices, drawn by addData in onCreateView before any response arrives.
     */
    private float[] yData = {20, 20, 20};
    /**
     * Slice labels, index-aligned with yData. The selection toast looks up the tapped slice here
     * by its x index, so both arrays must keep the same length.
     */
    private String[] xData = {"Mobile", "Desktop", "Tablet "
    };

    private LinearLayout timeclick;

    /**
     * Heat-map cells as strings, indexed [hour][weekday]. It starts empty and is replaced by a
     * fresh 24 by 7 array on each AnalyticsData result.
     */
    private String[][] HotBroseArray= new String[0][];

    TableLayout Currentcountry;

    TableLayout Currentbrose;

    /**
     * Site id sent with every request. It stays empty until onCreateView or onHiddenChanged sets
     * it; the date controls send whatever it holds.
     */
    private String webid = "";

    private TextView textchangewithclick;

    /**
     * Binds every view, tints the legend buttons, styles the pie chart and draws the placeholder
     * slices, and only then starts loading. The views must be bound before GetAnalyticsUrl runs,
     * because its callbacks write into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_web_data, container, false);
        broseclick = (LinearLayout) rootView.findViewById(R.id.broseclick);
        jumpclick = (LinearLayout) rootView.findViewById(R.id.jumpclick);
        timeclick = (LinearLayout) rootView.findViewById(R.id.timeclick);

        broseclick.setOnClickListener(this);
        jumpclick.setOnClickListener(this);
        timeclick.setOnClickListener(this);

        textchangewithclick = (TextView) rootView.findViewById(R.id.textchangewithclick);

        DesktopView = (TextView) rootView.findViewById(R.id.DesktopView);
        MobileView = (TextView) rootView.findViewById(R.id.MobileView);
        TabletView = (TextView) rootView.findViewById(R.id.TabletView);
        valueS = (Button) rootView.findViewById(R.id.valueS);
        valueM = (Button) rootView.findViewById(R.id.valueM);
        valueL = (Button) rootView.findViewById(R.id.valueL);
        valueXL = (Button) rootView.findViewById(R.id.valueXL);
        // The four tints match the heat-map cell tints in AnalyticsData, from lightest to darkest.
        // MULTIPLY blends each colour with the button's own background.
        valueS.getBackground().setColorFilter(0xFF94E3FF, PorterDuff.Mode.MULTIPLY);
        valueM.getBackground().setColorFilter(0xFF4DCAFF, PorterDuff.Mode.MULTIPLY);
        valueL.getBackground().setColorFilter(0xFF1189D5, PorterDuff.Mode.MULTIPLY);
        valueXL.getBackground().setColorFilter(0xFF114A97, PorterDuff.Mode.MULTIPLY);

        valueSTextView = (TextView) rootView.findViewById(R.id.valueSTextView);
        valueMTextView = (TextView) rootView.findViewById(R.id.valueMTextView);
        valueLTextView = (TextView) rootView.findViewById(R.id.valueLTextView);
        valueXLTextView = (TextView) rootView.findViewById(R.id.valueXLTextView);
        Currentalluser = (TextView) rootView.findViewById(R.id.Currentalluser);
        Brosevalue = (TextView) rootView.findViewById(R.id.Brosevalue);
        Brosejump = (TextView) rootView.findViewById(R.id.Brosejump);
        Brosetime = (TextView) rootView.findViewById(R.id.Brosetime);

        BrosevalueT = (TextView) rootView.findViewById(R.id.BrosevalueT);
        BrosejumpT = (TextView) rootView.findViewById(R.id.BrosejumpT);
        BrosetimeT = (TextView) rootView.findViewById(R.id.BrosetimeT);

        webinfolayout = (NestedScrollView) rootView.findViewById(R.id.webinfolayout);
        webactivelayout = (NestedScrollView) rootView.findViewById(R.id.webactivelayout);
        datePickerAdd = (ImageView) rootView.findViewById(R.id.DatePickerAdd);
        datePickerLess = (ImageView) rootView.findViewById(R.id.DatePickerLess);
        webinfobtn = (TextView) rootView.findViewById(R.id.webinfobtn);
        webactivebtn = (TextView) rootView.findViewById(R.id.webactivebtn);
        datePicker = (TextView) rootView.findViewById(R.id.DatePicker);

        datePickerAdd.setOnClickListener(this);
        datePickerLess.setOnClickListener(this);
        datePicker.setOnClickListener(this);
        webinfobtn.setOnClickListener(this);
        webactivebtn.setOnClickListener(this);
        Currentcountry = (TableLayout) rootView.findViewById(R.id.Currentcountry);
        // Stretching every column spreads the cells of each row across the full table width, so
        // the count sits at the right edge.
        Currentcountry.setStretchAllColumns(true);
        Currentbrose = (TableLayout) rootView.findViewById(R.id.Currentbrose);
        Currentbrose.setStretchAllColumns(true);
        Currentorign = (TableLayout) rootView.findViewById(R.id.Currentorign);
        Currentorign.setStretchAllColumns(true);
        AnalyticsPage = (TableLayout) rootView.findViewById(R.id.AnalyticsPage);
        AnalyticsPage.setStretchAllColumns(true);
        Analyticsorign = (TableLayout) rootView.findViewById(R.id.Analyticsorign);
        Analyticsorign.setStretchAllColumns(true);
        Analyticscountry = (TableLayout) rootView.findViewById(R.id.Analyticscountry);
        Analyticscountry.setStretchAllColumns(true);
        AHottTable = (TableLayout) rootView.findViewById(R.id.Analyticshottable);
        AHottTable.setStretchAllColumns(true);
        // Shows the starting day before any response arrives.
        datePicker.setText(sdf.format(m_Calendar.getTime()));
        userpiechart = (PieChart) rootView.findViewById(R.id.userpiechart);
        // With percent values on, each slice is drawn as a share of the sum of all values, so raw
        // device counts can be fed in directly.
        userpiechart.setUsePercentValues(true);
        userpiechart.setDescription("");
//disition circle
        userpiechart.setDrawHoleEnabled(true);
        userpiechart.setHoleRadius(50f);
        userpiechart.setTransparentCircleRadius(1f);

        userpiechart.setRotationAngle(0);
        // enable rotation of the chart by touch
        userpiechart.setRotationEnabled(true);
//disition circle end
this.userpiechart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        if(e == null)
            return;
        Toast.makeText(getActivity(), xData[e.getXIndex()] + " = " + e.getVal() + "%", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {

    }
});


        // Draws the three equal placeholder slices, so the chart is not blank while the chain
        // runs.
        this.addData();
        //disition legend
        Legend l = this.userpiechart.getLegend();
        // The legend sits to the right of the pie, with spacing between entries in both
        // directions.
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        // A "webid" argument takes precedence over params. If a bundle exists without that key,
        // webid becomes null and no request is made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            webid = bundle.getString("webid");
        } else if (params != null && params.length() > 0) {
            webid = params;
        }
        // Nothing loads without a non-empty id; in that case the placeholder chart and the empty
        // tables stay as they are.
        if (webid != null && webid.length() > 0) {
            Log.i("webid", webid);
            GetAnalyticsUrl(webid, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
        }

        InitBackKey(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again by MainActivity.onChangeFragment: the site id comes in the new params.
        if (!hidden && params != null && params.length() > 0) {
            webid = params;
            // m_Calendar is left unchanged, so this reload uses the day last chosen, not today.
            GetAnalyticsUrl(webid, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    // mouth is the zero-based Calendar.MONTH value
    private void GetAnalyticsUrl(String url, int year, int mouth, int day) {
        // The progress indicator shown here is hidden at the end of a successful AnalyticsData
        // response, or where a step of the chain fails or ends it.
        showProcess();
        // Only this first request goes through the shared service. The URL it returns is then
        // queried through per-site Retrofit instances.
        APIService data = NetworkManager.getInstance().getServices();
        // Both date arguments get the same day string, with the zero-based month raised by one and
        // no zero padding. For example, month index 2 and day 5 give "3-5" after the year. The
        // cookie value comes from userData.token.
        Call<AnalyticsUrl> call = data.GetAnalyticsUrl("PHPSESSID=" + userData.token, url, year + "-" + (mouth + 1) + "-" + day, year + "-" + (mouth + 1) + "-" + day);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, so they can change views directly.
        call.enqueue(new Callback<AnalyticsUrl>() {
            @Override
            public void onResponse(Call<AnalyticsUrl> call, Response<AnalyticsUrl> response) {
                // A missing body or an empty URL ends the chain here. Only a non-empty URL goes on
                // to CurrentData, which then takes over hiding the progress indicator.
                if (response.body() != null && response.body().analytics_url != null && !response.body().analytics_url.equals("")) {
                    CurrentData(response.body().analytics_url);
                    Log.i("analytics_url", response.body().analytics_url);
                } else {
                    hideProcess();
                }

            }

            @Override
            public void onFailure(Call<AnalyticsUrl> call, Throwable t) {
                // A network failure also ends the chain, leaving the previous tables in place.
                Log.i("", t.toString());
                hideProcess();
            }
        });


    }
    /**
     * Loads current statistics from the per-site URL and refills the Current tables, then
     * fills the device pie chart and starts AnalyticsData.
     */
    private void CurrentData(String url) {
        String baseUrl = "";
        // Retrofit's builder throws IllegalArgumentException for a base URL that does not end in
        // "/", so the slash is appended to the returned URL.
        baseUrl = url + "/";
        // A fresh Retrofit instance is built because the base URL comes from the previous response
        // and can differ per site.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService data = retrofit.create(APIService.class);
        Call<CurrentData> call = data.GetCurrentData("");
        call.enqueue(new Callback<CurrentData>() {
            @Override
            public void onResponse(Call<CurrentData> call, Response<CurrentData> response) {
                // An error status has no body: the chain ends here.
                if (response.body() == null) {
                    hideProcess();
                    return;
                }
                // The three tables are emptied before refilling, so a date change never appends to
                // the previous day's rows.
                Currentbrose.removeAllViews();
                Currentorign.removeAllViews();
                Currentcountry.removeAllViews();

                // Each of these three lists is optional: a null list leaves its table empty after
                // the clear above. Each row puts the URL in the left cell and its count, aligned
                // to the end, in the right cell.
                if (response.body().data.page != null) {
                    for (int i = 0; i < response.body().data.page.size(); i++) {
                        TableRow row = new TableRow(getActivity());
                        for (int num = 1; num <= 2; num++) {
                            TextView tv = new TextView(getActivity());

                            if (num == 1) {
                                tv.setPadding(50, 5, 5, 5);
                                tv.setText(response.body().data.page.get(i).url);
                            } else {
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                tv.setPadding(5, 5, 50, 5);
                                tv.setText(response.body().data.page.get(i).count);
                            }
                            row.addView(tv);
                        }

                        Currentbrose.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                    }

                }
                if (response.body().data.origin != null) {
                    for (int i = 0; i < response.body().data.origin.size(); i++) {
                        TableRow row = new TableRow(getActivity());
                        for (int num = 1; num <= 2; num++) {
                            TextView tv = new TextView(getActivity());
                            if (num == 1) {
                                tv.setPadding(50, 5, 5, 5);
                                tv.setText(response.body().data.origin.get(i).url);
                            } else {
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                tv.setPadding(5, 5, 50, 5);
                                tv.setText(response.body().data.origin.get(i).count);
                            }
                            row.addView(tv);
                        }

                        Currentorign.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                    }

                }
                if (response.body().data.country != null) {
                    for (int i = 0; i < response.body().data.country.size(); i++) {
                        TableRow row = new TableRow(getActivity());
                        for (int num = 1; num <= 2; num++) {
                            TextView tv = new TextView(getActivity());
                            // The flag comes from DownloadImageTask, which sets the bitmap in the
                            // background once it arrives; until then the image cell is blank. The
                            // request URL is built from the country code.
                            ImageView iv = new ImageView(getContext());
                            if (num == 1) {
                                tv.setPadding(50, 5, 5, 5);
                                new DownloadImageTask(iv)
                                        .execute("http://login.analytics.example//images/nation-icon/" + response.body().data.country.get(i).code + ".jpg");
                                // Scaling shrinks only the drawn image; the cell keeps its full
                                // layout size.
                                iv.setScaleX(0.5f);
                                iv.setScaleY(0.5f);
                                tv.setText(response.body().data.country.get(i).code);
                            } else {
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                tv.setPadding(5, 5, 50, 5);
                                tv.setText(response.body().data.country.get(i).count);
                            }
                            row.addView(tv);
                            // The resulting cell order is code, flag, ten empty cells, then the
                            // count. Because every column stretches, the empty cells push the
                            // count to the right.
                            if (num == 1) {
                                row.addView(iv);
                                // empty cells as spacing after the flag
                                for (int numb = 0; numb < 10; numb++) {
                                    TextView tvb = new TextView(getActivity());
                                    row.addView(tvb);
                                }
                            }
                        }


                        Currentcountry.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));

                    }

                }
                int countall = 0;
                float DCount = 0;
                float MCount = 0;
                float TCount = 0;

                // The pie arrays are resized to the device list, giving one slice per device
                // entry. An empty list gives an empty chart and a total of 0.
                yData = new float[response.body().data.device.size()];
                xData = new String[response.body().data.device.size()];

                for (int i = 0; i < response.body().data.device.size(); i++) {
                    // Position, not the type field, decides which label an entry feeds: entry 0
                    // feeds the desktop percentage, 1 the mobile one and 2 the tablet one. Later
                    // entries only add to the total and to the chart.
                    switch (i) {
                        case 0:
                            DCount = Float.parseFloat(response.body().data.device.get(i).count);
                            break;
                        case 1:
                            MCount = Float.parseFloat(response.body().data.device.get(i).count);
                            break;
                        case 2:
                            TCount = Float.parseFloat(response.body().data.device.get(i).count);
                            break;
                        default:
                            break;
                    }
                    // Each count must parse as a float here and as an integer string for
                    // Integer.valueOf below, which throws NumberFormatException on a value such as
                    // "12.5".
                    yData[i] = Float.parseFloat(response.body().data.device.get(i).count);
                    xData[i] = response.body().data.device.get(i).type;
                    xData[i] = "";
                    countall += Integer.valueOf(response.body().data.device.get(i).count);
                    // Recomputed on every pass with the running total, so only the values from the
                    // last pass use the full countall. For example, DCount 30 out of 120 shows
                    // "25.00%" (float math, then HALF_UP to 2 places), and a total still 0 shows
                    // "0.00%". An empty device list skips the loop and leaves these labels
                    // untouched.
                    DesktopView.setText(new BigDecimal(countall == 0 ? 0 : ((DCount / countall) * 100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
                    MobileView.setText(new BigDecimal(countall == 0 ? 0 : ((MCount / countall) * 100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
                    TabletView.setText(new BigDecimal(countall == 0 ? 0 : ((TCount / countall) * 100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
                }
                // Shows the sum of all device counts.
                Currentalluser.setText(countall + "");
                // Redraws the chart from the arrays just filled.
                addData();
                // The second request starts only after this one succeeds, on the same base URL.
                // The progress indicator stays up until that request ends.
                AnalyticsData(url);
            }

        @Override
        public void onFailure (Call < CurrentData > call, Throwable t){
            // A failure ends the chain without touching the tables or the chart.
            Log.i("", "");
            hideProcess();
        }
    });

    }
    /**
     * Loads behaviour statistics from the same site URL and rebuilds the Analytics tables, the
     * three metric panels, their tab listeners and the heat map. Every path of both callbacks
     * hides the progress indicator, so this is the last step of the chain.
     */
    private void AnalyticsData(String url) {
        String baseUrl = url + "/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService data = retrofit.create(APIService.class);
        Call<AnalyticsData> call = data.GetAnalyticsData("");
        call.enqueue(new Callback<AnalyticsData>() {
            @Override
            public void onResponse(Call<AnalyticsData> call, final Response<AnalyticsData> response) {
                // An error status has no body: nothing to show.
                if (response.body() == null) {
                    hideProcess();
                    return;
                }
                // total page views
                final Integer[] totalViews = new Integer[]{0};
                long timeSum = 0;
                double bounceRate = 0;

                // Resets the metric panels so the page-view tab shows as selected: white text on
                // the blue panel, black text on the two white ones.
                Brosevalue.setTextColor(Color.WHITE);
                BrosevalueT.setTextColor(Color.WHITE);
                Brosejump.setTextColor(Color.BLACK);
                BrosejumpT.setTextColor(Color.BLACK);
                Brosetime.setTextColor(Color.BLACK);
                BrosetimeT.setTextColor(Color.BLACK);
                broseclick.setBackgroundColor(Color.parseColor("#1189d5"));
                jumpclick.setBackgroundColor(Color.parseColor("#ffffff"));
                timeclick.setBackgroundColor(Color.parseColor("#ffffff"));
                AnalyticsPage.removeAllViews();
                // This sdf shadows the date-label field. Both formatters use the default time
                // zone, and the time averaging below relies on that.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < response.body().data.views.size(); i++) {
                    // View counts must be integer strings for Integer.valueOf.
                    totalViews[0] = totalViews[0] + Integer.valueOf(response.body().data.views.get(i).count);
                    // Builds the mean bounce ratio by adding each ratio divided by the row count.
                    // For example, ratios 10, 20 and 30 over 3 rows give 20.00% after rounding
                    // below. Indexing jump and time by the views index assumes both lists hold at
                    // least as many entries as views.
                    bounceRate += Double.valueOf(response.body().data.jump.get(i).ratio) / response.body().data.views.size();
                    try {
                        // A time that does not parse is logged and skipped, adding nothing to
                        // timeSum.
                        timeSum += sdf.parse(response.body().data.time.get(i).time).getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Page-view rows are drawn first because that tab was just marked as selected.
                    TableRow row = new TableRow(getActivity());
                    for (int num = 1; num <= 2; num++) {
                        TextView tv = new TextView(getActivity());
                        if (num == 1) {
                            tv.setPadding(50, 5, 5, 5);
                            tv.setText(response.body().data.views.get(i).url);
                        } else {
                            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            tv.setPadding(5, 5, 50, 5);
                            tv.setText(response.body().data.views.get(i).count);
                        }
                        row.addView(tv);
                    }

                    AnalyticsPage.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                }
                // Total views, with a localized suffix on a second line.
                Brosevalue.setText(totalViews[0] + "\n" + getText(R.string.Visitor_Behavior_Views_Title_Suffix));
                // bounceRate is already the mean percentage; BigDecimal rounds it HALF_UP to two
                // decimal places.
                Brosejump.setText(new BigDecimal(bounceRate).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
                // Averages the per-row times: each "HH:mm:ss" is parsed as a millisecond instant
                // in the default time zone, and formatting in that same zone cancels the offset.
                // For example, "00:01:00" and "00:03:00" give "00:02:00". The divisor is
                // time.size(), while the sum ran over views.size() rows. A row whose time failed
                // to parse added 0 but is still counted in the divisor. No time rows show 00:00:00.
                if (response.body().data.time.isEmpty())
                    calendar.clear();
                else
                    calendar.setTimeInMillis(timeSum / response.body().data.time.size());

                Brosetime.setText(formatter.format(calendar.getTime()));
                // These listeners replace the fragment's own onClick for the three panels. Each
                // one captures this response, so switching tabs redraws from it with no new
                // request; the next response installs new listeners.
                broseclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Brosevalue.setTextColor(Color.WHITE);
                        BrosevalueT.setTextColor(Color.WHITE);
                        Brosejump.setTextColor(Color.BLACK);
                        BrosejumpT.setTextColor(Color.BLACK);
                        Brosetime.setTextColor(Color.BLACK);
                        BrosetimeT.setTextColor(Color.BLACK);
                        AnalyticsPage.removeAllViews();
                        for (int i = 0; i < response.body().data.views.size(); i++) {
                            TableRow row = new TableRow(getActivity());
                            for (int num = 1; num <= 2; num++) {
                                TextView tv = new TextView(getActivity());
                                if (num == 1) {
                                    tv.setPadding(50, 5, 5, 5);
                                    tv.setText(response.body().data.views.get(i).url);
                                } else {
                                    tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                    tv.setPadding(5, 5, 50, 5);
                                    tv.setText(response.body().data.views.get(i).count);
                                }
                                row.addView(tv);
                            }

                            AnalyticsPage.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                        }
                        broseclick.setBackgroundColor(Color.parseColor("#1189d5"));
                        jumpclick.setBackgroundColor(Color.parseColor("#ffffff"));
                        timeclick.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                });
                // The bounce tab lists each URL with its ratio text exactly as received.
                jumpclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Brosevalue.setTextColor(Color.BLACK);
                        BrosevalueT.setTextColor(Color.BLACK);
                        Brosejump.setTextColor(Color.WHITE);
                        BrosejumpT.setTextColor(Color.WHITE);
                        Brosetime.setTextColor(Color.BLACK);
                        BrosetimeT.setTextColor(Color.BLACK);

                        AnalyticsPage.removeAllViews();
                        for (int i = 0; i < response.body().data.jump.size(); i++) {
                            TableRow row = new TableRow(getActivity());
                            for (int num = 1; num <= 2; num++) {
                                TextView tv = new TextView(getActivity());
                                if (num == 1) {
                                    tv.setPadding(50, 5, 5, 5);
                                    tv.setText(response.body().data.jump.get(i).url);
                                } else {
                                    tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                    tv.setPadding(5, 5, 50, 5);
                                    tv.setText(response.body().data.jump.get(i).ratio);
                                }
                                row.addView(tv);
                            }

                            AnalyticsPage.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                        }

                        broseclick.setBackgroundColor(Color.parseColor("#ffffff"));
                        jumpclick.setBackgroundColor(Color.parseColor("#1189d5"));
                        timeclick.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                });
                // The time tab lists each URL with its time string as received.
                timeclick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Brosevalue.setTextColor(Color.BLACK);
                        BrosevalueT.setTextColor(Color.BLACK);
                        Brosejump.setTextColor(Color.BLACK);
                        BrosejumpT.setTextColor(Color.BLACK);
                        Brosetime.setTextColor(Color.WHITE);
                        BrosetimeT.setTextColor(Color.WHITE);

                        AnalyticsPage.removeAllViews();
                        for (int i = 0; i < response.body().data.time.size(); i++) {
                            TableRow row = new TableRow(getActivity());
                            for (int num = 1; num <= 2; num++) {
                                TextView tv = new TextView(getActivity());
                                if (num == 1) {
                                    tv.setPadding(50, 5, 5, 5);
                                    tv.setText(response.body().data.time.get(i).url);
                                } else {
                                    tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                    tv.setPadding(5, 5, 50, 5);
                                    tv.setText(response.body().data.time.get(i).time);
                                }
                                row.addView(tv);
                            }

                            AnalyticsPage.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                        }

                        broseclick.setBackgroundColor(Color.parseColor("#ffffff"));
                        jumpclick.setBackgroundColor(Color.parseColor("#ffffff"));
                        timeclick.setBackgroundColor(Color.parseColor("#1189d5"));
                    }
                });

                // The origin and country lists must be present in this response, because they are
                // read without null checks.
                Analyticsorign.removeAllViews();
                for (int i = 0; i < response.body().data.origin.size(); i++) {
                    TableRow row = new TableRow(getActivity());
                    for (int num = 1; num <= 2; num++) {
                        TextView tv = new TextView(getActivity());
                        if (num == 1) {
                            tv.setPadding(50, 5, 5, 5);
                            tv.setText(response.body().data.origin.get(i).url);
                        } else {
                            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            tv.setPadding(5, 5, 50, 5);
                            tv.setText(response.body().data.origin.get(i).count);
                        }
                        row.addView(tv);
                    }

                    Analyticsorign.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                }
                Analyticscountry.removeAllViews();
                for (int i = 0; i < response.body().data.country.size(); i++) {
                    TableRow row = new TableRow(getActivity());
                    for (int num = 1; num <= 2; num++) {
                        TextView tv = new TextView(getActivity());
                        ImageView iv = new ImageView(getContext());
                        if (num == 1) {
                            new DownloadImageTask(iv)
                                    .execute("http://login.analytics.example//images/nation-icon/" + response.body().data.country.get(i).code + ".jpg");
                            iv.setScaleX(0.5f);
                            iv.setScaleY(0.5f);
                            tv.setPadding(50, 5, 5, 5);
                            tv.setText(response.body().data.country.get(i).code);
                        } else {
                            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            tv.setPadding(5, 5, 50, 5);
                            tv.setText(response.body().data.country.get(i).count);
                        }
                        row.addView(tv);
                        if (num == 1) {
                            row.addView(iv);
                            // empty cells as spacing after the flag
                            for (int numb = 0; numb < 7; numb++) {
                                TextView tvb = new TextView(getActivity());
                                row.addView(tvb);
                            }
                        }
                    }

                    Analyticscountry.addView(row, new TableLayout.LayoutParams(MP, WC, 1f));
                }
                // Legend thresholds are quarters of the total page views, using integer division.
                // For example, 100 views give 25, 50 and 75, and 10 views give 2, 4 and 6. The
                // same totalViews[0] / 4 steps pick the heat-map colours below.
                valueMTextView.setText(totalViews[0] / 4 + "");
                valueLTextView.setText((totalViews[0] / 4) * 2 + "");
                valueXLTextView.setText((totalViews[0] / 4) * 3 + "");
                // 24 hours x 7 weekdays; only the selected day's column is filled
                HotBroseArray = new String[24][7];
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < 7; j++) {
                        HotBroseArray[i][j] = "0";
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
                        // gives columns 0 to 6. The hour list must hold at least 24 entries, one
                        // per hour index.
                        if (j == (m_Calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
                            // Hour values may be fractional; they are rounded to whole numbers so
                            // that Integer.valueOf below can parse them. For example, "3.6" is
                            // stored as "4".
                            HotBroseArray[i][j] = String.valueOf(Math.round(Float.valueOf(response.body().data.hour.get(i).toString())));
                        }
                    }
                }
                AHottTable.removeAllViews();
                for (int i = 0; i < 24; i++) {
                    TableRow row = new TableRow(getActivity());
                    for (int num = 0; num < 7; num++) {
                        Button btn = new Button(getContext());
                        btn.setScaleY(2.0f);
                        btn.setScaleX(1.2f);
                        btn.getBackground().setColorFilter(0xFFF0F0F0, PorterDuff.Mode.MULTIPLY);
                        // Colour bands use the same quarter step as the legend. With 100 views the
                        // step is 25, so 10 is lightest, 30 the second shade, 60 the third, and 75
                        // or more the darkest. Cells holding 0 keep the grey tint set just above.
                        if (Integer.valueOf(HotBroseArray[i][num]) > 0 && Integer.valueOf(HotBroseArray[i][num]) < (totalViews[0] / 4)) {
                            btn.getBackground().setColorFilter(0xFF94E3FF, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) > (totalViews[0] / 4) && Integer.valueOf(HotBroseArray[i][num]) < ((totalViews[0] / 4) * 2)) {
                            btn.getBackground().setColorFilter(0xFF4DCAFF, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) > ((totalViews[0] / 4) * 2) && Integer.valueOf(HotBroseArray[i][num]) < ((totalViews[0] / 4) * 3)) {
                            btn.getBackground().setColorFilter(0xFF1189D5, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) >= ((totalViews[0] / 4) * 3)) {
                            btn.getBackground().setColorFilter(0xFF114A97, PorterDuff.Mode.MULTIPLY);
                        }
                        row.addView(btn);
                        // getLayoutParams returns the params that addView just attached; before
                        // addView it would return null, so this order matters. Width and height
                        // are in pixels.
                        ViewGroup.LayoutParams params = btn.getLayoutParams();
                        params.width = 3;
                        params.height = 60;
                        btn.setLayoutParams(params);
                    }


                    AHottTable.addView(row, new TableLayout.LayoutParams(MP, MP, 0f));
                }

                // Last step of the chain on success.
                hideProcess();
            }

            @Override
            public void onFailure(Call<AnalyticsData> call, Throwable t) {
                Log.i("", t.toString());
                // No counts came: the heat map is shown empty, in place of the last one.
                HotBroseArray = new String[24][7];
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < 7; j++) {
                        HotBroseArray[i][j] = "0";
                    }
                }
                AHottTable.removeAllViews();
                for (int i = 0; i < 24; i++) {
                    TableRow row = new TableRow(getActivity());
                    for (int num = 0; num < 7; num++) {
                        Button btn = new Button(getContext());
                        btn.setScaleY(1.6f);
                        btn.getBackground().setColorFilter(0xFFF0F0F0, PorterDuff.Mode.MULTIPLY);
                        // Every cell is 0 here, so none of these fixed ranges match and each
                        // button keeps the grey tint.
                        if (Integer.valueOf(HotBroseArray[i][num]) > 0 && Integer.valueOf(HotBroseArray[i][num]) < 3) {
                            btn.getBackground().setColorFilter(0xFF94E3FF, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) > 3 && Integer.valueOf(HotBroseArray[i][num]) < 6) {
                            btn.getBackground().setColorFilter(0xFF4DCAFF, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) > 6 && Integer.valueOf(HotBroseArray[i][num]) < 9) {
                            btn.getBackground().setColorFilter(0xFF1189D5, PorterDuff.Mode.MULTIPLY);
                        }
                        if (Integer.valueOf(HotBroseArray[i][num]) >= 10) {
                            btn.getBackground().setColorFilter(0xFF114A97, PorterDuff.Mode.MULTIPLY);
                        }
                        row.addView(btn);
                        ViewGroup.LayoutParams params = btn.getLayoutParams();
                        params.width = 3;
                        params.height = 60;
                        btn.setLayoutParams(params);
                    }


                    AHottTable.addView(row, new TableLayout.LayoutParams(MP, MP, 0f));
                }
                hideProcess();
            }
        });
    }
    /**
     * Builds the chart data from yData values and xData labels, pairing each value with its array
     * index as its x index, so the two arrays must have the same length. The three colours are
     * applied in order and reused from the start when there are more slices.
     */
    private void addData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < yData.length; i++)
            yVals1.add(new Entry(yData[i], i));
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xData.length; i++)
            xVals.add(xData[i]);
        PieDataSet dataSet = new PieDataSet(yVals1,"");
        dataSet.setSliceSpace(1);
        dataSet.setSelectionShift(5);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#1189d5"));
        colors.add(Color.parseColor("#e1e5e8"));
        colors.add(Color.parseColor("#eecb27"));
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
       // Values are shown with a percent sign, matching the percent mode set in onCreateView.
       data.setValueFormatter(new PercentFormatter());

           data.setValueTextSize(11f);
          data.setValueTextColor(Color.GRAY);
        // A form size of 0 draws the legend without colour markers.
        userpiechart.getLegend().setFormSize(0f);
        userpiechart.setData(data);
        // undo all highlights
        userpiechart.highlightValues(null);
        userpiechart.invalidate();
    }
    /**
     * Compares the clicked view by identity, one branch per control. The two tab labels swap which
     * scroll view is visible and which label is white.
     */
    @Override
    public void onClick(View v) {
        if (v == webinfobtn) {

            webinfolayout.setVisibility(View.VISIBLE);
            webactivelayout.setVisibility(View.GONE);
            webinfobtn.setTextColor(Color.parseColor("#ffffff"));
            webactivebtn.setTextColor(Color.parseColor("#6bbeff"));
        }
        if (v == webactivebtn) {
            webinfolayout.setVisibility(View.GONE);
            webactivelayout.setVisibility(View.VISIBLE);

            webinfobtn.setTextColor(Color.parseColor("#6bbeff"));
            webactivebtn.setTextColor(Color.parseColor("#ffffff"));
        }
        if (v == datePicker) {
            // The dialog opens on the chosen day; its result arrives in the datepicker listener
            // below.
            DatePickerDialog dpd = new DatePickerDialog(getContext(), datepicker, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        }
        if (v == datePickerAdd) {
            // Calendar.add rolls over month and year ends, so the next day after a month's last
            // day is the first of the next month.
            m_Calendar.add(Calendar.DATE, 1);
            datePicker.setText(sdf.format(m_Calendar.getTime()));
            // Each step reloads the whole chain for the new date. DAY_OF_WEEK of m_Calendar also
            // picks the heat-map column in AnalyticsData.
            GetAnalyticsUrl(webid, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
            Log.i("weekofday", String.valueOf(m_Calendar.get(Calendar.DAY_OF_WEEK)));
        }
        if (v == datePickerLess) {
            // Steps back one day and reloads in the same way as the forward arrow.
            m_Calendar.add(Calendar.DATE, -1);
            datePicker.setText(sdf.format(m_Calendar.getTime()));
            GetAnalyticsUrl(webid, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
        }
        // These three branches run only until AnalyticsData installs its own panel listeners. They
        // recolour the panels but do not redraw the table.
        if (v == broseclick) {
            broseclick.setBackgroundColor(Color.parseColor("#1189d5"));
            jumpclick.setBackgroundColor(Color.parseColor("#ffffff"));
            timeclick.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (v == jumpclick) {
            broseclick.setBackgroundColor(Color.parseColor("#ffffff"));
            jumpclick.setBackgroundColor(Color.parseColor("#1189d5"));
            timeclick.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (v == timeclick) {
            broseclick.setBackgroundColor(Color.parseColor("#ffffff"));
            jumpclick.setBackgroundColor(Color.parseColor("#ffffff"));
            timeclick.setBackgroundColor(Color.parseColor("#1189d5"));
        }
    }
    /**
     * Fetches one image off the main thread and puts it into the ImageView given to the
     * constructor. On any failure the bitmap stays null, and onPostExecute sets null, leaving the
     * view empty.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // Opens the stream and decodes it in one pass; decodeStream returns null for data
                // it cannot decode.
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the view can be changed here.
            bmImage.setImageBitmap(result);

        }
    }

    /**
     * Receives the dialog's choice. monthOfYear is zero-based like Calendar.MONTH, so it is set
     * directly. The listener then updates the label and reloads the chain for the chosen day.
     */
    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            m_Calendar.set(Calendar.YEAR, year);
            m_Calendar.set(Calendar.MONTH, monthOfYear);
            m_Calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            datePicker.setText(sdf.format(m_Calendar.getTime()));
            GetAnalyticsUrl(webid, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH));
        }

    };


}
