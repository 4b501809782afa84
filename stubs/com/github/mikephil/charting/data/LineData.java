/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets a chart shows, in the order they were added, and their combined x/y extent. */
public class LineData {
    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public LineData() {
    }

    public List<LineDataSet> getDataSets() { return mDataSets; }

    /** Null is ignored. */
    public void addDataSet(LineDataSet set) {
        if (set != null) mDataSets.add(set);
    }

    public boolean removeDataSet(LineDataSet set) { return mDataSets.remove(set); }

    public boolean contains(LineDataSet set) { return mDataSets.contains(set); }

    /** Extents over the non-empty sets; 0 when no set has entries. */
    public float getXMin() { return extreme(true, false); }

    public float getXMax() { return extreme(true, true); }

    public float getYMin() { return extreme(false, false); }

    public float getYMax() { return extreme(false, true); }

    private float extreme(boolean ofX, boolean max) {
        float result = Float.NaN;
        for (LineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            float v = ofX ? (max ? set.getXMax() : set.getXMin()) : (max ? set.getYMax() : set.getYMin());
            result = Float.isNaN(result) ? v : (max ? Math.max(result, v) : Math.min(result, v));
        }
        return Float.isNaN(result) ? 0f : result;
    }
}
