/*
 * Shows a waiting dialog with a message that the user cannot cancel, in a transparent or opaque
 * style chosen from the arguments. onCreate reads the arguments before setStyle because the theme
 * depends on the background type. onCreateView then inflates the layout and shows the message, and
 * changeMessage can update it afterwards.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;

public class WaitingDialogFragment extends DialogFragment {

    public static final String TAG = WaitingDialogFragment.class.getSimpleName();
    public static final String EXTRA_WAITING_MESSAGE = "waiting_message";
    public static final String EXTRA_DIALOG_BACKGROUND_TYPE = "dialog_background_type";
    /*
    * used when we wanna hide background content non transparent
    */
    public static final int DIALOG_BACKGROUND_TYPE_OPAQUE = 1;
    /**
     * A missing key and missing arguments both leave the value at 0, so transparent is the
     * default.
     */
    public static final int DIALOG_BACKGROUND_TYPE_TRANSPARENT = 0;

    private String waitingMessage;
    private int dialog_background_type;

    TextView lblMessage;

    private void initialize() {
        // fetch input parameter
        Bundle extras = getArguments();
        if (extras != null) {
            waitingMessage = extras.getString(EXTRA_WAITING_MESSAGE);
            dialog_background_type = extras.getInt(EXTRA_DIALOG_BACKGROUND_TYPE, DIALOG_BACKGROUND_TYPE_TRANSPARENT);
        }
    }

    private void initilizeComponents(View view) {
        // set content
        lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        lblMessage.setText(waitingMessage);

        // Only the transparent style switches the text to milky; the opaque style keeps the
        // layout's text colour.
        if (dialog_background_type == DIALOG_BACKGROUND_TYPE_TRANSPARENT)
            lblMessage.setTextColor(getResources().getColor(R.color.milky));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        if (dialog_background_type == DIALOG_BACKGROUND_TYPE_TRANSPARENT)
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);
        else
            setStyle(DialogFragment.STYLE_NORMAL, R.style.OpaqueDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and outside touches cannot dismiss the dialog; only code can close it.
        setCancelable(false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);
        initilizeComponents(view);
        return view;
    }

    /**
     * lblMessage is assigned in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void changeMessage(String msg) {
        lblMessage.setText(msg);
    }
}
