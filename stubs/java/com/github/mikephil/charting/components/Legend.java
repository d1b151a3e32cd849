// Stand-in for MPAndroidChart's Legend: only enable/disable; the stand-in chart never draws it.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
