// Stand-in for MPAndroidChart's CandleEntry: an Entry subtype the marker tests for; the app never makes one.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
