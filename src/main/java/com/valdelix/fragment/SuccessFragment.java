/*
 * Displays a successful result as a title above a list of field/value rows. onCreateView first
 * reads the title and the pair list from the arguments, then inflates the layout and binds them,
 * with FieldValueAdapter turning each Pair into a row. The argument keys hold the same strings
 * that ResultDialogFragment uses when it builds this fragment.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.adapters.FieldValueAdapter;
import com.valdelix.mobilebank.R;
import com.valdelix.utilities.Pair;

import java.util.List;

public class SuccessFragment extends Fragment {

    public static final String TAG = SuccessFragment.class.getSimpleName();

    public static final String EXTRA_MESSAGE_TITLE = "message_title";
    public static final String EXTRA_FIELD_VALUE_LIST = "extra_field_value_list";

    private String messageTitle;
    private List<Pair<String, String>> pairList;

    private TextView lblMessageTitle;
    private ListView fieldList;

    /**
     * Without arguments both fields stay null, so the label gets null text and the adapter is
     * given a null list.
     */
    private void initialize() {
        // fetch input parameter
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageTitle = arguments.getString(EXTRA_MESSAGE_TITLE);
            pairList = (List<Pair<String, String>>) arguments.getSerializable(EXTRA_FIELD_VALUE_LIST);
        }
    }

    private void initializeComponents(View view) {
        lblMessageTitle = (TextView) view.findViewById(R.id.txtMessageTitle);
        fieldList = (ListView) view.findViewById(R.id.fieldList);

        lblMessageTitle.setText(messageTitle);
        FieldValueAdapter fieldValueAdapter = new FieldValueAdapter(getContext(),pairList);
        fieldList.setAdapter(fieldValueAdapter);
        fieldValueAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_success_dialog, container, false);
        initializeComponents(view);

        return view;
    }
}
