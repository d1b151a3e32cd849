/*
 * Shows an error title and message taken from its arguments in two labels.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;

public class ErrorFragment extends Fragment
{
    public static final String TAG = ErrorFragment.class.getSimpleName();
    public static final String EXTRA_ERROR_TITLE = "error_title";
    public static final String EXTRA_MESSAGE = "message";

    private String errorTitle;
    private String message;
    private TextView lblErrorMessage;
    private TextView lblTitle;

    public ErrorFragment()
    {
        // Required empty public constructor
    }

    /**
     * Without arguments both values stay null, so both labels are left empty.
     */
    private void initialize()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            // get arguments
            errorTitle = args.getString(EXTRA_ERROR_TITLE);
            message = args.getString(EXTRA_MESSAGE);
        }

    }

    private void initializeComponents(View view)
    {
        lblErrorMessage = (TextView) view.findViewById(R.id.lblErrorMessage);
        lblTitle = (TextView) view.findViewById(R.id.lblErrorTitle);

        lblTitle.setText(errorTitle);
        lblErrorMessage.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        // get arguments
        initialize();

        View view = inflater.inflate(R.layout.fragment_error_dialog, container, false);

        initializeComponents(view);

        return view;
    }
}
