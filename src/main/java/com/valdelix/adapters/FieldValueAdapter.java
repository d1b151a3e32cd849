/*
 * Shows a list of string pairs as two-column rows, one row per pair, with one text view for a
 * field title and one for its value. The list passed to the constructor is kept and read directly
 * by getView and getCount. The pair's right element goes in the title column and its left element
 * in the value column. So a pair built as (value, label), like the share lists in the statement
 * adapters, shows its label as the title.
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
import com.valdelix.utilities.Pair;

import java.util.List;

/**
 * define new array adapter to
 * 1- name of fields in left column
 * 2- values of fields in right column
 *
 */
public class FieldValueAdapter extends ArrayAdapter<Pair<String,String>> {


    //////////////////////////////////////////////////////
    /**
     * variables
     */
    private Context context;
    private List<Pair<String,String>> list;
    //////////////////////////////////////////////////////



    //////////////////////////////////////////////////////
    /**
     * constructor
     */
    public FieldValueAdapter(@NonNull Context context, @NonNull List<Pair<String,String>> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
    }
    //////////////////////////////////////////////////////
    //////////////////////////////////////////////////////

    /**
     * define getView to put data to cell
     */
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Android hands back a previously used row when one is free, so the layout is inflated
        // only when none is given and the recycled row is refilled below.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_simple_title_value_layout, parent, false);
        }

        Pair<String,String> pair = list.get(position);

        TextView lblFieldTitle = convertView.findViewById(R.id.lblFieldTitle);
        TextView lblFieldValue = convertView.findViewById(R.id.lblFieldValue);

        // Example: a pair whose left is "1,000" and right is "Amount" shows "Amount" in the title
        // column and "1,000" in the value column.
        lblFieldTitle.setText(pair.getR());
        lblFieldValue.setText(pair.getL());

        return convertView;
    }

    /**
     * define getCount method
     */
    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }
    //////////////////////////////////////////////////////
    //////////////////////////////////////////////////////
}
