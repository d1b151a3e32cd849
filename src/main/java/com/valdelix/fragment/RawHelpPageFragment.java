/*
 * Shows one help page with an image and a text. The text comes from the arguments or from
 * setTextMessage, and the image only from setImageResId. Both are applied in onStart, after the
 * views exist.
 */
package com.valdelix.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.components.R;

public class RawHelpPageFragment extends Fragment{

    public static final String TAG = RawHelpPageFragment.class.getSimpleName();

    public static final String EXTRA_TEXT = "text";


    private int imageResId;
    private String textMessage;
    private ImageView image;
    private TextView text;

    public RawHelpPageFragment() {
    }

    private void initialize(){
        Bundle args = this.getArguments();

        // When arguments exist they replace any text set through setTextMessage, and a missing
        // text key sets the message to null.
        if(args != null){
            textMessage = args.getString(EXTRA_TEXT);
        }
    }

    private void initializeComponents(View v) {

        // These ids come from the components R class, while the layout comes from the mobilebank R
        // class.
        image = (ImageView) v.findViewById(R.id.image);
        text = (TextView) v.findViewById(R.id.text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initialize();

        // Inflate the layout for this fragment
        View v = inflater.inflate(com.valdelix.mobilebank.R.layout.fragment_raw_help_page, container, false);

        initializeComponents(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadData();
    }

    /**
     * Runs on every start and decodes the bitmap again each time, so imageResId must be set before
     * the fragment starts.
     */
    private void loadData() {
        text.setText(textMessage);

        Bitmap bMap = BitmapFactory.decodeResource(getResources(), imageResId);

        image.setImageBitmap(bMap);
    }

    /**
     * There is no argument key for the image, so this setter is the only way to supply it.
     */
    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setTextMessage(String text) {
        this.textMessage = text;
    }
}
