/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A labelled list of entries, expected sorted by x (the app sorts with EntryXComparator).
 * Min/max are computed from the current values on each call; for an empty set they are NaN.
 */
public class DataSet<T extends Entry> {

    /** Which neighbour getEntryForXValue takes when no entry has exactly the asked x. */
    public enum Rounding { UP, DOWN, CLOSEST }

    protected final List<T> mValues;
    private final String mLabel;
    private int mColor = 0xFF8CEAFF;
    private boolean mDrawValues = true;

    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public List<T> getValues() { return mValues; }

    public String getLabel() { return mLabel; }

    public int getEntryCount() { return mValues == null ? 0 : mValues.size(); }

    public T getEntryForIndex(int index) { return mValues.get(index); }

    /**
     * The entry whose x is nearest to xValue (binary search; UP/DOWN prefer the entry at or
     * above/below xValue when there is one). Among entries sharing that x, the one whose y is
     * nearest to closestToY is taken (the first of them if closestToY is NaN). Null when empty.
     */
    public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
        int n = getEntryCount();
        if (n == 0) return null;
        int lo = 0, hi = n;                          // first index with x >= xValue
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (mValues.get(mid).getX() < xValue) lo = mid + 1; else hi = mid;
        }
        int above = lo < n ? lo : -1, below = lo - 1;
        int i;
        if (above >= 0 && mValues.get(above).getX() == xValue) i = above;
        else if (above < 0) i = below;
        else if (below < 0) i = above;
        else if (rounding == Rounding.UP) i = above;
        else if (rounding == Rounding.DOWN) i = below;
        else i = xValue - mValues.get(below).getX() <= mValues.get(above).getX() - xValue ? below : above;

        float x = mValues.get(i).getX();
        int start = i;
        while (start > 0 && mValues.get(start - 1).getX() == x) start--;
        if (Float.isNaN(closestToY)) return mValues.get(start);
        int best = start;
        for (int j = start; j < n && mValues.get(j).getX() == x; j++) {
            if (Math.abs(mValues.get(j).getY() - closestToY) < Math.abs(mValues.get(best).getY() - closestToY)) best = j;
        }
        return mValues.get(best);
    }

    public float getXMin() { return extreme(true, false); }

    public float getXMax() { return extreme(true, true); }

    public float getYMin() { return extreme(false, false); }

    public float getYMax() { return extreme(false, true); }

    private float extreme(boolean ofX, boolean max) {
        if (getEntryCount() == 0) return Float.NaN;
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T e : mValues) {
            float v = ofX ? e.getX() : e.getY();
            result = max ? Math.max(result, v) : Math.min(result, v);
        }
        return result;
    }

    public int getColor() { return mColor; }

    public void setColor(int color) { mColor = color; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
}
