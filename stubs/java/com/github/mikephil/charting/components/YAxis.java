// Stand-in for MPAndroidChart's YAxis: enable/disable (never drawn) and the free space above and below the data, in percent of its range, that LineChart leaves.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
