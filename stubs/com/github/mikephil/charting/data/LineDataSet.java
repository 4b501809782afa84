/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A data set drawn as a line, with the line and circle settings the app sets. */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode { LINEAR, STEPPED, HORIZONTAL_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private int mCircleColor = 0xFF8CEAFF;
    private float mCircleHoleRadius = 2f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() { return mMode; }

    public void setMode(Mode mode) { mMode = mode; }

    public float getLineWidth() { return mLineWidth; }

    public void setLineWidth(float width) { mLineWidth = width; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public void setCircleColor(int color) { mCircleColor = color; }

    public float getCircleHoleRadius() { return mCircleHoleRadius; }

    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
}
