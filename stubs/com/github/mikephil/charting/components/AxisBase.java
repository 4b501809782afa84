/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its current bounds (public fields, as the app writes mAxisMaximum and mAxisRange
 * directly), bounds fixed by the app, label/line flags, text colour, formatter and limit lines.
 */
public class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;

    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mTextColor = Color.BLACK;
    private IAxisValueFormatter mValueFormatter = (value, axis) -> String.valueOf(value);
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public float getAxisMinimum() { return mAxisMinimum; }

    /** Fixes the lower bound; data changes no longer move it. */
    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Fixes the upper bound; data changes no longer move it. */
    public void setAxisMaximum(float max) {
        mCustomMaximum = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    /** Called by the chart when its data changes: bounds not fixed by the app follow the data. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMinimum) mAxisMinimum = dataMin;
        if (!mCustomMaximum) mAxisMaximum = dataMax;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public int getTextColor() { return mTextColor; }

    public void setTextColor(int color) { mTextColor = color; }

    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }

    public void removeAllLimitLines() { mLimitLines.clear(); }
}
