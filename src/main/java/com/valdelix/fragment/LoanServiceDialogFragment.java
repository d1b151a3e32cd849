/*
 * Hosts one loan screen inside a blurred dialog. It reads the loan number, instalment amount,
 * service choice, account number and open type from its arguments, sets the title, and places
 * either the instalment-payment child or the transactions child in its container. The child gets a
 * fresh bundle that uses the same keys. The transactions child reads the loan number through its
 * own key, which has the same value, "loan_no". The back button walks the child back stack before
 * it closes the dialog.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.mobilebank.R;

public class LoanServiceDialogFragment extends MyBaseSupportBlurDialogFragment{
    public static final String TAG = LoanServiceDialogFragment.class.getSimpleName();

    public static final String EXTRA_ACCOUNT_NO = "account_no";
    public static final String EXTRA_LOAN_No = "loan_no";
    public static final String EXTRA_LOAN_INS_AMOUNT= "loan_ins_amount";
    public static final String EXTRA_LOAN_SERVICE = "loan_service";
    public static final String EXTRA_OPEN_TYPE = "open_type";

    public static final int LOAN_SERVICE_INS_PAYMENT = 0;
    public static final int LOAN_SERVICE_TRANSACTIONS = 1;

    public static final int OPEN_TYPE_NORMAL = 0;
    public static final int OPEN_TYPE_LOAN_SELECTED = 1;
    public static final int OPEN_TYPE_ACCOUNT_SELECTED = 2;

    private TextView lblTitle;

    private ImageButton btnShare;
    private ImageButton btnBack;
    private ImageButton btnSave;

    private String loanNo;
    private long loanInsAmount;
    private int loanService;
    private String accNo;
    private int mOpenType;

    public LoanServiceDialogFragment() {
    }

    /**
     * With no arguments every field keeps its default, so loanService is 0 and the
     * instalment-payment child is loaded. Missing keys likewise read as 0 or null, and the open
     * type falls back to OPEN_TYPE_NORMAL.
     */
    private void initialize(){
        Bundle args = this.getArguments();

        if(args != null) {
            loanNo = args.getString(EXTRA_LOAN_No);
            loanInsAmount = args.getLong(EXTRA_LOAN_INS_AMOUNT);
            loanService = args.getInt(EXTRA_LOAN_SERVICE);
            accNo = args.getString(EXTRA_ACCOUNT_NO);
            mOpenType = args.getInt(EXTRA_OPEN_TYPE,OPEN_TYPE_NORMAL);
        }

    }

    private void initializeComponents(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        btnShare = (ImageButton) view.findViewById(R.id.btnShare);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnSave = (ImageButton) view.findViewById(R.id.btnSave);

        // Any service value other than LOAN_SERVICE_INS_PAYMENT gets the transactions title.
        if (loanService == LOAN_SERVICE_INS_PAYMENT)
            lblTitle.setText(getString(R.string.loan_ins_payment));
        else
            lblTitle.setText(getString(R.string.loan_service_transactions));

        btnShare.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first child is itself on the back stack, so a count of 1 means only that
                // child remains. Popping it would leave an empty container, so the dialog closes
                // instead.
                if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                    getChildFragmentManager().popBackStack();
                }else {
                    dismiss();
                }
            }
        });

        btnSave.setVisibility(View.INVISIBLE);

        loadFragment();
    }

    /**
     * Only the payment child receives the amount, account and open type; the transactions child
     * gets just the loan number. A service value that matches neither case adds no child at all.
     */
    private void loadFragment() {
        Fragment fragment = null;
        String tag = "";

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_LOAN_No, loanNo);

        switch (loanService) {
            case LOAN_SERVICE_INS_PAYMENT:
                fragment = new LoanInsPayGetInfoFragment();
                tag = LoanInsPayGetInfoFragment.TAG;
                bundle.putLong(EXTRA_LOAN_INS_AMOUNT, loanInsAmount);
                // When no account was passed, the account key is left out of the bundle rather
                // than stored as null.
                if (accNo != null)
                    bundle.putString(EXTRA_ACCOUNT_NO, accNo);
                bundle.putInt(EXTRA_OPEN_TYPE, mOpenType);
                break;
            case LOAN_SERVICE_TRANSACTIONS:
                fragment = new LoanTransactionsFragment();
                tag = LoanTransactionsFragment.TAG;
                break;
        }

        if (fragment!= null) {
            fragment.setArguments(bundle);

            // addToBackStack keeps even the initial child on the stack, which the back button's
            // count relies on. commit only schedules the transaction, so it runs once the returned
            // view, which holds fragment_container, is in place.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .addToBackStack(tag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be read before the view is built, because initializeComponents picks the
        // title and the child from them.
        initialize();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);

        initializeComponents(view);

        return view;
    }
}
