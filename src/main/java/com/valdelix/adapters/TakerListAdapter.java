/*
 * Renders each account taker as a list row holding only the name and national number of the
 * AccOwnerTaker at that position, inflating a row layout only when no recycled view is passed in.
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

import com.valdelix.mobilebank.R;
import com.valdelix.models.AccOwnerTaker;

import java.util.List;

public class TakerListAdapter extends ArrayAdapter<AccOwnerTaker> {
    private List<AccOwnerTaker> list;
    private Context context;

    public TakerListAdapter(@NonNull Context context, @NonNull List<AccOwnerTaker> objects) {
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is a recycled row; reusing it avoids inflating a layout for every item, and
        // both text fields are reset below so no earlier item's text remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_taker_layout,
                    parent, false);
        }

        AccOwnerTaker ownerTaker = list.get(position);
        int[] colors = new int[]{
                context.getResources().getColor(R.color.turquoise),
                context.getResources().getColor(R.color.lipstick)
        };

        TextView lblName = (TextView) convertView.findViewById(R.id.lblName);
        lblName.setText(ownerTaker.getName());

        TextView lblNationalCode = (TextView) convertView.findViewById(R.id.lblNationalCode);
        lblNationalCode.setText(ownerTaker.getNationalNo());

        return convertView;
    }

    @Override
    public int getCount() {
        // Both the count and each row come from the list passed to the constructor, so an empty
        // list shows no rows.
        return list.size();
    }

}
