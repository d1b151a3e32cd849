/*
 * Shows one help page: a GIF chosen by resource id and a message, both taken from the arguments.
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

public class HelpFragment extends Fragment
{
    public static final String TAG = HelpFragment.class.getSimpleName();
    public static final String EXTRA_GIF_RES_ID = "gif_res_id";
    public static final String EXTRA_MESSAGE = "message";

    private int gifResId;
    private String message;

    public HelpFragment()
    {
        // Required empty public constructor
    }

    private void initialize()
    {
        // With no arguments, gifResId stays 0 and message stays null.
        Bundle args = getArguments();
        if (args != null)
        {
            // get arguments
            gifResId = args.getInt(EXTRA_GIF_RES_ID);
            message = args.getString(EXTRA_MESSAGE);
        }
    }

    private void initializeComponents(View view)
    {
        GifView gifView = (GifView) view.findViewById(R.id.gif_view);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);

        // Whatever id was read, including 0, is passed to the GifView as given.
        gifView.setImageResource(gifResId);
        lblMessage.setText(message);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        // get arguments
        initialize();

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        initializeComponents(view);

        return view;
    }
}
