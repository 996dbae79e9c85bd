// Small stand-in for MPAndroidChart 2.x, written for this project from the app's calls
// (not the library's code).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line chart: x labels from the data's x values (entry x index = label position), a left and a
 * right y axis, limit lines, grid lines, the lines with optional cubic smoothing, fill and
 * circles, and the marker at the highlighted entry. Touching the chart highlights the nearest x
 * index. Data are drawn against the left axis.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth = 1f;
    private float[] mViewPortOffsets;
    /** Where the data are drawn, as of the last onDraw. */
    private final RectF mContent = new RectF();
    /** The left axis range the data are drawn against, as of the last onDraw. */
    private float[] mRange = { 0, 1 };

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Pinch zoom is not part of this stand-in, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    /** Fixed distances in pixels from the view's edges to the data area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[] { left, top, right, bottom };
        invalidate();
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (LineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    /** The axis range: the set min/max, otherwise from the data (from 0 when all are positive, 10% headroom). */
    private float[] range(YAxis axis) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                lo = Math.min(lo, e.getVal());
                hi = Math.max(hi, e.getVal());
            }
        }
        if (lo > hi) {
            lo = 0;
            hi = 1;
        }
        float space = (hi - lo) * 0.1f;
        float min = !Float.isNaN(axis.getAxisMinValue()) ? axis.getAxisMinValue() : lo >= 0 ? 0 : lo - space;
        float max = !Float.isNaN(axis.getAxisMaxValue()) ? axis.getAxisMaxValue() : hi + space;
        if (max <= min) max = min + 1;
        return new float[] { min, max };
    }

    /** Label values for an axis: about five steps of 1, 2 or 5 times a power of ten, at least the granularity. */
    private List<Float> labelValues(YAxis axis, float min, float max) {
        double raw = (max - min) / 5.0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        double step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag;
        step = Math.max(step, axis.getGranularity());
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-4; v += step)
            values.add((float) v);
        return values;
    }

    private String label(YAxis axis, float v, List<Float> values) {
        if (axis.getValueFormatter() != null) return axis.getValueFormatter().getFormattedValue(v, axis);
        float step = values.size() > 1 ? values.get(1) - values.get(0) : 1;
        int digits = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
        StringBuilder pattern = new StringBuilder("###,###,##0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString()).format(v);
    }

    private float xPos(int xIndex) {
        int n = mData.getXValCount();
        return n <= 1 ? mContent.centerX() : mContent.left + xIndex * mContent.width() / (n - 1);
    }

    private float yPos(float val) {
        return yPos(val, mRange);
    }

    private void textStyle(float textSizeDp, int color, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(textSizeDp));
        mPaint.setColor(color);
        mPaint.setTextAlign(align);
    }

    private void lineStyle(int color, float widthPx) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(widthPx);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (drawNoData(c)) return;
        float[] left = range(mAxisLeft), right = range(mAxisRight);
        List<Float> leftValues = labelValues(mAxisLeft, left[0], left[1]);
        List<Float> rightValues = labelValues(mAxisRight, right[0], right[1]);
        mRange = left;

        // Data area: the set offsets, otherwise room for the labels outside it and the legend.
        float legendH = legend(null);
        if (mViewPortOffsets != null) {
            mContent.set(mViewPortOffsets[0], mViewPortOffsets[1], getWidth() - mViewPortOffsets[2], getHeight() - mViewPortOffsets[3]);
        } else {
            float pad = dp(10);
            mContent.set(pad, pad, getWidth() - pad, getHeight() - pad - legendH);
            mContent.left += outsideLabelWidth(mAxisLeft, leftValues);
            mContent.right -= outsideLabelWidth(mAxisRight, rightValues);
            if (mXAxis.isEnabled()) {
                textStyle(mXAxis.getTextSize(), 0, Paint.Align.CENTER);
                float h = mPaint.getFontSpacing() + dp(4);
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) mContent.bottom -= h;
                else mContent.top += h;
            }
        }
        if (mContent.width() <= 0 || mContent.height() <= 0) return;

        List<String> xVals = mData.getXVals();
        int skip = 1;
        if (mXAxis.isEnabled() && xVals.size() > 1) {
            textStyle(mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
            float widest = 0;
            for (String s : xVals) widest = Math.max(widest, mPaint.measureText(s));
            skip = Math.max(1, (int) Math.ceil((widest + dp(4)) / (mContent.width() / (xVals.size() - 1))));
        }

        if (mDrawBorders) {
            lineStyle(mBorderColor, dp(mBorderWidth));
            c.drawRect(mContent, mPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            lineStyle(mXAxis.getGridColor(), dp(1));
            for (int i = 0; i < xVals.size(); i += skip) c.drawLine(xPos(i), mContent.top, xPos(i), mContent.bottom, mPaint);
        }
        drawGrid(c, mAxisLeft, leftValues, left);
        drawGrid(c, mAxisRight, rightValues, right);
        drawLimitLines(c, true);

        for (LineDataSet set : mData.getDataSets()) drawDataSet(c, set);

        drawLimitLines(c, false);
        drawAxes(c, leftValues, left, rightValues, right, xVals, skip);
        drawHighlights(c);
        if (legendH > 0) legend(c);
        drawDescription(c);
    }

    private float outsideLabelWidth(YAxis axis, List<Float> values) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) return 0;
        textStyle(axis.getTextSize(), 0, Paint.Align.LEFT);
        float w = 0;
        for (float v : values) w = Math.max(w, mPaint.measureText(label(axis, v, values)));
        return w + dp(10);
    }

    private float yPos(float val, float[] range) {
        return mContent.bottom - (val - range[0]) / (range[1] - range[0]) * mContent.height();
    }

    private void drawGrid(Canvas c, YAxis axis, List<Float> values, float[] range) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) return;
        lineStyle(axis.getGridColor(), dp(1));
        for (float v : values) c.drawLine(mContent.left, yPos(v, range), mContent.right, yPos(v, range), mPaint);
    }

    private void drawLimitLines(Canvas c, boolean behindData) {
        for (YAxis axis : new YAxis[] { mAxisLeft, mAxisRight }) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) continue;
            float[] range = range(axis);
            for (LimitLine l : axis.getLimitLines()) {
                float y = yPos(l.getLimit(), range);
                if (y < mContent.top - 1 || y > mContent.bottom + 1) continue;
                lineStyle(l.getLineColor(), dp(l.getLineWidth()));
                // Only the line is drawn: a limit line's label text, which MPAndroidChart writes
                // beside the line, never appears in this stub.
                c.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas c, LineDataSet set) {
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) return;
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            xs[i] = xPos(entries.get(i).getXIndex());
            ys[i] = yPos(entries.get(i).getVal());
        }
        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            if (set.isDrawCubicEnabled()) {
                // Control points follow the direction from the point before to the point after.
                float k = set.getCubicIntensity();
                int pp = Math.max(i - 2, 0), nx = Math.min(i + 1, xs.length - 1);
                line.cubicTo(xs[i - 1] + (xs[i] - xs[pp]) * k, ys[i - 1] + (ys[i] - ys[pp]) * k,
                        xs[i] - (xs[nx] - xs[i - 1]) * k, ys[i] - (ys[nx] - ys[i - 1]) * k, xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        // Fill and line stay inside the data area; circles and values may reach past it.
        int save = c.save();
        c.clipRect(mContent);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            float bottom = yPos(Math.max(mRange[0], Math.min(mRange[1], 0f)));
            fill.lineTo(xs[xs.length - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            Drawable d = set.getFillDrawable();
            if (d != null) {
                int fillSave = c.save();
                c.clipPath(fill);
                d.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                d.draw(c);
                c.restoreToCount(fillSave);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.argb(85, 140, 234, 255));
                c.drawPath(fill, mPaint);
            }
        }
        lineStyle(set.getColor(0), dp(set.getLineWidth()));
        c.drawPath(line, mPaint);
        c.restoreToCount(save);
        if (set.getCircleRadius() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < xs.length; i++) {
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    c.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()) / 2f, mPaint);
                }
            }
        }
        // Value texts appear whenever the text size is above zero; the library instead decides
        // this by the data set's draw-values setting.
        if (set.getValueTextSize() > 0) {
            textStyle(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
            int index = mData.getDataSets().indexOf(set);
            DecimalFormat plain = new DecimalFormat("###,###,##0.0");
            for (int i = 0; i < xs.length; i++) {
                Entry e = entries.get(i);
                String s = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getVal(), e, index) : plain.format(e.getVal());
                c.drawText(s, xs[i], ys[i] - dp(set.getCircleRadius()) - dp(4), mPaint);
            }
        }
    }

    private void drawAxes(Canvas c, List<Float> leftValues, float[] left, List<Float> rightValues, float[] right, List<String> xVals, int skip) {
        if (mXAxis.isEnabled()) {
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float y = bottom ? mContent.bottom : mContent.top;
            lineStyle(mXAxis.getAxisLineColor(), dp(1));
            c.drawLine(mContent.left, y, mContent.right, y, mPaint);
            textStyle(mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
            float baseline = bottom ? y + dp(4) - mPaint.getFontMetrics().ascent : y - dp(4) - mPaint.getFontMetrics().descent;
            for (int i = 0; i < xVals.size(); i += skip) c.drawText(xVals.get(i), xPos(i), baseline, mPaint);
        }
        drawYAxis(c, mAxisLeft, leftValues, left, mContent.left);
        drawYAxis(c, mAxisRight, rightValues, right, mContent.right);
    }

    private void drawYAxis(Canvas c, YAxis axis, List<Float> values, float[] range, float x) {
        if (!axis.isEnabled()) return;
        lineStyle(axis.getAxisLineColor(), dp(1));
        c.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        // Outside labels sit beyond the axis line, inside labels next to it over the data area.
        boolean alignRight = isLeft == outside;
        textStyle(axis.getTextSize(), axis.getTextColor(), alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float tx = alignRight ? x - dp(5) : x + dp(5);
        float half = -(mPaint.getFontMetrics().ascent + mPaint.getFontMetrics().descent) / 2f;
        for (float v : values) c.drawText(label(axis, v, values), tx, yPos(v, range) + half, mPaint);
    }

    private void drawHighlights(Canvas c) {
        if (mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = entryFor(h);
            if (e == null) continue;
            float x = xPos(e.getXIndex()), y = yPos(e.getVal());
            if (!mContent.contains(x, y)) continue;
            // A fixed colour in this stub, whereas the library takes each data set's highlight
            // colour, whose default is this same colour.
            lineStyle(Color.rgb(255, 187, 115), dp(0.5f));
            c.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            c.drawLine(mContent.left, y, mContent.right, y, mPaint);
            drawMarker(c, e, h, x, y);
        }
    }

    /** A touch or drag highlights the entry at the nearest x index (of the data set nearest in y). */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches only move the highlight in this stub; the library's LineChart also drags and
        // zooms the view on touch.
        if (mData == null || mData.getXValCount() == 0 || mContent.width() <= 0) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        int n = mData.getXValCount();
        int xIndex = n <= 1 ? 0 : Math.round((ev.getX() - mContent.left) / (mContent.width() / (n - 1)));
        xIndex = Math.max(0, Math.min(n - 1, xIndex));
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            Entry e = mData.getDataSetByIndex(i).getEntryForXIndex(xIndex);
            if (e != null && Math.abs(yPos(e.getVal()) - ev.getY()) < bestDist) {
                best = i;
                bestDist = Math.abs(yPos(e.getVal()) - ev.getY());
            }
        }
        Highlight current = mIndicesToHighlight == null ? null : mIndicesToHighlight[0];
        if (current == null || current.getXIndex() != xIndex || current.getDataSetIndex() != best)
            highlightTouch(new Highlight(xIndex, best));
        return true;
    }
}
