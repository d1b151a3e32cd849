// Stand-in for MPAndroidChart's XAxis: only enable/disable; the stand-in chart never draws it.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
