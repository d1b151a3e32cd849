// Stand-in for MPAndroidChart's ComponentBase: the enabled flag of a chart part; the stand-in chart draws no such part.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
