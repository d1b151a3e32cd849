/*
 * Chart marker popup that shows the money value and Persian date of a highlighted point. The
 * constructor copies the date keys of the sorted map in ascending order, so an entry's x value can
 * serve as an index back to its date. refreshContent then reads the value for that date from the
 * same map.
 */
package com.valdelix.utilities;

import android.content.Context;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Date;
import java.util.TreeMap;

public class MyMarkerView extends MarkerView {

    private static final int PERIOD = 14;
    /**
     * Runs after super has inflated layoutResource, so that layout must contain a tvContent view.
     */
    private TextView tvContent = (TextView) findViewById(R.id.tvContent);
    private Object[] keySet;
    private TreeMap<Date, Long> entries;

    public MyMarkerView(Context context, int layoutResource, TreeMap<Date, Long> entreis) {
        super(context, layoutResource);

        this.entries = entreis;
        keySet = entreis.keySet().toArray();
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Requires x values to be whole positions from 0 to size-1 in date order; for example, x =
        // 3 reads the fourth-earliest date.
        Object key = keySet[(int) e.getX()];
        String dateStr = Utility.toPersianDate((Date) key);
        String valueStr;

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            valueStr = String.format("%s\n%s", Utility.numberToMoneyFormat(entries.get(key), true),
                    dateStr);
            tvContent.setText(valueStr);

        } else {
            tvContent.setText(String.format("%s\n%s", Utility.numberToMoneyFormat(entries.get(key), true),
                    dateStr));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point and places it entirely above it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }


}
