/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A marker line at a fixed axis value, with its own colour and width. */
public class LimitLine {
    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.RED;
    private float mLineWidth = 1f;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public int getLineColor() { return mLineColor; }

    public void setLineColor(int color) { mLineColor = color; }

    public float getLineWidth() { return mLineWidth; }

    public void setLineWidth(float width) { mLineWidth = width; }
}
