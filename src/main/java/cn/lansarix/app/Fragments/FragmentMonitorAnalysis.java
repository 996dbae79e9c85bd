/*
 * Shows millisecond figures for five series and a line chart for one of them, all read from static
 * lists held by FragmentMonitor. showFigures takes references to those lists and writes the item
 * at index 29 of each as a two-decimal ms value with a grade from SpeedText. When the T series is
 * long enough, it also selects the first date tab, which draws the chart. Each date tab picks an
 * index range of the T series and passes it to drawlinecharL, which scales the left axis to the
 * range's largest value. showFigures writes into views found in onCreateView, so it must run after
 * them, as it does there and in onHiddenChanged.
 */
package cn.lansarix.app.Fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lansarix.app.R;
import cn.lansarix.app.Tool.MyYValueFormatter;
import cn.lansarix.app.Tool.MyYValueFormatterms;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FragmentMonitorAnalysis extends VFragment implements View.OnClickListener {


    private LinearLayout ChooseCPU, UseCPU, UPSite, TenQuestion;
    private TextView Date_Choose1, Date_Choose2, Date_Choose3, Date_Choose4, Date_Choose5;
    private LineChart lineChartL;
    LineDataSet dataSetL;


    /**
     * Numeric strings, one value per item, for the S, G, T, U and F series; showFigures replaces
     * these empty lists with FragmentMonitor's own, so both classes share the same list objects.
     */
    private ArrayList<String> labelsTDE = new ArrayList<>();
    private ArrayList<String> labelsSDE = new ArrayList<>();
    private ArrayList<String> labelsUDE = new ArrayList<>();
    private ArrayList<String> labelsFDE = new ArrayList<>();
    private ArrayList<String> labelsGDE = new ArrayList<>();
    public ArrayList<String> labels = new ArrayList<>(); // X轴标注
    /**
     * Like the label lists, these become references to FragmentMonitor's lists. drawlinecharL
     * takes entriesde for the 30–54 and 0–30 ranges and the whole of entries7D for the 23–30
     * range.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    public ArrayList<Entry> entries7D = new ArrayList<>();
    public ArrayList<Entry> entriesde = new ArrayList<>();

    /**
     * Sms to Fms show each series' figure in ms, and SmsT to FmsT show its grade text; B1 to B5
     * are coloured along with the date tabs to mark the selected one.
     */
    private TextView Sms, Gms, Tms, Ums, Fms;
    private TextView SmsT, GmsT, TmsT, UmsT, FmsT;
    private TextView B1, B2, B3, B4, B5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monitor_analysis, container, false);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Animates the progress from 0 to 280 over 5 seconds, slowing toward the end; how full 280
        // looks depends on the bar's max in the layout.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 280);
        animation.setDuration(5000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        lineChartL = (LineChart) rootView.findViewById(R.id.LineChartL);


        Sms = (TextView) rootView.findViewById(R.id.Sms);
        Gms = (TextView) rootView.findViewById(R.id.Gms);
        Tms = (TextView) rootView.findViewById(R.id.Tms);
        Ums = (TextView) rootView.findViewById(R.id.Ums);
        Fms = (TextView) rootView.findViewById(R.id.Fms);
        SmsT = (TextView) rootView.findViewById(R.id.SmsT);
        GmsT = (TextView) rootView.findViewById(R.id.GmsT);
        TmsT = (TextView) rootView.findViewById(R.id.TmsT);
        UmsT = (TextView) rootView.findViewById(R.id.UmsT);
        FmsT = (TextView) rootView.findViewById(R.id.FmsT);

        ChooseCPU = (LinearLayout) rootView.findViewById(R.id.ChooseCPU);
        ChooseCPU.setOnClickListener(this);
        UseCPU = (LinearLayout) rootView.findViewById(R.id.UseCPU);
        UseCPU.setOnClickListener(this);
        UPSite = (LinearLayout) rootView.findViewById(R.id.UPSite);
        UPSite.setOnClickListener(this);
        TenQuestion = (LinearLayout) rootView.findViewById(R.id.TenQuestion);
        TenQuestion.setOnClickListener(this);

        Date_Choose1 = (TextView) rootView.findViewById(R.id.Date_Choose1);
        Date_Choose2 = (TextView) rootView.findViewById(R.id.Date_Choose2);
        Date_Choose3 = (TextView) rootView.findViewById(R.id.Date_Choose3);
        Date_Choose4 = (TextView) rootView.findViewById(R.id.Date_Choose4);
        Date_Choose5 = (TextView) rootView.findViewById(R.id.Date_Choose5);
        B1 = (TextView) rootView.findViewById(R.id.B1);
        B2 = (TextView) rootView.findViewById(R.id.B2);
        B3 = (TextView) rootView.findViewById(R.id.B3);
        B4 = (TextView) rootView.findViewById(R.id.B4);
        B5 = (TextView) rootView.findViewById(R.id.B5);


        Date_Choose1.setOnClickListener(this);
        Date_Choose2.setOnClickListener(this);
        Date_Choose3.setOnClickListener(this);
        Date_Choose4.setOnClickListener(this);
        Date_Choose5.setOnClickListener(this);

        showFigures();

        InitBackKey(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again by MainActivity.onChangeFragment after another site was chosen: FragmentMonitor
        // has made new lists for it, so the figures and the chart are read again.
        if (!hidden) {
            // Resets the figures first, since showFigures writes only to a series with at least 30
            // items and would otherwise leave the previous site's value showing.
            for (TextView t : new TextView[]{Sms, Gms, Tms, Ums, Fms}) t.setText("- ms");
            for (TextView t : new TextView[]{SmsT, GmsT, TmsT, UmsT, FmsT}) t.setText("");
            // Cleared for the same reason: the chart is redrawn only when the T series reaches 30
            // items, and tab 1 needs 54.
            lineChartL.setData(null);
            showFigures();
        }
    }

    /** Takes FragmentMonitor's current lists and shows their figures and the tab 1 chart. */
    private void showFigures() {
        labelsTDE = FragmentMonitor.labelsTDE;
        labelsSDE = FragmentMonitor.labelsSDE;
        labelsUDE = FragmentMonitor.labelsUDE;
        labelsFDE = FragmentMonitor.labelsFDE;
        labelsGDE = FragmentMonitor.labelsGDE;

        labels = FragmentMonitor.labelsT;
        entries = FragmentMonitor.entriesT;
        entries7D = FragmentMonitor.entriesTD7;
        entriesde = FragmentMonitor.entriesTDE;

        // A value that is not a number makes parseFloat throw; the exception is logged, and every
        // series after it in the order S, G, T, U, F keeps whatever text it had.
        try {
            // size > 28 means at least 30 items, so index 29, the 30th value, exists; with exactly
            // 30 items it is the last one.
            if (labelsSDE.size() > 28) {
                Sms.setText(bigDecimal(Float.parseFloat(labelsSDE.get(29))) + " ms");
                SmsT.setText(SpeedText(Float.parseFloat(labelsSDE.get(29))));
            }
            if (labelsGDE.size() > 28) {
                Gms.setText(bigDecimal(Float.parseFloat(labelsGDE.get(29))) + " ms");
                GmsT.setText(SpeedText(Float.parseFloat(labelsGDE.get(29))));
            }
            if (labelsTDE.size() > 28) {
                Tms.setText(bigDecimal(Float.parseFloat(labelsTDE.get(29))) + " ms");
                TmsT.setText(SpeedText(Float.parseFloat(labelsTDE.get(29))));
                // Tab 1 is highlighted with it; with fewer than 54 items it draws no chart.
                onClick(Date_Choose1);
            }
            if (labelsUDE.size() > 28) {
                Ums.setText(bigDecimal(Float.parseFloat(labelsUDE.get(29))) + " ms");
                UmsT.setText(SpeedText(Float.parseFloat(labelsUDE.get(29))));
            }
            if (labelsFDE.size() > 28) {
                Fms.setText(bigDecimal(Float.parseFloat(labelsFDE.get(29))) + " ms");
                FmsT.setText(SpeedText(Float.parseFloat(labelsFDE.get(29))));
            }
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * ChooseCPU and TenQuestion open the same question fragment, told apart by the argument "0" or
     * "1". A date tab click first greys all five tabs, then colours the chosen one and draws its
     * range.
     */
    public void onClick(View v) {
        if (v == ChooseCPU) {
            GoInFragment(FragmentMonitorAnalysisQuestion.class.getName(), "0");
        }
        if (v == TenQuestion) {
            GoInFragment(FragmentMonitorAnalysisQuestion.class.getName(), "1");
        }

        if (v == UseCPU) {
            GoInFragment(FragmentMonitorAnalysisChoose.class.getName(), "");
        }

        if (v == UPSite) {
            GoInFragment(FragmentMonitorAnalysisUp.class.getName(), "");
        }

        if (v == Date_Choose1 || v == Date_Choose2 || v == Date_Choose3 || v == Date_Choose4 || v == Date_Choose5) {
            Date_Choose1.setTextColor(Color.parseColor("#333333"));
            Date_Choose2.setTextColor(Color.parseColor("#333333"));
            Date_Choose3.setTextColor(Color.parseColor("#333333"));
            Date_Choose4.setTextColor(Color.parseColor("#333333"));
            Date_Choose5.setTextColor(Color.parseColor("#333333"));
            B1.setBackgroundColor(0xFFFFFFFF);
            B2.setBackgroundColor(0xFFFFFFFF);
            B3.setBackgroundColor(0xFFFFFFFF);
            B4.setBackgroundColor(0xFFFFFFFF);
            B5.setBackgroundColor(0xFFFFFFFF);
            // Tab 1 draws items 30 to 53 (24 points), tabs 2 and 3 draw items 23 to 29 with the
            // whole entries7D series, and tab 4 draws items 0 to 29. Tab 5 only changes the
            // highlight and leaves the chart as it was.
            if (v == Date_Choose1) {
                Date_Choose1.setTextColor(Color.parseColor("#138bd4"));
                B1.setBackgroundColor(Color.parseColor("#138bd4"));
                drawlinecharL(30, 54, "L");
                drawlinecharL(30, 54, "L");
            }
            if (v == Date_Choose2) {
                Date_Choose2.setTextColor(Color.parseColor("#138bd4"));
                B2.setBackgroundColor(Color.parseColor("#138bd4"));
                drawlinecharL(23, 30, "L");
                drawlinecharL(23, 30, "L");
            }
            if (v == Date_Choose3) {
                Date_Choose3.setTextColor(Color.parseColor("#138bd4"));
                B3.setBackgroundColor(Color.parseColor("#138bd4"));
                drawlinecharL(23, 30, "L");
                drawlinecharL(23, 30, "L");
            }
            if (v == Date_Choose4) {
                Date_Choose4.setTextColor(Color.parseColor("#138bd4"));
                B4.setBackgroundColor(Color.parseColor("#138bd4"));
                drawlinecharL(0, 30, "L");
                drawlinecharL(0, 30, "L");
            }
            if (v == Date_Choose5) {
                Date_Choose5.setTextColor(Color.parseColor("#138bd4"));
                B5.setBackgroundColor(Color.parseColor("#138bd4"));
            }

        }
    }


    //把float 转为高精度
    public BigDecimal bigDecimal(float f) {
        // new BigDecimal(float) takes the float's exact binary value, then rounds half up to two
        // places. For example, 123.456f is really 123.4560012…, giving 123.46, while 0.125f is
        // exact and gives 0.13.
        return new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP);
    }


    //根据数值显示评级
    public String SpeedText(float delay) {
        // Grades by delay: above 3000 (including 4000 and over) is D, over 2000 up to 3000 is C,
        // over 1000 up to 2000 is B, and 1000 or less, negatives included, is A. For example, 2500
        // gives C and exactly 1000 gives A. The last else is reached only by NaN, which fails
        // every comparison and gets D.
        String speeding = "";
        if (delay >= 4000) {
            speeding = getString(R.string.Monitor_Connection_D);
        } else if (delay > 3000 && delay <= 4000) {
            speeding = getString(R.string.Monitor_Connection_D);
        } else if (delay > 2000 && delay <= 3000) {
            speeding = getString(R.string.Monitor_Connection_C);
        } else if (delay > 1000 && delay <= 2000) {
            speeding = getString(R.string.Monitor_Connection_B);
        } else if (delay <= 1000) {
            speeding = getString(R.string.Monitor_Connection_A);
        } else {
            speeding = getString(R.string.Monitor_Connection_D);
        }

        return speeding;
    }


    //画折线图
    public void drawlinecharL(int UnitStart, int UnitEnd, String Path) {
        // A range with fewer points than it spans (a short series, or a site without this node)
        // shows no chart.
        if (labelsTDE.size() < UnitEnd) {
            lineChartL.setData(null);
            return;
        }

        // Largest T value in the range, never below 0 since it starts there; it sets both the axis
        // top and the limit-line spacing.
        float topvaalue = 0;
        if (Path.equals("L")) {
            for (int i = UnitStart; i < UnitEnd; i++) {
                if (topvaalue <= Float.valueOf(labelsTDE.get(i))) {
                    topvaalue = Float.valueOf(labelsTDE.get(i));
                }
            }
        }


        // The 23–30 range takes entries7D as it is, paired with the 7 labels from 23 to 29. Other
        // ranges cut entriesde, or entries when Path is not "L". subList throws if labels or the
        // cut list is shorter than UnitEnd.
        if (UnitStart == 23) {
            dataSetL = new LineDataSet(entries7D, "");
        } else if (Path.equals("L")) {
            dataSetL = new LineDataSet(entriesde.subList(UnitStart, UnitEnd), "");
        } else {
            dataSetL = new LineDataSet(entries.subList(UnitStart, UnitEnd), "");
        }

        LineData data = new LineData(labels.subList(UnitStart, UnitEnd), dataSetL);
        Log.d("data", String.valueOf(labels.subList(UnitStart, UnitEnd)));
        dataSetL.setColor(Color.parseColor("#1189d5")); // 线条颜色
        dataSetL.setLineWidth(2f); // 线条宽度
        dataSetL.setDrawCubic(true); //是否开启曲折线
        dataSetL.setCubicIntensity(0.001f);
        dataSetL.setCircleColor(Color.parseColor("#334553"));  //在线宽画的关键点颜色
        dataSetL.setDrawCircleHole(false);  //关键点内部是否也填充线宽的颜色
        dataSetL.setCircleRadius(0f);   //关键点圆圈半径
        dataSetL.setDrawFilled(true);  //填充的颜色
        dataSetL.setValueTextSize(0);  //隐藏数值文字
        lineChartL.setDescription("");  //不显示描述
        lineChartL.setData(data);
        lineChartL.animateY(1500);  //图表呈现动画效果


        XAxis xAxis = lineChartL.getXAxis();

        YAxis yAxisL = lineChartL.getAxisLeft(); //获取左侧Y轴属性
        // Limit lines are cleared and the bounds reset first, because the same chart is redrawn on
        // every tab tap and lines from earlier draws would otherwise pile up.
        yAxisL.removeAllLimitLines(); //清空Y轴LimitLine数据
        yAxisL.resetAxisMinValue(); //左侧Y轴MinValue重置
        yAxisL.resetAxisMaxValue(); //左侧Y轴MaxValue重置


        YAxis yAxisR = lineChartL.getAxisRight();   //获取右侧Y轴属性

        xAxis.setDrawGridLines(false);
        yAxisL.setDrawGridLines(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#59c1ca"));

        xAxis.setTextSize(10f);
        yAxisL.setAxisMinValue(0f); //***左侧Y轴（0）***//
        // The axis runs from 0 to 30 above the range's peak; with a peak of 90 the top is 120, and
        // the granularity is 60.
        yAxisL.setAxisMaxValue(30f + topvaalue);
        yAxisL.setGranularity((30f + topvaalue) / 2);


        //***添加左侧多条线条(限制线)***//
        for (float i = 0; i <= 30 + topvaalue; i = i + (30 + topvaalue) / 8) {
            LimitLine limitLine = new LimitLine(i); // 添加限值线
            limitLine.setLineWidth(1f); //线条宽度
            limitLine.setLineColor(Color.parseColor("#DDDDDD")); //线条颜色
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);//标注的RIGHT_TOP靠Y轴最大值
            yAxisL.addLimitLine(limitLine);
            yAxisL.setDrawLimitLinesBehindData(true);
        }

        //Y轴自定义单位
        if (Path.equals("L")) {
            yAxisL.setValueFormatter(new MyYValueFormatterms());
        } else {
            yAxisL.setValueFormatter(new MyYValueFormatter());
        }
        yAxisR.setEnabled(false);  //隐藏右边Y坐标轴线
        lineChartL.getLegend().setFormSize(0f);// 隐藏标注说明
        //**填充线的颜色的渐变色***//
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_blue);
        dataSetL.setFillDrawable(drawable);
        lineChartL.bringToFront();
        lineChartL.setScaleEnabled(false);//禁止缩放
    }


}
