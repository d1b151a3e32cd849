/*
 * Summarises repayment progress for one Loan taken from the arguments. It shows the remaining
 * amount, delay count and delay amount, and the total and paid installment counts as text. A
 * three-slice CircleChart animates once the view is built. The Loan is read in initialize before
 * inflation, and initializeComponents needs it to be non-null.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.components.CircleChart;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Loan;
import com.valdelix.utilities.Utility;

public class LoanInfoFragment extends Fragment {

    public static final String TAG = LoanInfoFragment.class.getSimpleName();

    public static final String EXTRA_LOAN = "loan";

    private Loan loan;

    private CircleChart insChart;
    private TextView lblLoanRemain;
    private TextView lblDelayCount;
    private TextView lblDelayAmount;
    private TextView lblTotalIns;
    private TextView lblPayedIns;

    /**
     * Same argument contract as LoanInfoDetailFragment: the Loan comes as a Serializable under
     * EXTRA_LOAN and stays null when there are no arguments.
     */
    private void initialize() {
        Bundle args = getArguments();
        if (args != null) {
            loan = (Loan) args.getSerializable(EXTRA_LOAN);
        }
    }

    private void initializeComponents(View rootView) {
        insChart = (CircleChart) rootView.findViewById(R.id.insChart);
        lblLoanRemain = (TextView) rootView.findViewById(R.id.lblLoanRemain);
        lblDelayCount = (TextView) rootView.findViewById(R.id.lblDelayCount);
        lblDelayAmount = (TextView) rootView.findViewById(R.id.lblDelayAmount);
        lblTotalIns = (TextView) rootView.findViewById(R.id.lblTotalIns);
        lblPayedIns = (TextView) rootView.findViewById(R.id.lblPayedIns);

        lblLoanRemain.setText(Utility.numberToMoneyFormat(loan.getRemain(), false));
        // The delay count goes through the money formatter like the two amounts, while the total
        // and paid counts below use plain String.valueOf.
        lblDelayCount.setText(Utility.numberToMoneyFormat(loan.getDelayCount(), false));
        lblDelayAmount.setText(Utility.numberToMoneyFormat(loan.getDelayAmount(), false));
        lblTotalIns.setText(String.valueOf(loan.getInsCount()));
        lblPayedIns.setText(String.valueOf(loan.getInsPayCount()));
        // Slices are paid, delayed and the rest of getInsCount. Example: 12 total, 5 paid and 2
        // delayed give {5, 2, 5}, and the three slices sum back to the 12 total.
        insChart.setValues(new int[]{loan.getInsPayCount(), loan.getDelayCount(), loan.getInsCount() - loan.getInsPayCount() - loan.getDelayCount()});
        // Colors pair with the values by index: turquoise for paid, sun for delayed and milky for
        // the rest. getColor resolves each resource to a color value, unlike the resource IDs set
        // on ServiceCardAdapter cards.
        insChart.setColors(new int[]{getResources().getColor(R.color.turquoise),
                getResources().getColor(R.color.sun),
                getResources().getColor(R.color.milky)});
        // Started only after values and colors are set, so the animation draws the final slices;
        // it is given the Activity rather than the Context.
        insChart.startAnimatingArc(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();
        View rootView = inflater.inflate(R.layout.fragment_loan_info, container, false);
        initializeComponents(rootView);
        return rootView;
    }
}
