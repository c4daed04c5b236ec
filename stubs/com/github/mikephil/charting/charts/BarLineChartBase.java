// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API with the v2 calls the app makes), not served here:
// a chart with x and y axes; draws the axes, grid lines, labels and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected XAxis mXAxis;
    /**
     * These drag, scale, pinch-zoom and double-tap flags are only stored. No touch handling here
     * reads them, whereas the library pans and zooms the chart by them.
     */
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected final RectF mContentRect = new RectF();
    protected Paint mAxisPaint;
    protected Paint mGridPaint;
    protected Paint mLabelPaint;
    protected Paint mLegendPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mXAxis = new XAxis();
        // init() runs from Chart's constructor, before this class's field initializers
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setStrokeWidth(dp(0.5f));
        mAxisPaint.setStrokeWidth(dp(1f));
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        // Both y axes take the range of all data sets here, with no top or bottom space added. The
        // library sizes each axis from the sets bound to it and pads that range.
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** A tap highlights the nearest entry (a tap on the highlighted one, or far off, clears it). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mHighLightPerTapEnabled) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h == null || (valuesToHighlight() && mIndicesToHighlight[0].getX() == h.getX()
                    && mIndicesToHighlight[0].getY() == h.getY()
                    && mIndicesToHighlight[0].getDataSetIndex() == h.getDataSetIndex())) {
                highlightValue(null);
            } else {
                highlightValue(h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected void calculateContentRect() {
        float side = dp(40f);
        float top = dp(15f);
        float bottom = dp(25f);
        // The content offsets are fixed dp margins here rather than measured from label widths as
        // in the library. Legend positions beside the chart get no room of their own.
        boolean legendAbove = mLegend.isEnabled() && mLegend.getPosition().name().startsWith("ABOVE");
        boolean legendBelow = mLegend.isEnabled() && mLegend.getPosition().name().startsWith("BELOW");
        if (legendAbove) {
            top += dp(mLegend.getTextSize() + 10f);
        }
        if (legendBelow) {
            bottom += dp(mLegend.getTextSize() + 10f);
        }
        mContentRect.set(getPaddingLeft() + side, getPaddingTop() + top,
                getWidth() - getPaddingRight() - side, getHeight() - getPaddingBottom() - bottom);
    }

    protected float pixelX(float x) {
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        return mContentRect.left + (x - mXAxis.mAxisMinimum) / range * mContentRect.width();
    }

    protected float pixelY(float y, YAxis axis) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        float fraction = (y - axis.mAxisMinimum) / range;
        if (axis.isInverted()) {
            fraction = 1f - fraction;
        }
        return mContentRect.bottom - fraction * mContentRect.height();
    }

    @Override
    protected float[] getPixelForEntry(Entry e, int dataSetIndex) {
        // Every entry is placed against the left axis here, whatever axis its data set depends on.
        calculateContentRect();
        return new float[]{pixelX(e.getX()), pixelY(e.getY(), mAxisLeft)};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calculateContentRect();
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawData(canvas);
        drawLegend(canvas);
    }

    /** Draws the data sets inside the content rect. */
    protected abstract void drawData(Canvas canvas);

    /** The label values of an axis: steps of at least the granularity, about labelCount of them. */
    protected float[] labelValues(AxisBase axis) {
        float min = axis.mAxisMinimum;
        float max = axis.mAxisMaximum;
        // The step is the range split evenly, without the library's rounding of the interval to a
        // significant digit. For a range of 0 to 10 with 6 labels, the step is 10 / 5 = 2.
        float step = (max - min) / Math.max(1, axis.getLabelCount() - 1);
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        if (axis.isGranularityEnabled() && axis.getGranularity() > 0) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        if (step <= 0 || Float.isNaN(step) || Float.isInfinite(step)) {
            return new float[0];
        }
        float first = (float) Math.ceil(min / step) * step;
        int count = 0;
        for (float v = first; v <= max + step / 1000f && count < 50; v += step) {
            count++;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    protected void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float x = left ? mContentRect.left : mContentRect.right;
        if (axis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mAxisPaint);
        }
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextSize(dp(axis.getTextSize()));
        mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mGridPaint.setColor(axis.getGridColor());
        for (float value : labelValues(axis)) {
            float y = pixelY(value, axis);
            // Only the left axis draws grid lines here. The library also draws them for the right
            // axis when they are enabled.
            if (axis.isDrawGridLinesEnabled() && left) {
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getFormattedLabel(value);
                if (label != null) {
                    canvas.drawText(label, left ? x - dp(axis.getXOffset()) : x + dp(axis.getXOffset()),
                            y + mLabelPaint.getTextSize() / 3f, mLabelPaint);
                }
            }
        }
    }

    protected void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float y = top ? mContentRect.top : mContentRect.bottom;
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mAxisPaint);
        }
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mGridPaint.setColor(mXAxis.getGridColor());
        for (float value : labelValues(mXAxis)) {
            float x = pixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mGridPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String label = mXAxis.getFormattedLabel(value);
                if (label != null) {
                    float labelY = top ? y - dp(mXAxis.getYOffset())
                            : y + dp(mXAxis.getYOffset()) + mLabelPaint.getTextSize();
                    canvas.drawText(label, x, labelY, mLabelPaint);
                }
            }
        }
    }

    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled() || mData == null) {
            return;
        }
        mLegendPaint.setTextSize(dp(mLegend.getTextSize()));
        mLegendPaint.setColor(mLegend.getTextColor());
        float form = dp(mLegend.getFormSize());
        float formToText = dp(mLegend.getFormToTextSpace());
        float entrySpace = dp(mLegend.getXEntrySpace());
        float total = 0f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            String label = mData.getDataSetByIndex(s).getLabel();
            total += form + formToText + mLegendPaint.measureText(label == null ? "" : label) + entrySpace;
        }
        total -= entrySpace;
        boolean above = mLegend.getPosition().name().startsWith("ABOVE");
        float y = above ? getPaddingTop() + dp(mLegend.getYOffset()) + mLegendPaint.getTextSize()
                : getHeight() - getPaddingBottom() - dp(mLegend.getYOffset());
        float x;
        String position = mLegend.getPosition().name();
        if (position.endsWith("CENTER")) {
            x = (getWidth() - total) / 2f;
        } else if (position.endsWith("RIGHT")) {
            x = getWidth() - getPaddingRight() - dp(mLegend.getXOffset()) - total;
        } else {
            x = getPaddingLeft() + dp(mLegend.getXOffset());
        }
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            String label = set.getLabel() == null ? "" : set.getLabel();
            float width = form + formToText + mLegendPaint.measureText(label);
            if (mLegend.isWordWrapEnabled() && x + width > getWidth() - getPaddingRight()) {
                x = getPaddingLeft() + dp(mLegend.getXOffset());
                y += mLegendPaint.getTextSize() + dp(mLegend.getYEntrySpace());
            }
            formPaint.setColor(set.getColor());
            // Every legend form is drawn as a square here. The library also draws circles and
            // lines, following the legend's form.
            canvas.drawRect(x, y - form, x + form, y, formPaint);
            canvas.drawText(label, x + form + formToText, y, mLegendPaint);
            x += width + entrySpace;
        }
    }
}
