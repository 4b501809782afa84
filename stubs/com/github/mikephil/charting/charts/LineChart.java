/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A plain view that keeps the data and settings the app gives it. It shows a window of the x axis:
 * the window is the x range divided by a zoom factor (raised by setVisibleXRangeMaximum), it is
 * moved by centerViewTo and by horizontal drags, and lowestVisibleX/highestVisibleX are its edges.
 * onDraw draws each data set as a polyline in its colour over the window, y spanning the left axis.
 */
public class LineChart extends View {
    protected XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private LineData mData;

    private boolean mDragXEnabled = true;
    private boolean mDragYEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private String mNoDataText = "No chart data";
    private int mNoDataTextColor = Color.BLACK;
    private OnChartGestureListener mGestureListener;

    private float mZoomX = 1f;
    private float mWindowStart = 0f;
    private float mLastTouchX, mLastTouchY;
    private ChartGesture mGesture = ChartGesture.NONE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public Description getDescription() { return mDescription; }

    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Axis bounds not fixed by the app follow the data again (x and y). */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        invalidate();
    }

    /** Zooms in so that at most maxXRange of the current x axis range is visible at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        if (maxXRange > 0f) mZoomX = Math.max(mZoomX, mXAxis.mAxisRange / maxXRange);
        invalidate();
    }

    /** Moves the visible x window so that xValue is in its middle (as far as the axis allows). */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        mWindowStart = xValue - visibleXRange() / 2f;
        invalidate();
    }

    public float getLowestVisibleX() {
        float start = Math.min(mWindowStart, mXAxis.mAxisMaximum - visibleXRange());
        return Math.max(mXAxis.mAxisMinimum, start);
    }

    public float getHighestVisibleX() {
        return Math.min(mXAxis.mAxisMaximum, getLowestVisibleX() + visibleXRange());
    }

    private float visibleXRange() { return mXAxis.mAxisRange / mZoomX; }

    public boolean isDragXEnabled() { return mDragXEnabled; }

    public void setDragXEnabled(boolean enabled) { mDragXEnabled = enabled; }

    public boolean isDragYEnabled() { return mDragYEnabled; }

    public void setDragYEnabled(boolean enabled) { mDragYEnabled = enabled; }

    public boolean isScaleXEnabled() { return mScaleXEnabled; }

    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }

    public boolean isScaleYEnabled() { return mScaleYEnabled; }

    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    public String getNoDataText() { return mNoDataText; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public int getNoDataTextColor() { return mNoDataTextColor; }

    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }

    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }

    public void setOnChartGestureListener(OnChartGestureListener listener) { mGestureListener = listener; }

    /** Down starts a gesture, a horizontal move drags the x window (if enabled), up/cancel ends it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnChartGestureListener listener = mGestureListener;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mGesture = ChartGesture.NONE;
                if (listener != null) listener.onChartGestureStart(event, mGesture);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mLastTouchX, dY = event.getY() - mLastTouchY;
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                if (mDragXEnabled && getWidth() > 0 && dX != 0f) {
                    mWindowStart = getLowestVisibleX() - dX / getWidth() * visibleXRange();
                    mGesture = ChartGesture.DRAG;
                    invalidate();
                    if (listener != null) listener.onChartTranslate(event, dX, dY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onChartGestureEnd(event, mGesture);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, w / 2f, h / 2f, mPaint);
            return;
        }
        float xLow = getLowestVisibleX(), xSpan = getHighestVisibleX() - xLow;
        float yLow = mAxisLeft.mAxisMinimum, ySpan = mAxisLeft.mAxisRange;
        mPaint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float px = xSpan == 0f ? w / 2f : (e.getX() - xLow) / xSpan * w;
                float py = ySpan == 0f ? h / 2f : h - (e.getY() - yLow) / ySpan * h;
                if (first) path.moveTo(px, py); else path.lineTo(px, py);
                first = false;
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, mPaint);
        }
    }
}
