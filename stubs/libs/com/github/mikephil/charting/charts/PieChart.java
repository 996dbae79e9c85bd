// Small stand-in for MPAndroidChart 2.x, written for this project from the app's calls
// (not the library's code).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Pie chart: one slice per entry of the first data set in its colour, starting at the rotation
 * angle and going clockwise, with an optional hole, the value and x label on each slice, and the
 * legend. A tap on a slice highlights it (pushed outwards) and tells the listener; a second tap
 * on it, or a tap beside the pie, clears the highlight. Turning the pie by touch is not part of
 * this stand-in.
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    /** Centre and radius as of the last onDraw. */
    private float mCenterX, mCenterY, mRadius;
    /** Middle angle of each slice in degrees, as of the last onDraw. */
    private float[] mMidAngles = new float[0];

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values are drawn as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** In percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** The half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Turning by touch is not part of this stand-in, so there is nothing to switch. */
    public void setRotationEnabled(boolean enabled) {
    }

    private PieDataSet set() {
        return mData.getDataSetByIndex(0);
    }

    private float total() {
        float sum = 0;
        for (Entry e : set().getYVals()) sum += e.getVal();
        return sum;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < set().getEntryCount() && i < xVals.size(); i++) {
            labels.add(xVals.get(i));
            colors.add(set().getColor(i));
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (drawNoData(c)) return;
        PieDataSet set = set();
        float legend = legend(null);
        boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float w = getWidth() - (right ? legend : 0), h = getHeight() - (right ? 0 : legend);
        float shift = dp(set.getSelectionShift());
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        mRadius = Math.min(w, h) / 2f - dp(10) - shift;
        float total = total();
        if (mRadius <= 0 || total <= 0) return;

        List<Entry> entries = set.getYVals();
        float angle = mRotationAngle;
        mMidAngles = new float[entries.size()];
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            mMidAngles[i] = angle + sweep / 2f;
            float mid = (float) Math.toRadians(mMidAngles[i]);
            float s = isHighlighted(entries.get(i).getXIndex()) ? shift : 0;
            float cx = mCenterX + (float) Math.cos(mid) * s, cy = mCenterY + (float) Math.sin(mid) * s;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
            mPaint.setColor(set.getColor(i));
            c.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), angle + space / 2f, sweep - space, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            if (mTransparentCircleRadius > mHoleRadius) {
                mPaint.setColor(Color.argb(105, 255, 255, 255));
                c.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            c.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadius / 100f, mPaint);
        }

        // Value and x label in the middle of each slice (between hole and rim when there is a hole).
        if (set.getValueTextSize() > 0) {
            float r = mDrawHole ? (mRadius + mRadius * mHoleRadius / 100f) / 2f : mRadius * 0.65f;
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(set.getValueTextColor());
            float lineH = mPaint.getFontSpacing();
            DecimalFormat plain = new DecimalFormat("###,###,##0.0");
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float mid = (float) Math.toRadians(mMidAngles[i]);
                float x = mCenterX + (float) Math.cos(mid) * r, y = mCenterY + (float) Math.sin(mid) * r;
                float v = mUsePercentValues ? e.getVal() / total * 100f : e.getVal();
                String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(v, e, 0) : plain.format(v);
                c.drawText(text, x, y, mPaint);
                if (i < mData.getXValCount()) c.drawText(mData.getXVals().get(i), x, y + lineH, mPaint);
            }
        }

        if (mIndicesToHighlight != null) {
            for (Highlight hl : mIndicesToHighlight) {
                Entry e = entryFor(hl);
                int i = entries.indexOf(e);
                if (i < 0) continue;
                double mid = Math.toRadians(mMidAngles[i]);
                drawMarker(c, e, hl, mCenterX + (float) Math.cos(mid) * mRadius * 0.75f, mCenterY + (float) Math.sin(mid) * mRadius * 0.75f);
            }
        }
        if (legend > 0) legend(c);
        drawDescription(c);
    }

    private boolean isHighlighted(int xIndex) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight)
            if (h.getXIndex() == xIndex) return true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mData == null || mRadius <= 0) return super.onTouchEvent(ev);
        if (ev.getActionMasked() != MotionEvent.ACTION_UP) return true;
        float dx = ev.getX() - mCenterX, dy = ev.getY() - mCenterY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        Highlight h = null;
        float total = total();
        if (dist <= mRadius && total > 0 && !(mDrawHole && dist < mRadius * mHoleRadius / 100f)) {
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
            angle = ((angle % 360f) + 360f) % 360f;
            float start = 0;
            for (Entry e : set().getYVals()) {
                float sweep = e.getVal() / total * 360f;
                if (angle >= start && angle < start + sweep) {
                    h = isHighlighted(e.getXIndex()) ? null : new Highlight(e.getXIndex(), 0);
                    break;
                }
                start += sweep;
            }
        }
        highlightTouch(h);
        return true;
    }
}
