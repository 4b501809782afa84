/*
 * Small stand-in for the part of the MPAndroidChart API (com.github.mikephil.charting) that the app
 * calls. The chart library is not served by any registry reachable here, so this is written from the
 * app's call sites only. Data classes do the real work; the chart is a plain android.view.View.
 */
package com.github.mikephil.charting.components;

/** The chart legend; the app only switches it off. */
public class Legend extends ComponentBase {
}
