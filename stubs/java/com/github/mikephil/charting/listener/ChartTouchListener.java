// Stand-in for MPAndroidChart's ChartTouchListener: only its ChartGesture enum, with the gestures LineChart reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture {
        NONE, SINGLE_TAP, LONG_PRESS
    }
}
