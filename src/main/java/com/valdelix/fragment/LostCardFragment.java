package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.utilities.GlobalVar;

/**
 * Tells the user how to report a lost card: by the branch's phone or SMS number. There is no card
 * service to call.
 */
public class LostCardFragment extends Fragment {

    public LostCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_card, container, false);

        ((TextView) view.findViewById(R.id.lblLostCardTel)).setText(GlobalVar.BranchInfo.getTel());
        ((TextView) view.findViewById(R.id.lblLostCardSms)).setText(GlobalVar.BranchInfo.getSmsPanel());

        return view;
    }
}
