/*
 * Shows a fixed list of five monitoring nodes. Each row has a title, a lock or arrow icon and a
 * line chart of seven values. Callers fill the public entry and label lists, one set per node
 * letter. getView picks the node by position, takes the largest of the first seven values in that
 * node's D entry list, shows a rating from returnspeed next to the title and passes the lists to
 * drawchart. A node with fewer than seven values is shown locked, and tapping its tab calls the
 * listener's onMonitorLock instead. AdapterLineChart is reassigned on each bind, so drawchart
 * draws into the chart of the row being bound.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.Fragments.FragmentMonitor;
import cn.lansarix.app.R;
import cn.lansarix.app.Tool.MyYValueFormatterms;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class MonitorAdapter extends BaseAdapter {

    private onMonitorAdapterListener onmonitoradapterlistener;
    private Context m_context;
    /**
     * Each node letter has four lists. getView plots the letter's D entry list against its plain
     * label list. The D label list serves only as the size gate inside drawchart.
     */
    public ArrayList<Entry> entriesT = new ArrayList<>();
    public ArrayList<Entry> entriesTD = new ArrayList<>();
    public ArrayList<String> labelsT = new ArrayList<>();
    public ArrayList<String> labelsTD = new ArrayList<>();

    public ArrayList<Entry> entriesS = new ArrayList<>();
    public ArrayList<Entry> entriesSD = new ArrayList<>();
    public ArrayList<String> labelsS = new ArrayList<>();
    public ArrayList<String> labelsSD = new ArrayList<>();

    public ArrayList<Entry> entriesU = new ArrayList<>();
    public ArrayList<Entry> entriesUD = new ArrayList<>();
    public ArrayList<String> labelsU = new ArrayList<>();
    public ArrayList<String> labelsUD = new ArrayList<>();

    public ArrayList<Entry> entriesF = new ArrayList<>();
    public ArrayList<Entry> entriesFD = new ArrayList<>();
    public ArrayList<String> labelsF = new ArrayList<>();
    public ArrayList<String> labelsFD = new ArrayList<>();

    public ArrayList<Entry> entriesG = new ArrayList<>();
    public ArrayList<Entry> entriesGD = new ArrayList<>();
    public ArrayList<String> labelsG = new ArrayList<>();
    public ArrayList<String> labelsGD = new ArrayList<>();


    /**
     * Holds the chart of the row bound most recently. drawchart reads this field, so getView must
     * assign it before calling drawchart.
     */
    private LineChart AdapterLineChart;

    public MonitorAdapter(Context context, onMonitorAdapterListener listener) {
        m_context = context;
        onmonitoradapterlistener = listener;
    }

    @Override
    public int getCount() {
        // The row count is fixed at five, matching the five cases of the switch in getView.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.monitoradapteritem, parent, false);
        }

        // Looked up again on every bind, including recycled views, so the field never points at
        // another row's chart while drawchart runs.
        AdapterLineChart = (LineChart) convertView.findViewById(R.id.AdapterLineChart);

        final FrameLayout fram_node_tab = (FrameLayout) convertView.findViewById(R.id.fram_node_tab);
        final FrameLayout fram_chart = (FrameLayout) convertView.findViewById(R.id.fram_chart);
        final Button chart_button = (Button) convertView.findViewById(R.id.chart_button);
        final TextView node_info = (TextView) convertView.findViewById(R.id.node_info);
        final ImageView image_nodelock = (ImageView) convertView.findViewById(R.id.image_nodelock);


        // The hide here is undone at the visibility call below before the row is shown. The
        // per-node branch then decides the final state.
        fram_chart.setVisibility(View.GONE);

        // On an unlocked row the chart is visible after binding, so a tap passes the position to
        // FragmentMonitor.adapterclick. The branch that reveals the chart runs only while it is
        // hidden. Locked rows replace this listener in the switch below.
        fram_node_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fram_chart.getVisibility() == View.VISIBLE) {
                    FragmentMonitor.adapterclick(position);
                } else {
                    fram_chart.setVisibility(View.VISIBLE);
                }
            }
        });

        chart_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMonitor.adapterclick(position);
            }
        });


        // Visible by default; the switch hides it again for nodes without enough data.
        fram_chart.setVisibility(View.VISIBLE);

        // Positions map to nodes in the order of the string resources Site_NodeTW, Site_NodeUS,
        // Site_NodeSH_, Site_NodeFR and Site_NodeSG. This differs from the constant order in
        // MonitorsAdaptor.
        switch (position) {
            case 0:
                float topvaalue0 = 0;
                node_info.setText(m_context.getString(R.string.Site_NodeTW));

                // Needs at least seven values: the loop reads indexes 0 to 6, and drawchart plots
                // entries.subList(0, 7).
                if (entriesTD.size()>6) {
                    // Finds the peak of the first seven values, starting from 0, so an
                    // all-negative series yields 0. For values 800, 1200, 950, 400, 300, 700 and
                    // 600 the peak is 1200, which returnspeed rates as B.
                    for (int i = 0; i < 7; i++) {
                        if (topvaalue0 <= entriesTD.get(i).getVal()) {
                            topvaalue0 = entriesTD.get(i).getVal();
                        }
                    }
                    node_info.setText(m_context.getString(R.string.Site_NodeTW) + " : " + returnspeed(topvaalue0));
                    // labelsT supplies the x-axis labels. labelsTD is passed only for drawchart's
                    // size check.
                    drawchart(entriesTD, labelsT, labelsTD, topvaalue0);
                    fram_chart.setVisibility(View.VISIBLE);
                    image_nodelock.setImageResource(R.drawable.left);

                } else {
                    // Locked state: the chart is hidden and the lock icon replaces the arrow. The
                    // tab listener set above is replaced, so a tap reports to the host through
                    // onMonitorLock instead of opening the chart.
                    fram_chart.setVisibility(View.GONE);
                    image_nodelock.setImageResource(R.drawable.icon_lock);
                    fram_node_tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onmonitoradapterlistener.onMonitorLock();
                        }
                    });
                }

                break;
            case 1:
                // Same steps as position 0, using the U lists.
                float topvaalue1 = 0;
                node_info.setText(m_context.getString(R.string.Site_NodeUS));

                if (entriesUD.size()>6) {
                    for (int i = 0; i < 7; i++) {
                        if (topvaalue1 <= entriesUD.get(i).getVal()) {
                            topvaalue1 = entriesUD.get(i).getVal();
                        }
                    }
                    node_info.setText(m_context.getString(R.string.Site_NodeUS) + " : " + returnspeed(topvaalue1));
                    drawchart(entriesUD, labelsU, labelsUD, topvaalue1);
                    fram_chart.setVisibility(View.VISIBLE);
                    image_nodelock.setImageResource(R.drawable.left);

                } else {
                    fram_chart.setVisibility(View.GONE);
                    image_nodelock.setImageResource(R.drawable.icon_lock);
                    fram_node_tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onmonitoradapterlistener.onMonitorLock();
                        }
                    });
                }
                break;
            case 2:
                // Same steps as position 0, using the S lists.
                float topvaalue2 = 0;
                node_info.setText(m_context.getString(R.string.Site_NodeSH_));
                if (entriesSD.size()>6) {
                    for (int i = 0; i < 7; i++) {
                        if (topvaalue2 <= entriesSD.get(i).getVal()) {
                            topvaalue2 = entriesSD.get(i).getVal();
                        }
                    }
                    node_info.setText(m_context.getString(R.string.Site_NodeSH_) + " : " + returnspeed(topvaalue2));
                    drawchart(entriesSD, labelsS, labelsSD, topvaalue2);
                    fram_chart.setVisibility(View.VISIBLE);
                    image_nodelock.setImageResource(R.drawable.left);

                } else {
                    fram_chart.setVisibility(View.GONE);
                    image_nodelock.setImageResource(R.drawable.icon_lock);
                    fram_node_tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onmonitoradapterlistener.onMonitorLock();
                        }
                    });
                }
                break;
            case 3:
                // Same steps as position 0, using the F lists.
                float topvaalue3 = 0;
                node_info.setText(m_context.getString(R.string.Site_NodeFR));
                if (entriesFD.size()>6) {
                    for (int i = 0; i < 7; i++) {
                        if (topvaalue3 <= entriesFD.get(i).getVal()) {
                            topvaalue3 = entriesFD.get(i).getVal();
                        }
                    }
                    node_info.setText(m_context.getString(R.string.Site_NodeFR) + " : " + returnspeed(topvaalue3));
                    drawchart(entriesFD, labelsF, labelsFD, topvaalue3);
                    fram_chart.setVisibility(View.VISIBLE);
                    image_nodelock.setImageResource(R.drawable.left);
                } else {
                    fram_chart.setVisibility(View.GONE);
                    image_nodelock.setImageResource(R.drawable.icon_lock);
                    fram_node_tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onmonitoradapterlistener.onMonitorLock();
                        }
                    });
                }
                break;
            case 4:
                // Same steps as position 0, using the G lists.
                float topvaalue4 = 0;
                node_info.setText(m_context.getString(R.string.Site_NodeSG));
                if (entriesGD.size()>6) {
                    for (int i = 0; i < 7; i++) {
                        if (topvaalue4 <= entriesGD.get(i).getVal()) {
                            topvaalue4 = entriesGD.get(i).getVal();
                        }
                    }
                    node_info.setText(m_context.getString(R.string.Site_NodeSG) + " : " + returnspeed(topvaalue4));
                    drawchart(entriesGD, labelsG, labelsGD, topvaalue4);
                    fram_chart.setVisibility(View.VISIBLE);
                    image_nodelock.setImageResource(R.drawable.left);

                } else {
                    fram_chart.setVisibility(View.GONE);
                    image_nodelock.setImageResource(R.drawable.icon_lock);
                    fram_node_tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onmonitoradapterlistener.onMonitorLock();
                        }
                    });
                }
                break;
        }


        return convertView;
    }

    public interface onMonitorAdapterListener {
        void onMonitorLock();
    }

    /**
     * Maps a peak value to a rating string. 1000 or less gives A, above 1000 up to 2000 gives B,
     * and above 2000 up to 3000 gives C. Anything above 3000 gives D, because the first two
     * branches both pick D. For example, 2500 reaches the third branch and yields C.
     */
    private String returnspeed(float Value) {
        String rating = null;
        if (Value >= 4000) {
            rating = m_context.getString(R.string.Monitor_Connection_D);
        } else if (Value > 3000 && Value <= 4000) {
            rating = m_context.getString(R.string.Monitor_Connection_D);
        } else if (Value > 2000 && Value <= 3000) {
            rating = m_context.getString(R.string.Monitor_Connection_C);
        } else if (Value > 1000 && Value <= 2000) {
            rating = m_context.getString(R.string.Monitor_Connection_B);
        } else if (Value <= 1000) {
            rating = m_context.getString(R.string.Monitor_Connection_A);
        }

        return rating;
    }

    /**
     * Configures AdapterLineChart only when labelsD has more than five items; otherwise the chart
     * keeps what it showed before. It plots the first seven entries against positions 23 to 29 of
     * the cleaned labels. labels must therefore hold at least 30 items and entries at least seven,
     * or subList throws IndexOutOfBoundsException.
     */
    private void drawchart(ArrayList<Entry> entries, ArrayList<String> labels, ArrayList<String> labelsD, float topvaalue) {

        ArrayList<String> Lables = new ArrayList<>();
        if(labelsD.size()>5) {

            for (int k = 0; k < labels.size(); k++) {
                // Removes every " 00:00" substring and trims, so "X 00:00" becomes "X" on the
                // axis.
                Lables.add(labels.get(k).replace(" 00:00", "").trim());
            }

            // subList returns views, not copies, so the data set and the x labels refer to slices
            // of the caller's list and of the local Lables list.
            LineDataSet dataSet = new LineDataSet(entries.subList(0, 7), "");
            LineData data = new LineData(Lables.subList(23, 30), dataSet);
            dataSet.setColor(Color.parseColor("#1189d5"));
            dataSet.setLineWidth(2f);
            dataSet.setDrawCubic(true);
            dataSet.setCubicIntensity(0.2f);

            dataSet.setCircleColor(Color.parseColor("#334553"));
            dataSet.setDrawCircleHole(false);
            dataSet.setCircleRadius(0f);
            dataSet.setDrawFilled(true);
            // Zero text size hides the value labels, and the zero circle radius above hides the
            // point markers. Only the smoothed line and its fill remain.
            dataSet.setValueTextSize(0f);

            AdapterLineChart.setDescription(""); //標題
            AdapterLineChart.setData(data);
            AdapterLineChart.animateY(1500);


            XAxis xAxis = AdapterLineChart.getXAxis();
            YAxis yAxisL = AdapterLineChart.getAxisLeft();
            // Limit lines and axis bounds are cleared first because a recycled row's chart keeps
            // settings from its previous node. Without this, the guide lines added below would
            // pile up on every bind.
            yAxisL.removeAllLimitLines();
            yAxisL.resetAxisMinValue();
            yAxisL.resetAxisMaxValue();

            YAxis yAxisR = AdapterLineChart.getAxisRight();
            yAxisR.removeAllLimitLines();
            yAxisR.resetAxisMinValue();
            yAxisR.resetAxisMaxValue();

            xAxis.setDrawGridLines(false);
            yAxisL.setDrawGridLines(false);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(Color.parseColor("#59c1ca"));
            xAxis.setTextSize(8f);
            yAxisL.setAxisMinValue(0);
            // The axis tops out 30 above the peak. With a peak of 970 the range is 0 to 1000, and
            // the granularity below is 500, so labels fall at 0, 500 and 1000.
            yAxisL.setAxisMaxValue(30f + topvaalue);
            yAxisL.setGranularity((30f + topvaalue) / 2f);
            yAxisL.setValueFormatter(new MyYValueFormatterms());
            yAxisR.setEnabled(false);


            // Horizontal guide lines at fifths of the axis range
            for (float i = 0; i <= 30f + topvaalue; i = i + (30f + topvaalue) / 5f) {
                // With a peak of 970 the step is 200, which gives guide lines at 0, 200, 400, 600,
                // 800 and 1000.
                LimitLine llXAxis = new LimitLine(i);
                llXAxis.setLineWidth(1f);
                llXAxis.setLineColor(Color.parseColor("#DDDDDD"));

                llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                llXAxis.setYOffset(100);

                yAxisL.addLimitLine(llXAxis);
                // Keeps the grey guide lines underneath the plotted line and fill.
                yAxisL.setDrawLimitLinesBehindData(true);
            }


            // A zero form size hides the legend's color box; the data set label is empty as well.
            AdapterLineChart.getLegend().setFormSize(0f);
            dataSet.setFillDrawable(ContextCompat.getDrawable(m_context, R.drawable.fade_blue2));

            // Turns off pinch and double-tap zoom on both axes, so the chart in a list row stays
            // at its fixed scale.
            AdapterLineChart.setScaleEnabled(false);
        }
    }


}
