// Stand-in for MPAndroidChart's Description: only enable/disable; the stand-in chart never draws it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
