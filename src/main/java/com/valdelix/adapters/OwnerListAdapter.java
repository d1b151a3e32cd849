/*
 * Renders each account owner as a list row showing name, national number, share percentage and a
 * two-slice pie chart of that share against the rest. A row view is inflated only when the list
 * passes none to reuse, and every field is then rebound from the item at the given position.
 */
package com.valdelix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.activities.AccountActivity;
import com.valdelix.components.CircleChart;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccOwnerTaker;

import java.util.List;

public class OwnerListAdapter extends ArrayAdapter<AccOwnerTaker> {
    private List<AccOwnerTaker> list;
    private Context context;

    public OwnerListAdapter(@NonNull Context context, @NonNull List<AccOwnerTaker> objects) {
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_owner_layout,
                    parent, false);
        }

        // calculating chart values
        AccOwnerTaker ownerTaker = list.get(position);
        // Slice 0 is turquoise for the owner's share and slice 1 is lipstick for the remainder, in
        // the same order as the values below.
        int[] colors = new int[]{
                context.getResources().getColor(R.color.turquoise),
                context.getResources().getColor(R.color.lipstick)
        };
        // Share is treated as a percentage: a share of 30 gives slices {30, 70}, which the chart
        // turns into arcs of 108 and 252 degrees.
        int[] values = new int[]{ownerTaker.getShare(), 100 - ownerTaker.getShare()};

        // pie bar
        CircleChart shareChart = (CircleChart) convertView.findViewById(R.id.shareChart);
        // The context is cast to AccountActivity here, so this adapter only works when built with
        // that activity; start shows the arcs at full size without animating.
        shareChart.setValues(values).setColors(colors).start((AccountActivity) context);

        TextView lblOwnerName = (TextView) convertView.findViewById(R.id.lblOwnerName);
        lblOwnerName.setText(ownerTaker.getName());

        TextView lblNationalCode = (TextView) convertView.findViewById(R.id.lblNationalCode);
        lblNationalCode.setText(ownerTaker.getNationalNo());

        TextView lblShare = (TextView) convertView.findViewById(R.id.lblShare);
        // The %c with '%' appends a literal percent sign, so a share of 30 prints as 30%.
        lblShare.setText(String.format("%d%c", ownerTaker.getShare(), '%'));

        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
