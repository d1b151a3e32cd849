/*
 * Shows one new-feature page with a main title, a title, a message and an optional GIF, all read
 * from the arguments when the view is built. restartAnimation replays the GIF.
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

public class NewFeatureFragment extends Fragment {
    public static final String TAG = NewFeatureFragment.class.getSimpleName();

    public static final String EXTRA_GIF_ID = "gif_id";
    public static final String EXTRA_MAIN_TITLE = "main_title";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";


    /**
     * Resource id of the GIF. The value 0, which is also the default when the key is absent, means
     * no image is set.
     */
    private int gifId;
    private String mainTitle;
    private String title;
    private String message;

    GifView gifView;

    public NewFeatureFragment() {

    }

    private void initialize(){
        Bundle args = this.getArguments();

        if(args != null){
            gifId = args.getInt(EXTRA_GIF_ID, 0);
            mainTitle = args.getString(EXTRA_MAIN_TITLE);
            title = args.getString(EXTRA_TITLE);
            message = args.getString(EXTRA_MESSAGE);
        }
    }

    private void initializeComponents(View view) {

        TextView lblMainTitle = (TextView) view.findViewById(R.id.lblMainTitle);
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        gifView = (GifView) view.findViewById(R.id.gifView);

        if(gifId != 0)
            gifView.setImageResource(gifId); // must be after initialization

        lblMainTitle.setText(mainTitle);
        lblTitle.setText(title);
        lblMessage.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initialize();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_feature, container, false);

        initializeComponents(view);

        return view;
    }

    /**
     * Only valid after onCreateView has run, because gifView is still null before that.
     */
    public void restartAnimation(){
        gifView.restart();
    }

}
