/*
 * Shows a title, a field value, a date and an animated GifView image, all taken from the
 * fragment's arguments. The GIF restarts whenever the WelcomeDialogFragment page-change callback
 * reaches it. The arguments are copied into fields before the layout is inflated, and the views
 * are filled right after.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.components.GifView;
import com.valdelix.mobilebank.R;

public class LastOperationFragment extends Fragment implements WelcomeDialogFragment.OnPageChangeListener{

    public static final String TAG = LastOperationFragment.class.getSimpleName();

    /**
     * Argument keys read in initialization. The three texts must be put as strings and the GIF as
     * an int resource ID under these names.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FIELD_VALUE = "field_value";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_GIF = "gif";

    private String title;
    private String fieldValue;
    private String date;
    private int gif;

    private TextView lblTitle;
    private TextView lblFieldValue;
    private TextView lblDate;
    private GifView gifView;

    /**
     * With no arguments the texts stay null and gif stays 0. A missing key gives the same result,
     * since getString returns null and getInt returns 0.
     */
    private void initialization() {
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(EXTRA_TITLE);
            fieldValue = args.getString(EXTRA_FIELD_VALUE);
            date = args.getString(EXTRA_DATE);
            gif = args.getInt(EXTRA_GIF);
        }
    }

    private void initializeComponents(View rootView) {
        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        lblFieldValue = (TextView) rootView.findViewById(R.id.lblFieldValue);
        lblDate = (TextView) rootView.findViewById(R.id.lblDate);
        gifView = (GifView) rootView.findViewById(R.id.gifView);
        lblTitle.setText(title);
        lblFieldValue.setText(fieldValue);
        lblDate.setText(date);
        gifView.setImageResource(gif);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialization();
        View rootView = inflater.inflate(R.layout.fragment_last_operation, container, false);
        initializeComponents(rootView);
        return rootView;
    }

    /**
     * gifView is assigned only in onCreateView, so this callback must not arrive before the
     * fragment's view exists.
     */
    @Override
    public void onPageChanged() {
        gifView.restart();
    }
}
