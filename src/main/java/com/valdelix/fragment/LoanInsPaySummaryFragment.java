/*
 * Shows a confirmation summary of a loan installment payment from the arguments
 * LoanInsPayGetInfoFragment passes, and sends the payment when the confirm button is tapped.
 * onCreateView reads the arguments and then fills the labels. onClick builds a TransferRequest
 * with the session credentials in GlobalVar and runs ServiceHelper.Transfer, which calls back
 * onTransferStart and onTransferFinished. The finished callback dismisses the enclosing dialog and
 * shows a ResultDialogFragment, with a receipt on success or an error message otherwise.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.models.TransferRequest;
import com.valdelix.models.TransferResult;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoanInsPaySummaryFragment extends Fragment implements View.OnClickListener, ServiceHelper.TransferListener {

    public static final String TAG = LoanInsPaySummaryFragment.class.getSimpleName();
    /**
     * Argument keys; they must match those LoanInsPayGetInfoFragment puts in the Bundle.
     */
    public static final String EXTRA_SOURCE_ACCOUNT_No = "source_account_no";
    public static final String EXTRA_DEBIT = "debit";
    public static final String EXTRA_LOAN_No = "loan_no";
    public static final String EXTRA_LOAN_INS_AMOUNT = "loan_ins_amount";
    public static final String EXTRA_TRANSFER_AMOUNT = "transfer_amount";
    public static final String EXTRA_COMMENT = "comment";
    public static final String EXTRA_LOAN_OWNER = "loan_owner";

    private String loanNo;
    private long loanInsAmount;
    private String sourceAccountNo;
    private long debit;
    private long transferAmount;
    private String comment;
    private String loanOwner;
    /**
     * Value-and-label pairs for the receipt dialog. Created empty in initialize and filled only on
     * a successful transfer.
     */
    private List<Pair<String, String>> fieldList;

    /**
     * Without arguments, the strings stay null and the amounts stay 0, and the labels show those.
     */
    private void initialize() {
        Bundle b = getArguments();
        if (b != null) {
            loanNo = getArguments().getString(EXTRA_LOAN_No);
            loanInsAmount = getArguments().getLong(EXTRA_LOAN_INS_AMOUNT);
            sourceAccountNo = b.getString(EXTRA_SOURCE_ACCOUNT_No);
            debit = getArguments().getLong(EXTRA_DEBIT);
            transferAmount = getArguments().getLong(EXTRA_TRANSFER_AMOUNT);
            comment = getArguments().getString(EXTRA_COMMENT);
            loanOwner = getArguments().getString(EXTRA_LOAN_OWNER);
        }
        fieldList = new ArrayList<>();
    }

    private void initializeComponents(View view) {
        TextView lblAccNo = view.findViewById(R.id.lblAccNo);
        TextView lblAccountDebit = view.findViewById(R.id.lblAccountDebit);
        TextView lblLoanNo = view.findViewById(R.id.lblLoanNo);
        TextView lblTransferAmount = view.findViewById(R.id.lblTransferAmount);
        TextView lblFinalDebit = view.findViewById(R.id.lblFinalDebit);
        TextView lblComment = view.findViewById(R.id.lblComment);
        TextView lblLoanOwner = view.findViewById(R.id.lbl_loan_owner);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        lblAccNo.setText(Account.formatAccNo(sourceAccountNo));
        lblAccountDebit.setText(Utility.numberToMoneyFormat(debit, true));
        lblLoanNo.setText(Loan.formatLoanNo(loanNo));
        lblTransferAmount.setText(Utility.numberToMoneyFormat(transferAmount, true));
        // Remaining balance is debit minus amount, e.g. 800000 - 250000 = 550000. validateInfo
        // only lets through amounts up to the debit, so this is never negative.
        lblFinalDebit.setText(Utility.numberToMoneyFormat(debit - transferAmount, true));
        btnConfirm.setOnClickListener(this);
        lblComment.setText(comment);
        lblLoanOwner.setText(loanOwner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();
        View view = inflater.inflate(R.layout.fragment_loan_ins_pay_summary, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The loan number is used as the destination account number, and the same comment is sent
        // for both source and destination.
        TransferRequest request = TransferRequest.Builder()
                .setUserName(GlobalVar.UserName)
                .setPassword(GlobalVar.Password)
                .setSourceAccNo(sourceAccountNo)
                .setDestinationAccNo(loanNo)
                .setAmount(transferAmount)
                .setSourceComment(comment)
                .setDestinationComment(comment);
        switch (view.getId()) {
            case R.id.btn_confirm:
                // One payment per summary: a second tap while it runs sends nothing.
                view.setOnClickListener(null);
                new ServiceHelper.Transfer(this, request).execute();
                break;
        }
    }

    @Override
    public void onTransferStart() {
        // The waiting dialog goes on this fragment's child manager, so it is dismissed along with
        // the enclosing dialog.
        new WaitingDialogFragment().show(getChildFragmentManager(), WaitingDialogFragment.TAG);
    }

    /**
     * Called when the transfer ends; the enclosing fragment must be a DialogFragment, since it is
     * cast and dismissed first.
     */
    @Override
    public void onTransferFinished(TransferResult result) {
        ((DialogFragment) getParentFragment()).dismiss();
        // A null result counts as a failure and takes the error branch.
        if (result != null && result.isSuccess()) {
            ResultDialogFragment resultDialog = new ResultDialogFragment();
            Bundle args = new Bundle();
            args.putString(ResultDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.loan_ins_payment_reciept));
            args.putBoolean(ResultDialogFragment.EXTRA_SUCCESS, true);
            args.putString(ResultDialogFragment.EXTRA_MESSAGE_TITLE, Utility.numberToMoneyFormat(transferAmount, true));
            // Receipt rows in order: trace number from getSanadNo, loan number, owner, then time
            // and date. Time and date are taken when the result arrives, not when the request was
            // sent.
            fieldList.add(new Pair<>(String.valueOf(result.getSanadNo()), getString(R.string.trace_no)));
            fieldList.add(new Pair<>(loanNo, getString(R.string.to_loan_no)));
            fieldList.add(new Pair<>(loanOwner, getString(R.string.loan_owner)));
            fieldList.add(new Pair<>(Utility.toTimeFormat(new Date(), true), getString(R.string.time)));
            fieldList.add(new Pair<>(Utility.toPersianDate(new Date()), getString(R.string.date)));
            // The cast is needed because the field is declared as List; the instance is an
            // ArrayList, which is Serializable.
            args.putSerializable(ResultDialogFragment.EXTRA_FIELD_VALUE_LIST, (Serializable) fieldList);
            resultDialog.setArguments(args);
            // Shown on the activity's fragment manager, since the enclosing dialog has just been
            // dismissed.
            resultDialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            ResultDialogFragment resultDialog = new ResultDialogFragment();
            Bundle args = new Bundle();
            args.putString(ResultDialogFragment.EXTRA_DIALOG_TITLE, "خطا");
            args.putBoolean(ResultDialogFragment.EXTRA_SUCCESS, false);
            args.putString(ResultDialogFragment.EXTRA_ERROR_MESSAGE, getString(R.string.error_message));
            args.putString(ResultDialogFragment.EXTRA_MESSAGE_TITLE, getString(R.string.error_title));
            resultDialog.setArguments(args);
            resultDialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        }
    }
}
