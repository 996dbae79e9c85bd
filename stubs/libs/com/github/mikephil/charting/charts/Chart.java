// Small stand-in for MPAndroidChart 2.x, written for this project from the app's calls
// (not the library's code).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: data, description, legend, highlight with its marker and listener.
 * Subclasses draw the data in onDraw; sizes set in dp are converted here.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected String mDescription = "Description";
    protected final Legend mLegend = new Legend();
    protected MarkerView mMarkerView;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Text drawn at the bottom right; "" draws none. */
    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** Highlights these values (null clears), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** No animation in this stand-in: the chart is simply redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected Entry entryFor(Highlight h) {
        return mData == null || mData.getDataSetByIndex(h.getDataSetIndex()) == null ? null
                : mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    /** Highlights h after a touch (null or a missing entry clears) and tells the listener. */
    protected void highlightTouch(Highlight h) {
        Entry e = h == null ? null : entryFor(h);
        if (e == null) {
            mIndicesToHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mIndicesToHighlight = new Highlight[] { h };
            if (mSelectionListener != null) mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        invalidate();
    }

    /** Draws the marker at (x, y) for a highlighted entry. */
    protected void drawMarker(Canvas c, Entry e, Highlight h, float x, float y) {
        if (mMarkerView == null) return;
        mMarkerView.refreshContent(e, h);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMarkerView.measure(unspecified, unspecified);
        mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        mMarkerView.draw(c, x, y);
    }

    /** The legend's labels and colours; only entries with a non-empty label are drawn. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected boolean drawNoData(Canvas c) {
        if (mData != null && !mData.getDataSets().isEmpty()) return false;
        mPaint.setColor(Color.rgb(247, 189, 51));
        mPaint.setTextSize(dp(12));
        mPaint.setTextAlign(Paint.Align.CENTER);
        c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
        return true;
    }

    protected void drawDescription(Canvas c) {
        if (mDescription.isEmpty()) return;
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(dp(8));
        mPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription, getWidth() - dp(10), getHeight() - dp(10), mPaint);
    }

    /**
     * Lays out the legend; draws it when c is not null. Returns the width it takes at the right
     * (RIGHT_OF_CHART) or the height it takes at the bottom.
     */
    protected float legend(Canvas c) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        for (int i = labels.size() - 1; i >= 0; i--) {
            if (labels.get(i) == null || labels.get(i).isEmpty()) {
                labels.remove(i);
                colors.remove(i);
            }
        }
        if (labels.isEmpty()) return 0;
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(mLegend.getFormSize());
        float formSpace = form > 0 ? form + dp(5) : 0;
        float lineH = Math.max(mPaint.getFontSpacing(), form);
        float pad = dp(5);
        // Any position other than RIGHT_OF_CHART lands at the bottom, packed from the left;
        // MPAndroidChart places the legend at each of its positions, such as centred below or
        // above the chart.
        if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float textW = 0;
            for (String s : labels) textW = Math.max(textW, mPaint.measureText(s));
            float width = formSpace + textW + 2 * pad;
            float stepY = lineH + dp(mLegend.getYEntrySpace());
            float y = (getHeight() - stepY * labels.size()) / 2f;
            for (int i = 0; c != null && i < labels.size(); i++, y += stepY)
                legendEntry(c, labels.get(i), colors.get(i), getWidth() - width + pad, y, form, formSpace, lineH);
            return width;
        }
        float x = pad, y = getHeight() - pad - lineH, rows = 1;
        List<float[]> spots = new ArrayList<>();
        for (String s : labels) {
            float w = formSpace + mPaint.measureText(s);
            if (mLegend.isWordWrapEnabled() && x > pad && x + w > getWidth() - pad) {
                x = pad;
                rows++;
            }
            spots.add(new float[] { x, rows });
            x += w + dp(mLegend.getXEntrySpace());
        }
        float stepY = lineH + dp(mLegend.getYEntrySpace());
        for (int i = 0; c != null && i < labels.size(); i++) {
            float rowY = y - (rows - spots.get(i)[1]) * stepY;
            legendEntry(c, labels.get(i), colors.get(i), spots.get(i)[0], rowY, form, formSpace, lineH);
        }
        return rows * stepY + pad;
    }

    private void legendEntry(Canvas c, String label, int color, float x, float top, float form, float formSpace, float lineH) {
        // The form is always a filled square in this stub, while the library also draws its circle
        // and line forms when the legend asks for them.
        if (form > 0) {
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            float t = top + (lineH - form) / 2f;
            c.drawRect(x, t, x + form, t + form, mPaint);
        }
        mPaint.setColor(mLegend.getTextColor());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        c.drawText(label, x + formSpace, top + (lineH - fm.descent - fm.ascent) / 2f, mPaint);
    }
}
