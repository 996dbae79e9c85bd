/*
 * Shows a monitored node's history as two line charts: a state chart with online and offline
 * percentages, and a latency chart with slowest, fastest and average latency. Lists and labels
 * come from the fragment arguments. A spinner picks the day, week or month index range, and both
 * charts are drawn over that range. left() and right() switch which chart and which figures are
 * visible, and they set the shared path mode ("L" for latency, "R" for state) that the draw
 * methods and the share action read. drawlinechar also computes the statistics and ends in Speed,
 * which grades the slowest latency and adds an animated arc over the gauge image. The share button
 * captures the screen once per view, saves both images and offers them through a chooser.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansarix.app.R;
import cn.lansarix.app.Tool.MyMarkerView;
import cn.lansarix.app.Tool.MyYValueFormatter;
import cn.lansarix.app.Tool.MyYValueFormatterms;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentMonitorNode extends VFragment implements View.OnClickListener {

    /**
     * The state chart. It is shown by right() and redrawn by drawlinechar.
     */
    private LineChart lineChart;
    LineDataSet dataSet;

    /**
     * The latency chart. It is shown by left() and redrawn by drawlinecharL.
     */
    private LineChart lineChartL;
    LineDataSet dataSetL;

    /**
     * Points for the state chart. They are used when a draw method runs with a path other than
     * "L".
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Latency points, used by either draw method when its path is "L".
     */
    private ArrayList<Entry> entriesde = new ArrayList<>();
    /**
     * Points for the week range. drawlinechar plots them whenever start is 23, whatever the path.
     */
    private ArrayList<Entry> entries7 = new ArrayList<>();
    /**
     * Week points that drawlinecharL plots whenever start is 23.
     */
    private ArrayList<Entry> entries7D = new ArrayList<>();

    /**
     * X labels, sliced with the same start and end as the data. The last label of a range also
     * becomes distime.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Passed to every MyMarkerView as it stands, so the marker can show it with the selected
     * point.
     */
    private ArrayList<String> L =new ArrayList<>();

    private String  webspinnerselect;
    private RadioButton NodeRadioButton;
    private String  type;

    private ArrayList<String> labelspi = new ArrayList<>();

    /**
     * Latency values as strings. They are parsed with Float.valueOf for the latency axis and the
     * statistics, so each one in a drawn range must parse.
     */
    private ArrayList<String> labelsde = new ArrayList<>();
    /**
     * Disconnection counts as strings. The state statistics sum them over the selected range.
     */
    private ArrayList<String> labelsdi = new ArrayList<>();

    private Spinner spinnernode ;
    /**
     * Three empty placeholders. onCreateView replaces them with the localized day, week and month
     * titles before the adapter is built.
     */
    private String[] nodedata={"","",""};

    private ImageView Monitor_SpeedCheck_Drawbale, Monitor_SpeedCheck_Word ,Monitor_Speed_BottomImage,sharebtn;
    private TextView Monitor_Speed_TopInfo,Monitor_Speed_BottomInfo;
    /**
     * Target sweep in degrees for the gauge arc. Speed sets it, and each Rectangle reads it on
     * every frame until its own sweep reaches it.
     */
    private int draw360;

    private Button timedata,monitor_connect_speed,monitor_connect_state;
    private Button speedupbtn;

    private String date ;
    private TextView onlinetime,offlinetime ;
    private TextView fastspeed ,lowerspeed, avgspeed ;

    private RelativeLayout Drawable_layout;

    /**
     * Label of the last slot in the range most recently drawn by drawlinechar. It goes into the
     * share text.
     */
    String distime = "";
    /**
     * Current view mode: "L" for latency, "R" for state. left() and right() set it, and onClick
     * and the formatter choice read it.
     */
    String path ="L";
    /**
     * Start and End hold the index range picked in the spinner, so the view buttons can redraw the
     * same range.
     */
    private Integer Start=0;
    private Integer End=0;

    private DecimalFormat mFormat;

    ArrayAdapter<String> adapter;

    private GestureDetector gesture; //手势钩子

    /**
     * Sublist views of labelsde and labelsdi for the range drawlinechar is working on.
     */
    private List<String> LabelDE,LabelDI;


    /**
     * Binds the views and takes the data from the arguments. It wires the gesture, button and
     * spinner handlers and sets the fixed styling of the state chart. The spinner's handler does
     * the actual drawing. Without arguments the lists stay empty, and any later draw over indices
     * up to 54 would fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_monitor_node, container, false);

        NodeRadioButton=(RadioButton)rootView.findViewById(R.id.NodeRadioButton);

        Bundle bundle = this.getArguments();

        // Each list is replaced by the argument's list, so every range a draw method slices (up to
        // index 54) has to be present in these arguments.
        if(null != bundle) {
            entriesde = bundle.getParcelableArrayList("entriesDE");
            entries = bundle.getParcelableArrayList("entries");
            entries7=bundle.getParcelableArrayList("entries7");
            entries7D=bundle.getParcelableArrayList("entries7D");

            L = bundle.getStringArrayList("L");
            labels = bundle.getStringArrayList("labels");

            labelspi = bundle.getStringArrayList("labelspi");

            labelsde = bundle.getStringArrayList("labelsde");
            labelsdi = bundle.getStringArrayList("labelsdi");
            webspinnerselect = bundle.getString("webspinnerselect");

            type = bundle.getString("type");
            // The radio button only labels which node is shown. The name is also put into the
            // share text.
            NodeRadioButton.setText(webspinnerselect);
        }

        // Touches on the root view go to the gesture detector, so a horizontal fling switches
        // between the two views.
        gesture = new GestureDetector(getActivity(), new MyOnGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        speedupbtn=(Button) rootView.findViewById(R.id.speedupbtn);
        speedupbtn.setOnClickListener(this);
        sharebtn=(ImageView) rootView.findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);

        // Spinner positions 0, 1 and 2 are day, week and month, and onItemSelected maps them to
        // index ranges in that order.
        nodedata = new String[]{getString(R.string.Monitor_Duration_Day), getString(R.string.Monitor_Duration_Week),getString(R.string.Monitor_Duration_Month)};
        timedata =(Button) rootView.findViewById(R.id.timedata);

        monitor_connect_speed=(Button) rootView.findViewById(R.id.monitor_connect_speed);
        monitor_connect_state=(Button) rootView.findViewById(R.id.monitor_connect_state);

        fastspeed=(TextView) rootView.findViewById(R.id.fastspeed);
        lowerspeed=(TextView) rootView.findViewById(R.id.lowerspeed);
        avgspeed=(TextView) rootView.findViewById(R.id.avgspeed);
        onlinetime=(TextView) rootView.findViewById(R.id.onlinetime);
        offlinetime=(TextView) rootView.findViewById(R.id.offlinetime);


        lineChart = (LineChart) rootView.findViewById(R.id.NodeLineChart);

        lineChartL = (LineChart) rootView.findViewById(R.id.NodeLineChartL);

        Monitor_SpeedCheck_Drawbale =(ImageView)rootView.findViewById(R.id.Monitor_SpeedCheck_Drawbale);
        Monitor_SpeedCheck_Word =(ImageView)rootView.findViewById(R.id.Monitor_SpeedCheck_Word);
        Drawable_layout=(RelativeLayout)rootView.findViewById(R.id.Drawable_layout);

        monitor_connect_speed.setOnClickListener(this);
        monitor_connect_state.setOnClickListener(this);



        Monitor_Speed_TopInfo =(TextView)rootView.findViewById(R.id.Monitor_Speed_TopInfo);
        Monitor_Speed_BottomInfo =(TextView)rootView.findViewById(R.id.Monitor_Speed_BottomInfo);
        Monitor_Speed_BottomImage =(ImageView)rootView.findViewById(R.id.Monitor_Speed_BottomImage);
        Monitor_Speed_BottomInfo.setOnClickListener(this);
        Monitor_Speed_BottomImage.setOnClickListener(this);

        // hh is the 12-hour clock with the a marker for AM or PM. The time is taken once here and
        // reused by later range texts, markers and grade texts.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
        date = sDateFormat.format(new Date());

        // Starts with grade D. Speed replaces this text once drawlinechar has computed the slowest
        // latency.
        Monitor_Speed_TopInfo.setText(date+"\n"+ this.getString(R.string.Monitor_Connection_Quality)+ " :  "+this.getString(R.string.Monitor_Connection_D)+"\n" +type);

        spinnernode=(Spinner)rootView.findViewById(R.id.spinnernode);

        // The parent layout styles the closed spinner and the drop-down resource styles the list
        // rows.
        adapter=new ArrayAdapter<String>(getContext(),R.layout.monitor_dropdownparentstyle,nodedata);

        adapter.setDropDownViewResource(R.layout.monitor_dropdownstyle);

        spinnernode.setAdapter(adapter);

        // A selection switches to the state view first. It then draws both charts over the range
        // for that position and keeps the range in Start and End, so the view buttons can redraw
        // it later.
        spinnernode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("position",String.valueOf(spinnernode.getSelectedItemPosition())) ;
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
                Calendar c = Calendar.getInstance() ;

                // right() sets path to "R", so the drawlinechar calls below always plot state data
                // or week data, never entriesde.
                right();

                // Month: indices 0 to 30, for example, give the 30 slots 0..29, and the range text
                // starts one calendar month back.
                if(spinnernode.getSelectedItemPosition() == 2){
                    c.add(Calendar.MONTH,-1);
                    drawlinechar(0,30,path);
                    drawlinecharL(0,30,"L");


                    Start =0;
                    End=30;
                }else if(spinnernode.getSelectedItemPosition() == 1){
                    c.add(Calendar.DAY_OF_WEEK, -7);
                    // Week: slots 23..29 label the axis, but both draw methods plot the separate
                    // week lists whenever start is 23.
                    drawlinechar(23, 30,path);
                    drawlinecharL(23, 30,"L");

                    Start =23;
                    End=30;
                }else if(spinnernode.getSelectedItemPosition() == 0){
                    c.add(Calendar.HOUR, -24);
                    // Day: slots 30..53, so the lists must hold at least 54 entries.
                    drawlinechar(30, 54,path);
                    drawlinecharL(30, 54,"L");

                    Start =30;
                    End=54;
                }
                // Shows the range from the shifted calendar time to the time taken when the view
                // was created, for example one month back up to that time.
                timedata.setText(df.format(c.getTime())+"─"+date);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Opens on the state view. This also sets path to "R" before the formatter choice below.
        right();


        //　LineChart（文字関係）
        lineChart.setDescription("");
        lineChart.animateY(1500);

        //　x軸を
        XAxis xAxis = lineChart.getXAxis();

        YAxis yAxisL = lineChart.getAxisLeft();
        YAxis yAxisR = lineChart.getAxisRight();

        //　目盛線を消す
        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);

        //        xAxisを下にさせる
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextColor(Color.parseColor("#59c1ca"));
        xAxis.setTextSize(10);

        // The state chart's left axis runs from 0 to 110 with labels every 50. drawlinechar sets
        // the same values again on each redraw.
        yAxisL.setAxisMinValue(0f);
        yAxisL.setAxisMaxValue(110f);

        // Because right() has just run, path is "R" here and MyYValueFormatter is the one applied.
        yAxisL.setGranularity(50);

        //Yaxis
        if (path.equals("L")) {

            yAxisL.setValueFormatter(new MyYValueFormatterms());

        } else {
            yAxisL.setValueFormatter(new MyYValueFormatter());
        }

        // anycリー軸を左だけ使う
        yAxisR.setEnabled(false);

        InitBackKey(rootView);

        fromCode = FragmentMonitor.class.getName();

        return rootView;
    }

    /**
     * Turns horizontal flings into view switches. A fling only switches the visible chart and
     * figures; it does not redraw either chart.
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true claims the down event, so the detector goes on to see the rest of the
         * gesture and can report the fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            // A fling counts only when it travels more than 120 pixels and its horizontal speed is
            // above 200. Moving the finger leftwards shows the state view and moving it rightwards
            // shows the latency view.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                // Fling left
                Log.d("left", "left");
                right();
                result = true;

            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                // Fling right
                Log.d("Right", "Right");
                left();
                result = true;
            }
            return result;
        }
    }


    /**
     * Draws the latency chart for slots start..end-1. The y-axis is scaled to the largest latency
     * in the range, and the axis, fill, marker and limit lines are rebuilt on each call, so the
     * chart reflects only the latest range.
     */
    public void drawlinecharL(int start, int end ,String path){

        // Stays 0 unless path is "L". In that case the axis tops out at 30.
        float topvaalue =0 ;

        if(path.equals("L")){
            for(int i =start;i<end;i++){
                // Float.valueOf throws NumberFormatException on a label that does not parse, which
                // ends the whole draw.
                if (topvaalue <= Float.valueOf( labelsde.get(i))){
                    topvaalue = Float.valueOf( labelsde.get(i));
                }
            }
        }

        // The week range checks start before the path, so entries7D is plotted for every path when
        // start is 23.
        if (start == 23){
            dataSetL = new LineDataSet(entries7D, "");
        }else if(path.equals("L")){
            dataSetL = new LineDataSet(entriesde.subList(start, end), "");
        }else {
            dataSetL = new LineDataSet(entries.subList(start, end), "");
        }

        // The labels and the data are sliced by the same indices, so for every range except the
        // week they pair up slot for slot.
        LineData data = new LineData(labels.subList(start,end),dataSetL);

        Log.d("data", String.valueOf(labels.subList(start, end)));

        dataSetL.setColor(Color.parseColor("#1189d5"));
        dataSetL.setLineWidth(2f);
        dataSetL.setDrawCubic(true);
        dataSetL.setCubicIntensity(0.001f);

        dataSetL.setCircleColor(Color.parseColor("#334553"));
        dataSetL.setDrawCircleHole(false);
        dataSetL.setCircleRadius(0f);

        dataSetL.setDrawFilled(true);
        dataSetL.setValueTextSize(0f);
        lineChartL.setDescription("");
        lineChartL.setData(data);
        lineChartL.animateY(1500);


        //　x軸を取得
        XAxis xAxis = lineChartL.getXAxis();

        YAxis yAxisL = lineChartL.getAxisLeft();

        // The old limit lines are removed first, because the loop below adds a new set scaled to
        // this range.
        yAxisL.removeAllLimitLines(); //清除Yaxis限制線。

        // The fixed bounds from an earlier range are cleared before the new ones are set.
        yAxisL.resetAxisMinValue();
        yAxisL.resetAxisMaxValue();

        YAxis yAxisR = lineChartL.getAxisRight();

        //　目盛線を消す
        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);

        //　xAxisを下にさせる
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextColor(Color.parseColor("#59c1ca"));
        xAxis.setTextSize(10);

        yAxisL.setAxisMinValue(0f);
        // The top is the largest latency plus 30, with a label at every half of it. For example, a
        // peak of 50 gives a 0..80 axis labelled every 40.
        yAxisL.setAxisMaxValue(30+topvaalue);
        yAxisL.setGranularity((30+topvaalue)/2);

        // Adds grey guide lines in eighths of the top. For a top of 80 the step is 10, giving
        // lines at 0, 10, …, 80, all drawn behind the data.
        for (float i = 0; i <= 30+topvaalue; i +=(30+topvaalue)/8) {
            final LimitLine limitLine = new LimitLine(i);
            limitLine.setLineWidth(1f);
            limitLine.setLineColor(Color.parseColor("#DDDDDD"));
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            yAxisL.addLimitLine(limitLine);
            yAxisL.setDrawLimitLinesBehindData(true);
        }

        //Yaxis
        if (path.equals("L")) {

            yAxisL.setValueFormatter(new MyYValueFormatterms());

        } else {
            yAxisL.setValueFormatter(new MyYValueFormatter());
        }

        // anycリー軸を左だけ使う
        yAxisR.setEnabled(false);

        // The large top offset leaves room above the plot, which the layout here does not fill
        // with anything else.
        lineChartL.setViewPortOffsets(120,350,50,50);
        // 設置Legend form看板形式
        Legend lg = lineChartL.getLegend();
        lg.setFormSize(0f);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_blue2);
        dataSetL.setFillDrawable(drawable);

        // Each draw builds a new marker with the current range, so tapping a point looks up the
        // labels for that same slice.
        final MarkerView mv = new MyMarkerView(getContext(),R.layout.content_marker_view,labels,date,start,end,labelsdi,L,path,labelsde);
        lineChartL.setMarkerView(mv);
        mv.setSelected(true);
        mv.bringToFront();

        lineChartL.bringToFront();

        lineChartL.setScaleEnabled(false);//縮放比禁止

    }

    /**
     * Draws the state chart for slots start..end-1. It then computes the latency and disconnection
     * statistics for the same range, writes them into the five figure views and grades the
     * connection through Speed. That is why it needs labelsde and labelsdi even when it plots
     * state data.
     */
    public void drawlinechar(int start, int end ,String path){

        Log.i("path",path);
        Log.d("dataSet", String.valueOf(dataSet));

        // As in drawlinecharL, the week range is tested first, so entries7 is used for start 23 on
        // any path.
        if (start == 23){
            dataSet = new LineDataSet(entries7, "");
        }else if(path.equals("L")){
            dataSet = new LineDataSet(entriesde.subList(start, end), "");
        }else {
            dataSet = new LineDataSet(entries.subList(start, end), "");
        }

        LineData data = new LineData(labels.subList(start,end),dataSet);

        Log.d("data", String.valueOf(labels.subList(start, end)));

        dataSet.setColor(Color.parseColor("#1189d5"));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCubic(true);
        dataSet.setCubicIntensity(0.001f);

        dataSet.setCircleColor(Color.parseColor("#334553"));
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleRadius(0f);

        dataSet.setDrawFilled(true);
        dataSet.setValueTextSize(0f);

        lineChart.setDescription("");
        lineChart.setData(data);
        lineChart.animateY(1500);


        // 获取x轴
        XAxis xAxis = lineChart.getXAxis();

        YAxis yAxisL = lineChart.getAxisLeft();
        YAxis yAxisR = lineChart.getAxisRight();

        // Adds 21 faint guide lines at 0, 5, …, 100 inside the fixed 0..110 axis. Unlike
        // drawlinecharL, this method does not clear earlier lines first.
        for (float i = 0; i <= 100; i = i + 5) {
            final LimitLine limitLine = new LimitLine(i);
            limitLine.setLineWidth(1f);
            limitLine.setLineColor(Color.parseColor("#50DDDDDD"));
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            yAxisL.addLimitLine(limitLine);
            yAxisL.setDrawLimitLinesBehindData(true);
        }

        // 去除表格中的数字背后的表格线
        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);

        //xAxis放在下方  横坐标
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //横坐标字体颜色
        xAxis.setTextColor(Color.parseColor("#59c1ca"));
        //设置x轴 字体的大小
        xAxis.setTextSize(10);


        //设置 y轴的范围
        yAxisL.setAxisMinValue(0f);
        // The state axis is fixed at 0..110, so the scale does not change with the data.
        yAxisL.setAxisMaxValue(110f);

        yAxisL.setGranularity(50);
        //Yaxis
        if (path.equals("L")) {

            yAxisL.setValueFormatter(new MyYValueFormatterms());

        } else {
            yAxisL.setValueFormatter(new MyYValueFormatter());
        }

        // 使右侧的y轴不可用
        yAxisR.setEnabled(false);

        // Uses the same offsets as the latency chart, so both charts line up when the views
        // switch.
        lineChart.setViewPortOffsets(120,350,50,50);

        // 设置Legend form看板形式
        Legend lg = lineChart.getLegend();
        lg.setFormSize(0f);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_blue2);
        dataSet.setFillDrawable(drawable);

        final MarkerView mv = new MyMarkerView(getContext(),R.layout.content_marker_view,labels,date,start,end,labelsdi,L,path,labelsde);
        lineChart.setMarkerView(mv);
        mv.setSelected(true);
        mv.bringToFront();

        lineChart.bringToFront();

        lineChart.setScaleEnabled(false);//縮放比禁止


        // Latency statistics for the selected range

        LabelDE= labelsde.subList(start,end);

        // MAX starts at 10 but is overwritten by the first value. MIN stays 0 if every value is 0.
        float delaytimeavg = 0f,delaytimeMAX=10f,delaytimeMIN=0f;


        for (int i = 0; i < LabelDE.size(); i++) {
            // The first value is taken as the starting maximum even when it is 0, so a range of
            // all zeros reports 0 as the slowest.
            if(i==0){
                delaytimeMAX=Float.valueOf( LabelDE.get(i));
            }

            delaytimeavg += Float.valueOf(LabelDE.get(i));
            // Only nonzero values can raise the maximum. For "0","12","7" the maximum goes from 0
            // to 12, the minimum goes 12 then 7, and the average is 19/3, shown as 6.33.
            if(delaytimeMAX < Float.valueOf(LabelDE.get(i)) && Float.valueOf(LabelDE.get(i)) != 0f  ){

                delaytimeMAX = Float.valueOf(LabelDE.get(i));
            }
            // The min is the smallest nonzero latency; it stays 0 only while none has been seen.
            if((delaytimeMIN == 0f || delaytimeMIN > Float.valueOf(LabelDE.get(i))) && Float.valueOf(LabelDE.get(i)) != 0  ) {

                delaytimeMIN = Float.valueOf(LabelDE.get(i));
            }
        }

        // The average counts zero entries too, and it needs start < end: an empty range divides by
        // zero and gives NaN.
        delaytimeavg = delaytimeavg/LabelDE.size();

        // Disconnection statistics for the selected range

        LabelDI= labelsdi.subList(start,end) ;

        // The disconnect total and the online ratio are derived from labelsdi over the same range.
        float disconnect=0f ,onlineRatio=0f;

        // distime ends as the last label of the range. It goes into the share text.
        for (int i = 0; i < LabelDI.size(); i++) {
            distime = labels.get(start + i);
            disconnect += Float.valueOf( LabelDI.get(i));
        }

        // The divisor goes with the spinner position. For example, on the day range a disconnect
        // total of 12 gives (48-12)/48 = 0.75, shown as 75.00%. Any other position leaves the
        // ratio at 0.
        switch (spinnernode.getSelectedItemPosition()){
            case 0:
                onlineRatio = (float) ((48.0 - disconnect) / 48.0);
                break;
            case 1:
                onlineRatio = (float) ((336.0 - disconnect) / 336.0);
                break;
            case 2:
                onlineRatio = (float) ((1440.0 - disconnect) / 1440.0);
                break;
        }


        // The maximum goes into the slowest field and the minimum into the fastest, each rounded
        // by bigDecimal and wrapped in HTML for colour and size.
        lowerspeed.setText(Html.fromHtml(getString(R.string.Monitor_Speed_Slowest)+"<BR><font color='#1189d5'><big>"+bigDecimal(delaytimeMAX)+" </big></font>ms"));
        fastspeed.setText(Html.fromHtml(getString(R.string.Monitor_Speed_Fastest)+"<BR><font color='#1189d5'><big>"+bigDecimal(delaytimeMIN)+" </big></font>ms"));
        avgspeed.setText(Html.fromHtml(getString(R.string.Monitor_Speed_Average)+"<BR><font color='#1189d5'><big>"+bigDecimal(delaytimeavg)+" </big></font>ms"));
        onlinetime.setText(Html.fromHtml(getString(R.string.Monitor_Status_Online)+"<BR><font color='#1189d5'><big>"+bigDecimal(onlineRatio*100)+" </big></font>%") );
        // Each unit of disconnect is shown as 30 minutes. For example, 12 becomes 360.00 min.
        offlinetime.setText(Html.fromHtml(getString(R.string.Monitor_Status_Offline)+"<BR><font color='#1189d5'><big>"+bigDecimal(disconnect*30)+" </big></font>min") );
        // The slowest latency, not the average, decides the grade and the gauge.
        Speed(delaytimeMAX);


    }

    /**
     * Rounds half up to two decimals. new BigDecimal takes the float's exact binary value, so
     * 0.125f gives 0.13.
     */
    public BigDecimal  bigDecimal(float data) {
        return new BigDecimal(data).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Older hosts attach through this overload. The host must implement onSettingItemSelected;
     * otherwise attaching fails with a ClassCastException that names the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            callback = (onSettingItemSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onSettingItemSelected");
        }

    }

    /**
     * Same check for hosts that attach through the Context overload, so callback is set whichever
     * overload the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (onSettingItemSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onSettingItemSelected");
        }
    }

    /**
     * The host that attached, stored as its onSettingItemSelected interface.
     */
    onSettingItemSelected callback;

    /**
     * Hosts of this fragment implement this interface, which receives an item index.
     */
    public interface onSettingItemSelected {
        void onSettingItemSelected(int i);

    }


    // 获取指定Activity的截屏
    private static Bitmap getScreenShot(Activity activity) {
        // Captures the window's decor view through its drawing cache and crops it to the area
        // below the status bar.
        View mView = activity.getWindow().getDecorView();
        // Views just switched between the state and latency views are laid out before the capture.
        mView.measure(View.MeasureSpec.makeMeasureSpec(mView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mView.getHeight(), View.MeasureSpec.EXACTLY));
        mView.layout(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache();
        Bitmap mFullBitmap = mView.getDrawingCache();
        Rect mRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);

        // The top of the visible frame is used as the status bar height. For example, on a
        // 1080x1920 display with a 72-pixel bar, the crop is 1080x1848 starting at y = 72.
        int mStatusBarHeight = mRect.top;
        int mPhoneWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap mBitmap = Bitmap.createBitmap(mFullBitmap, 0, mStatusBarHeight, mPhoneWidth, (activity.getWindowManager().getDefaultDisplay().getHeight() - mStatusBarHeight));

        // The cache is released once the crop has been made, so the next capture builds it again
        // from the current state of the views.
        mView.destroyDrawingCache();

        return mBitmap;
    }

    // 保存到sdcard
    private static void savePic(Bitmap b, String strFileName) {
        // Writes the bitmap as PNG to the given path. PNG is lossless, so the quality argument of
        // 90 has no effect, and a failure to open or write is only printed, not passed to the
        // caller.
        try {
            FileOutputStream fos = new FileOutputStream(strFileName);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the current screen into xx.png in the external storage root. The share action
     * attaches this file as the latency view.
     */
    public static void shootL(Activity a) {
        savePic(getScreenShot(a), Environment.getExternalStorageDirectory().getAbsolutePath() + "/xx.png");
    }

    /**
     * Captures into xxR.png, the state-view image used by the share action.
     */
    public static void shootR(Activity a) {
        savePic(getScreenShot(a), Environment.getExternalStorageDirectory().getAbsolutePath() + "/xxR.png");
    }

    /**
     * Routes the view buttons, the analysis links and sharing. The view buttons show their chart
     * and redraw it over the range kept from the last spinner selection.
     */
    @Override
    public void onClick(View v) {

        if(v == monitor_connect_state) {
            right();
            path = "R";
            // Redraws the state chart, its figures and the gauge over the stored range. Before any
            // spinner selection this is 0..0, an empty range.
            drawlinechar(Start, End, path);
        }else if (v == monitor_connect_speed) {
            left();
            path = "L";
            // Redraws the latency chart. This does not recompute the figures that drawlinechar
            // filled in.
            drawlinecharL(Start, End, path);

        }else if (v == Monitor_Speed_BottomInfo ||v == speedupbtn) {
            // Both the bottom text and the speed-up button open the analysis fragment.
            GoInFragment( FragmentMonitorAnalysis.class.getName(),"");
        }else if(v == sharebtn) {

            // xxR.png captures the state view and xx.png the latency view; the view shown before
            // is shown again afterwards.
            String shown = path;
            right();
            shootR(getActivity());
            left();
            leftshot();
            if (shown.equals("R")) right();

            // The latency image is attached first and the state image second.
            ArrayList<Uri> uris = new ArrayList<Uri>();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xx.png");
            File fileR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xxR.png");

            uris.add(Uri.fromFile(file));
            uris.add(Uri.fromFile(fileR));

            // ACTION_SEND_MULTIPLE with EXTRA_STREAM lets the chosen app receive both screenshots
            // in one share.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_EMAIL, "support@company.example");
            intent.putExtra(Intent.EXTRA_SUBJECT,"Subject");
            // The first %@ in the localized text is replaced by the node name. distime, the last
            // label of the latest state redraw, is then appended.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Monitor_Share_Content).replace("%@",webspinnerselect)+" :"+distime+"\n\nNodeView Team\n\n");

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The wildcard type leaves all apps able to receive the share in the chooser.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "share"));
        }
    }

    /**
     * Shows the latency view: the three latency figures, the latency chart and the selected style
     * on the speed button. It sets path to "L" but does not redraw.
     */
    public void left(){
        fastspeed.setVisibility(View.VISIBLE);
        lowerspeed.setVisibility(View.VISIBLE);
        avgspeed.setVisibility(View.VISIBLE);
        onlinetime.setVisibility(View.GONE);
        offlinetime.setVisibility(View.GONE);

        monitor_connect_speed.setBackgroundResource(R.drawable.node_button_select);
        monitor_connect_speed.setTextColor(Color.parseColor("#1189d5"));
        monitor_connect_state.setBackgroundResource(R.drawable.node_button_not_select);
        monitor_connect_state.setTextColor(Color.parseColor("#959595"));
        // Setting path here means a gesture also changes which mode the next share or formatter
        // choice sees.
        path = "L";
        lineChart.setVisibility(View.GONE);
        lineChartL.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the state view: the online and offline figures, the state chart and the selected style
     * on the state button. It sets path to "R" but does not redraw.
     */
    public void right(){
        fastspeed.setVisibility(View.GONE);
        lowerspeed.setVisibility(View.GONE);
        avgspeed.setVisibility(View.GONE);
        onlinetime.setVisibility(View.VISIBLE);
        offlinetime.setVisibility(View.VISIBLE);

        monitor_connect_state.setBackgroundResource(R.drawable.node_button_select);
        monitor_connect_state.setTextColor(Color.parseColor("#1189d5"));
        monitor_connect_speed.setBackgroundResource(R.drawable.node_button_not_select);
        monitor_connect_speed.setTextColor(Color.parseColor("#959595"));
        path = "R";
        lineChart.setVisibility(View.VISIBLE);
        lineChartL.setVisibility(View.GONE);
    }

    /**
     * Switches the figures and button styles to the state view and captures xxR.png. It leaves
     * path and the charts' visibility as they are.
     */
    public void rightshot(){
        fastspeed.setVisibility(View.GONE);
        lowerspeed.setVisibility(View.GONE);
        avgspeed.setVisibility(View.GONE);
        onlinetime.setVisibility(View.VISIBLE);
        offlinetime.setVisibility(View.VISIBLE);

        monitor_connect_state.setBackgroundResource(R.drawable.node_button_select);
        monitor_connect_state.setTextColor(Color.parseColor("#1189d5"));
        monitor_connect_speed.setBackgroundResource(R.drawable.node_button_not_select);
        monitor_connect_speed.setTextColor(Color.parseColor("#959595"));

        shootR(getActivity());
    }

    /**
     * Switches the figures and button styles to the latency view and captures xx.png. The share
     * action calls it after left(), so the latency chart is already visible when the screen is
     * captured.
     */
    public void leftshot(){

        fastspeed.setVisibility(View.VISIBLE);
        lowerspeed.setVisibility(View.VISIBLE);
        avgspeed.setVisibility(View.VISIBLE);
        onlinetime.setVisibility(View.GONE);
        offlinetime.setVisibility(View.GONE);

        monitor_connect_state.setBackgroundResource(R.drawable.node_button_not_select);
        monitor_connect_state.setTextColor(Color.parseColor("#959595"));
        monitor_connect_speed.setBackgroundResource(R.drawable.node_button_select);
        monitor_connect_speed.setTextColor(Color.parseColor("#1189d5"));

        shootL(getActivity());

    }

    /**
     * Maps a latency to a grade image, a grade text and an arc sweep. Lower latency gives a larger
     * sweep. For example, 2500 gives grade C and 180 degrees, and 500 gives grade A and a full
     * 360.
     */
    public void Speed(float Speed ) {

        // Exactly 4000 falls into this first branch and gets a sweep of 0, not 90.
        if (Speed >= 4000) {

            draw360 = 0;
            Monitor_SpeedCheck_Word.setImageResource(R.drawable.word_d);
            Monitor_Speed_TopInfo.setText(date + "\n" + this.getString(R.string.Monitor_Connection_Quality) + " :  " + this.getString(R.string.Monitor_Connection_D) + "\n" + type);
        } else if (Speed > 3000 && Speed <= 4000) {
            draw360 = 90;
            Monitor_SpeedCheck_Word.setImageResource(R.drawable.word_d);
            Monitor_Speed_TopInfo.setText(date + "\n" + this.getString(R.string.Monitor_Connection_Quality) + "  :  " + this.getString(R.string.Monitor_Connection_D) + "\n" + type);
        } else if (Speed > 2000 && Speed <= 3000) {
            draw360 = 180;
            Monitor_SpeedCheck_Word.setImageResource(R.drawable.word_c);
            Monitor_Speed_TopInfo.setText(date + "\n" + this.getString(R.string.Monitor_Connection_Quality) + "  :  " + this.getString(R.string.Monitor_Connection_C) + "\n" + type);
        } else if (Speed > 1000 && Speed <= 2000) {
            draw360 = 270;
            Monitor_SpeedCheck_Word.setImageResource(R.drawable.word_b);
            Monitor_Speed_TopInfo.setText(date + "\n" + this.getString(R.string.Monitor_Connection_Quality) + "  :  " + this.getString(R.string.Monitor_Connection_B) + "\n" + type);
        } else if (Speed <= 1000) {
            draw360 = 360;
            Monitor_SpeedCheck_Word.setImageResource(R.drawable.word_a);
            Monitor_Speed_TopInfo.setText(date + "\n" + this.getString(R.string.Monitor_Connection_Quality) + "  :  " + this.getString(R.string.Monitor_Connection_A) + "\n" + type);

        }

        // Each call adds one more arc view to the layout. Because the arcs read the shared
        // draw360, all of them head toward the newest sweep.
        Drawable_layout.addView(new Rectangle(getContext()));

        hideProcess();

    }

    /**
     * Draws the gauge arc clockwise from the top, growing by 5 degrees per frame until it reaches
     * draw360.
     */
    private class Rectangle extends View {

        Paint paint = new Paint();
        /**
         * The bounds are inset by 10 pixels on each side from the gauge image's position when this
         * view is created. If the image has not been laid out yet, these are all zero.
         */
        RectF rect = new RectF(Monitor_SpeedCheck_Drawbale.getLeft() + 10, Monitor_SpeedCheck_Drawbale.getTop() + 10, Monitor_SpeedCheck_Drawbale.getRight() - 10, Monitor_SpeedCheck_Drawbale.getBottom() - 10);
        /**
         * Starts at 0 and grows in steps of 5, so it stops exactly on any target that is a
         * multiple of 5, as all the targets in Speed are.
         */
        private int sweep = 0;


        public Rectangle(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {

            paint.setColor(Color.parseColor("#eecb27"));
            paint.setStrokeWidth(18);
            paint.setStyle(Paint.Style.STROKE);
            // 270 degrees is the top of the oval in Canvas angles, and a positive sweep runs
            // clockwise.
            canvas.drawArc(rect, 270, sweep, false, paint);
            if (sweep < draw360) {
                sweep += 5;
            }

            // The view asks to be drawn again on every frame, which keeps the arc animating and
            // lets it follow any later change to draw360.
            invalidate();
        }
    }

    }
