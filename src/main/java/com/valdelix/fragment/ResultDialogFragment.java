/*
 * Shows the outcome of an operation as a blurred dialog: a turquoise card hosting a
 * SuccessFragment with field/value rows, or a peach card hosting an ErrorFragment with the error
 * text. onCreateView calls initialize first, which copies the arguments into fields.
 * initializeComponents then uses those fields to style the card, and loadFragment uses them to
 * pick the child fragment. The back button steps through the child back stack or dismisses the
 * dialog, and the share button sends a copy of the fields with an amount row added.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultDialogFragment extends MyBaseSupportBlurDialogFragment implements View.OnClickListener {
    public static final String TAG = ResultDialogFragment.class.getSimpleName();
    public static final String EXTRA_DIALOG_TITLE = "dialog_title";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_MESSAGE_TITLE = "message_title";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    /**
     * The message title and field list keys hold the same strings as SuccessFragment's key
     * constants, which is how loadFragment's bundle is read back there; changing one side alone
     * breaks the hand-off.
     */
    public static final String EXTRA_FIELD_VALUE_LIST = "extra_field_value_list";

    private String dialogTitle;
    private boolean success;
    private String messageTitle;
    private String errorMessage;
    private List<Pair<String, String>> fieldList;


    private CardView mainLayout;
    private TextView lblTitle;
    private ImageButton btnBack;
    private ImageButton btnShare;
    private ImageButton btnSave;

    /**
     * With no arguments every field keeps its default, so success is false and the error card and
     * ErrorFragment are shown.
     */
    private void initialize(){
        // fetch input parameter
        Bundle arguments = getArguments();
        if (arguments != null) {
            dialogTitle = arguments.getString(EXTRA_DIALOG_TITLE);
            success = arguments.getBoolean(EXTRA_SUCCESS);
            messageTitle = arguments.getString(EXTRA_MESSAGE_TITLE);
            errorMessage = arguments.getString(EXTRA_ERROR_MESSAGE);
            fieldList = (List<Pair<String,String>>) arguments.getSerializable(EXTRA_FIELD_VALUE_LIST);
        }
    }


    private void initializeComponents(View view){
        mainLayout = (CardView)view.findViewById(R.id.mainLayout);
        lblTitle = (TextView)view.findViewById(R.id.lblTitle);
        btnShare = (ImageButton)view.findViewById(R.id.btnShare);
        btnBack = (ImageButton)view.findViewById(R.id.btnBack);
        btnSave = (ImageButton) view.findViewById(R.id.btnSave);

        // For failures, save and share are hidden as well; btnShare_onClick checks that
        // visibility, so sharing does nothing for a failed result.
        if (success){
            mainLayout.setCardBackgroundColor(getResources().getColor(R.color.turquoise));
        } else {
            mainLayout.setCardBackgroundColor(getResources().getColor(R.color.peach));
            // hide save and share buttons
            btnSave.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.INVISIBLE);
        }

        lblTitle.setTextColor(getResources().getColor(R.color.lightGray));
        lblTitle.setText(dialogTitle);


        btnBack.setOnClickListener(this);
        btnBack.setImageResource(R.drawable.ic_back_white);

        btnShare.setOnClickListener(this);

        loadFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme is set in onCreate so it is in place before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        initializeComponents(view);

        loadFragment();
        return view;
    }

    /**
     * Builds a new child fragment for the current result and swaps it into fragment_container with
     * a fade. Without addToBackStack, calling this again replaces the child instead of stacking
     * another one.
     */
    private void loadFragment() {
        Fragment fragment;
        String tag;

        // create argument bundle
        Bundle arg = new Bundle();
        if (success){
            fragment = new SuccessFragment();
            tag = SuccessFragment.TAG;

            // pass parameter to fragment
            arg.putString(EXTRA_MESSAGE_TITLE, messageTitle);
            arg.putSerializable(EXTRA_FIELD_VALUE_LIST,(Serializable)fieldList);

        } else {
            fragment = new ErrorFragment();
            tag = ErrorFragment.TAG;

            // pass parameter to fragment
            arg.putString(ErrorFragment.EXTRA_ERROR_TITLE, messageTitle);
            arg.putString(ErrorFragment.EXTRA_MESSAGE, errorMessage);
        }
        fragment.setArguments(arg);


        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * When more than one child back stack entry exists, back steps within the dialog; otherwise it
     * closes the dialog.
     */
    private void btnBack_onClick() {
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }

    /**
     * The amount row pairs messageTitle with the transfer_amount string and goes in at index 2 of
     * the copy, so fields [A, B, C] are shared as [A, B, amount, C]. With fewer than two fields,
     * add throws IndexOutOfBoundsException, and a null fieldList throws NullPointerException at
     * size().
     */
    private void btnShare_onClick() {
        // share info
        if (btnShare.getVisibility() == View.VISIBLE){
            // copy list
            List<Pair<String, String>> shareList = new ArrayList<Pair<String, String>>(fieldList.size());
            // Each pair is cloned into a new list, so inserting the amount row leaves fieldList
            // itself unchanged.
            for (Pair<String,String> el: fieldList){
                shareList.add(el.clone());
            }
            // amount
            shareList.add(2,new Pair<>(messageTitle,getString(R.string.transfer_amount)));
            // share
            Utility.ShareInfo(getActivity(),shareList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                btnBack_onClick();
                break;
            case R.id.btnShare:
                btnShare_onClick();
                break;
            default: {
                break;
            }
        }
    }
}
