/*
 * Chart marker that shows, for the highlighted point, a top label, a percentage or delay value and
 * a disconnection time, and chooses a left, centre or right frame. The constructor cuts four
 * parallel label lists to the same start-end window, so a chart x index maps to the same position
 * in each slice. Path sets the mode: "L" shows the delay in ms and hides the disconnection views,
 * and any other value shows the percentage plus the disconnection time. refreshContent sets the
 * frame divisor that getXOffset reads afterwards.
 */
package cn.lansarix.app.Tool;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lansarix.app.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {

    private RelativeLayout markbackground;
    private List<String> LT;
    private List<String> Label;
    private List<String> Labeldi;
    private List<String> Labeldelay;
    private TextView mContentTv;
    private TextView tv_content_marker_view_top;
    private TextView disconnectM;
    private String frontdate = "";
    private TextView redpoint;
    private TextView downtime;
    private TextView uptime;
    private String Path = "";
    private float xOffsetMultiplier;

    public MyMarkerView(Context context, int layoutResource, ArrayList<String> labels, String date, int start, int end,
            ArrayList<String> labelsdi, ArrayList<String> L, String path, ArrayList<String> labelsde) {
        super(context, layoutResource);
        Path = path;
        // subList takes start inclusive and end exclusive and is backed by the caller's list. All
        // four lists need at least end elements and must not change size while this marker is in
        // use.
        LT = L.subList(start, end);
        Label = labels.subList(start, end);
        Labeldi = labelsdi.subList(start, end);
        Labeldelay = labelsde.subList(start, end);
        markbackground = (RelativeLayout) this.findViewById(R.id.markbackground);
        mContentTv = (TextView) this.findViewById(R.id.tv_content_marker_view);
        disconnectM = (TextView) this.findViewById(R.id.disconnectM);
        tv_content_marker_view_top = (TextView) this.findViewById(R.id.tv_content_marker_view_top);
        redpoint = (TextView) this.findViewById(R.id.redpoint);
        downtime = (TextView) this.findViewById(R.id.downtime);
        uptime = (TextView) this.findViewById(R.id.uptime);
        // The date must have at least 10 characters, or substring throws.
        frontdate = date.substring(0, 10);

        if (Path.equals("L")) {
            disconnectM.setVisibility(View.GONE);
            redpoint.setVisibility(View.GONE);
            downtime.setVisibility(View.GONE);
            uptime.setText(R.string.Monitor_Speed_Button);
        }
        else {
            disconnectM.setVisibility(View.VISIBLE);
            redpoint.setVisibility(View.VISIBLE);
            downtime.setVisibility(View.VISIBLE);
            uptime.setText(R.string.Monitor_Status_Online);
        }

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mContentTv.setText(e.getVal() + "%"); // set the entry-value as the
                                              // display text
        int leftoffset = 0, rightoffst = 0;
        // The edge thresholds depend on how many points the window holds (7, 24 or 30). For any
        // other size both stay 0, so index 0 is centred and every later index gets the right
        // frame.
        if (Labeldi.size() == 7) {
            leftoffset = 1;
            rightoffst = 5;
        }
        else if (Labeldi.size() == 24) {
            leftoffset = 4;
            rightoffst = 20;
        }
        else if (Labeldi.size() == 30) {
            leftoffset = 5;
            rightoffst = 25;
        }
        // This runs after the percentage is set so that, in L mode, changexvalue can replace it
        // with the delay.
        changexvalue(e.getXIndex());

        if (e.getXIndex() < leftoffset) {
            xOffsetMultiplier =5.6f;
            markbackground.setBackgroundResource(R.drawable.markerl);
        }
        else if (e.getXIndex() > rightoffst) {
            xOffsetMultiplier=1.12f;
            markbackground.setBackgroundResource(R.drawable.markerr);
        }
        else {
            xOffsetMultiplier=2.0f;
            markbackground.setBackgroundResource(R.drawable.marker2);
        }
    }

    @Override
    public int getXOffset(float xpos) {
       return -(int) (getWidth() / xOffsetMultiplier);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight() / 2 - 100;
    }

    public void changexvalue(int Xindex) {
        tv_content_marker_view_top.setText(LT.get(Xindex));
        // Each stored value is multiplied by 30 and rounded half up to two places, e.g. "0.5"
        // shows 15.00 min. A non-numeric string throws NumberFormatException.
        disconnectM.setText(new BigDecimal((Float.valueOf(Labeldi.get(Xindex)) * 30)).setScale(2,
                BigDecimal.ROUND_HALF_UP)
                + " min");
        // In L mode the content shows the delay rounded to two places, e.g. "12.3" becomes 12.30
        // ms.
        if (Path.equals("L"))
            mContentTv.setText(new BigDecimal((Float.valueOf(Labeldelay.get(Xindex)))).setScale(2,
                    BigDecimal.ROUND_HALF_UP)
                    + "   ms");
    }
}
