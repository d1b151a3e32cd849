/*
 * Shows the details of one Loan passed in the arguments. These are the formatted loan number, the
 * amount in money format, the payment ID, and the getPayDate and getNextInsDate values converted
 * with Utility.toPersianDate. The Loan is read before inflation and used right after to fill the
 * labels.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.models.Loan;
import com.valdelix.utilities.Utility;

public class LoanInfoDetailFragment extends Fragment {

    public static final String TAG = LoanInfoDetailFragment.class.getSimpleName();

    public static final String EXTRA_LOAN = "loan";

    private Loan loan;

    private TextView lblLoanNo;
    private TextView lblLoanAmount;
    private TextView lblSettleDate;
    private TextView lblNextInsDate;
    private TextView lblLoanPaymentId;

    /**
     * The Loan must be supplied as a Serializable under EXTRA_LOAN. Without arguments loan stays
     * null, and initializeComponents fails on its first getter call.
     */
    private void initialize() {
        Bundle args = getArguments();
        if (args != null) {
            loan = (Loan) args.getSerializable(EXTRA_LOAN);
        }
    }

    private void initializeComponents(View rootView) {
        lblLoanNo = (TextView) rootView.findViewById(R.id.lblLoanNo);
        lblLoanAmount = (TextView) rootView.findViewById(R.id.lblLoanAmount);
        lblSettleDate = (TextView) rootView.findViewById(R.id.lblSettleDate);
        lblLoanPaymentId = (TextView) rootView.findViewById(R.id.lbl_loan_payment_id);
        lblNextInsDate = (TextView) rootView.findViewById(R.id.lblNextInsDate);
        lblLoanNo.setText(loan.getFormattedLoanNo());
        lblLoanAmount.setText(Utility.numberToMoneyFormat(loan.getLoanAmount(), false));
        lblSettleDate.setText(Utility.toPersianDate(loan.getPayDate()));
        lblLoanPaymentId.setText(loan.getPaymentId());
        // A long press on the payment ID goes to Utility.TextViewLongClickListener, which receives
        // the context and the loan_payment_id label string.
        lblLoanPaymentId.setOnLongClickListener(new Utility.TextViewLongClickListener(getContext(), getString(R.string.loan_payment_id)));
        lblNextInsDate.setText(Utility.toPersianDate(loan.getNextInsDate()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initializeComponents, which reads loan to fill every label.
        initialize();
        View rootView = inflater.inflate(R.layout.fragment_loan_info_detail, container, false);
        initializeComponents(rootView);
        return rootView;
    }
}
