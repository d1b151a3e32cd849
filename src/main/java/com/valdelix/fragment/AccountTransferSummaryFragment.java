/*
 * Shows a read-only summary of a transfer built from its arguments and, on confirm, sends it as an
 * interbranch or an online transfer. ServiceHelper calls back into the start methods, which show a
 * waiting dialog on the child fragment manager. It also calls the finish methods, which dismiss
 * that dialog by tag, dismiss the parent as a DialogFragment and show a ResultDialogFragment with
 * either an error or a receipt. Receipt rows collect in fieldList, which initialize recreates on
 * each onCreateView. The parent must be a DialogFragment, since both finish methods cast it.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.valdelix.models.OnlineTransferResult;
import com.valdelix.models.TransferRequest;
import com.valdelix.models.TransferResult;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment that provide two transfer operation: Interbranch and Online
 */
public class AccountTransferSummaryFragment extends Fragment implements View.OnClickListener, ServiceHelper.TransferListener, ServiceHelper.OnlineTransferListener {

    public static final String TAG = AccountTransferSummaryFragment.class.getSimpleName();

    /**
     * Argument keys filled in by the caller, such as AccountTransferOnlineFragment.
     */
    public static final String EXTRA_SOURCE_ACCOUNT_No = "source_account_no";
    public static final String EXTRA_DESTINATION_ACCOUNT_No = "destination_account_no";
    public static final String EXTRA_DEBIT = "debit";
    public static final String EXTRA_TRANSFER_AMOUNT = "transfer_amount";
    public static final String EXTRA_DESTINATION_ACCOUNT_OWNER = "destination_account_owner";
    public static final String EXTRA_SOURCE_COMMENT = "source_comment";
    public static final String EXTRA_DESTINATION_COMMENT = "destination_comment";
    /**
     * Selects the service call and the display format; a missing value reads as 0, which is
     * TRANSFER_TYPE_INTERBRANCH.
     */
    public static final String EXTRA_TRANSFER_TYPE = "TRANSFER_TYPE";

    /**
     * Any value other than TRANSFER_TYPE_INTERBRANCH is sent as an online transfer in onClick.
     */
    public static final int TRANSFER_TYPE_INTERBRANCH = 0;
    public static final int TRANSFER_TYPE_ONLINE = 1;

    //region Attributes
    private String source, destination, destinationOwner, srcComment, desComment;
    /**
     * debit is the source balance before the transfer; the final balance shown is debit minus
     * transferAmount.
     */
    private long debit, transferAmount;
    private int transferType;

    private TextView lblAccNo, lblAccountDebit, lblDesAccountNo, lblTransferAmount, lblAccountOwner,
            lblFinalDebit, lblSourceComment, lblDesComment;
    private Button btnConfirm;

    private TransferResult transferResult;
    /**
     * Receipt rows as (value, label) pairs handed to ResultDialogFragment; the finish methods
     * append to it.
     */
    private List<Pair<String, String>> fieldList;

    //endregion

    public AccountTransferSummaryFragment() {
        // Required empty public constructor
    }

    //region Initialization

    private void initialize() {
        // Without arguments every field keeps its default: null strings, zero amounts and the
        // interbranch type.
        Bundle extra = getArguments();
        if (extra != null) {
            source = extra.getString(EXTRA_SOURCE_ACCOUNT_No);
            destination = extra.getString(EXTRA_DESTINATION_ACCOUNT_No);
            debit = extra.getLong(EXTRA_DEBIT);
            transferAmount = extra.getLong(EXTRA_TRANSFER_AMOUNT);
            destinationOwner = extra.getString(EXTRA_DESTINATION_ACCOUNT_OWNER);
            srcComment = extra.getString(EXTRA_SOURCE_COMMENT);
            desComment = extra.getString(EXTRA_DESTINATION_COMMENT);
            transferType = extra.getInt(EXTRA_TRANSFER_TYPE);
        }

        fieldList = new ArrayList<>();
    }


    private void initializeComponents(View view) {

        lblAccNo = (TextView) view.findViewById(R.id.lblAccNo);
        lblAccountDebit = (TextView) view.findViewById(R.id.lblAccountDebit);
        lblDesAccountNo = (TextView) view.findViewById(R.id.lblDesAccountNo);
        lblTransferAmount = (TextView) view.findViewById(R.id.lblTransferAmount);
        lblAccountOwner = (TextView) view.findViewById(R.id.lblAccountOwner);
        lblFinalDebit = (TextView) view.findViewById(R.id.lblFinalDebit);
        lblSourceComment = (TextView) view.findViewById(R.id.lblSourceComment);
        lblDesComment = (TextView) view.findViewById(R.id.lblDesComment);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        // The source is always formatted as an account number. The destination is formatted only
        // for interbranch transfers, because an online destination is a Sheba number shown as
        // entered.
        lblAccNo.setText(Account.formatAccNo(source));
        lblAccountDebit.setText(Utility.numberToMoneyFormat(debit, true));
        lblDesAccountNo.setText(transferType == AccountTransferSummaryFragment.TRANSFER_TYPE_ONLINE ?
                destination : Account.formatAccNo(destination));
        lblTransferAmount.setText(Utility.numberToMoneyFormat(transferAmount, true));
        lblAccountOwner.setText(destinationOwner);
        // Remaining balance: with a debit of 5,000,000 and an amount of 1,500,000 this shows
        // 3,500,000.
        lblFinalDebit.setText(Utility.numberToMoneyFormat(debit - transferAmount, true));

        btnConfirm.setOnClickListener(this);

        lblSourceComment.setText(srcComment);
        lblDesComment.setText(desComment);

    }


    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initialize();
        View rootView = inflater.inflate(R.layout.fragment_account_transfer_summary, container, false);
        initializeComponents(rootView);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        // The request is built on every click before the view check, and only btnConfirm uses it.
        TransferRequest transferRequest = TransferRequest.Builder()
                .setUserName(GlobalVar.UserName)
                .setPassword(GlobalVar.Password)
                .setSourceAccNo(source)
                .setDestinationAccNo(destination)
                .setAmount(transferAmount)
                .setSourceComment(srcComment)
                .setDestinationComment(desComment);

        switch (v.getId()) {
            case R.id.btnConfirm:
                // Interbranch uses the Transfer task and any other type uses the OnlineTransfer
                // task; this fragment is the listener for both.
                if (transferType == TRANSFER_TYPE_INTERBRANCH) {
                    new ServiceHelper.Transfer(this, transferRequest).execute();
                } else {
                    new ServiceHelper.OnlineTransfer(this, transferRequest).execute();

                }
                break;
        }

    }


    @Override
    public void onTransferStart() {
        // Shown on the child manager under WaitingDialogFragment.TAG so that onTransferFinished
        // can find and dismiss it.
        DialogFragment dialog = new WaitingDialogFragment();
        dialog.show(this.getChildFragmentManager(), WaitingDialogFragment.TAG);
    }

    @Override
    public void onTransferFinished(TransferResult transferResult) {

        // The waiting dialog may already be gone, so it is dismissed only when found.
        DialogFragment fragment = (DialogFragment) this.getChildFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);
        if (fragment != null)
            fragment.dismiss();
        // close the parent dialog
        ((DialogFragment) this.getParentFragment()).dismiss();

        // A null result means no response, so the network title and message are used. A failed
        // result passes its message as the title and null as the message, which showErrorDialog
        // replaces with the default error message.
        if (transferResult == null || !transferResult.isSuccess()) {
            showErrorDialog(transferResult == null ? getString(R.string.error_network_connection_title) : transferResult.getMessage(),
                    transferResult == null ? getString(R.string.error_network_connection) : null);
        } else {
            // show dialog with success info
            DialogFragment dialog = new ResultDialogFragment();

            Bundle arguments = new Bundle();

            arguments.putString(ResultDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.transfer_receipt));
            arguments.putBoolean(ResultDialogFragment.EXTRA_SUCCESS, true);
            // The transfer amount becomes the headline of the receipt.
            arguments.putString(ResultDialogFragment.EXTRA_MESSAGE_TITLE, Utility.numberToMoneyFormat(transferAmount, true));

            // Rows are (value, label) pairs; the time and date are taken when the result arrives.
            fieldList.add(new Pair<>(String.valueOf(transferResult.getSanadNo()), getString(R.string.trace_no)));
            fieldList.add(new Pair<>(destination, getString(R.string.destination_acc_no)));
            fieldList.add(new Pair<>(destinationOwner, getString(R.string.to_name)));
            fieldList.add(new Pair<>(Utility.toTimeFormat(new Date(), true), getString(R.string.time)));
            fieldList.add(new Pair<>(Utility.toPersianDate(new Date()), getString(R.string.date)));

            arguments.putSerializable(ResultDialogFragment.EXTRA_FIELD_VALUE_LIST, (Serializable) fieldList);

            dialog.setArguments(arguments);
            // Shown on the activity's manager because the parent dialog has just been dismissed.
            dialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        }

    }


    /**
     * Falls back to the default error title or message for each null argument.
     */
    private void showErrorDialog(@Nullable String errorTitle, @Nullable String errorMessage) {
        DialogFragment dialog = new ResultDialogFragment();

        Bundle arguments = new Bundle();

        arguments.putString(ResultDialogFragment.EXTRA_DIALOG_TITLE, "خطا");
        arguments.putBoolean(ResultDialogFragment.EXTRA_SUCCESS, false);
        arguments.putString(ResultDialogFragment.EXTRA_ERROR_MESSAGE, errorMessage == null ? getString(R.string.error_message) : errorMessage);
        arguments.putString(ResultDialogFragment.EXTRA_MESSAGE_TITLE, errorTitle == null ? getString(R.string.error_title) : errorTitle);

        dialog.setArguments(arguments);
        dialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);

    }

    @Override
    public void onOnlineTransferStart() {
        DialogFragment dialog = new WaitingDialogFragment();
        dialog.show(this.getChildFragmentManager(), WaitingDialogFragment.TAG);
    }

    @Override
    public void onOnlineTransferFinished(OnlineTransferResult onlineTransferResult) {

        // Same teardown as onTransferFinished: first the waiting dialog, then the parent dialog.
        DialogFragment fragment = (DialogFragment) this.getChildFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);
        if (fragment != null)
            fragment.dismiss();
        // close the parent dialog
        ((DialogFragment) this.getParentFragment()).dismiss();


        // Unlike the interbranch path, a failed result uses its message for both the title and the
        // body.
        if (onlineTransferResult == null || !onlineTransferResult.isSuccess()) {
            showErrorDialog(onlineTransferResult == null ? getString(R.string.error_network_connection_title) : onlineTransferResult.getMessage(),
                    onlineTransferResult == null ? getString(R.string.error_network_connection) : onlineTransferResult.getMessage());
        } else {
            // show dialog with success info
            DialogFragment dialog = new ResultDialogFragment();
            // Passes the three characters at indexes 4 to 6 of the Sheba number to
            // Utility.GetBankTitle, so destination must hold at least 7 characters.
            String bankTitle = Utility.GetBankTitle(destination.substring(4, 7));


            Bundle arguments = new Bundle();

            arguments.putString(ResultDialogFragment.EXTRA_DIALOG_TITLE, "رسید انتقال وجه آنلاین");
            arguments.putBoolean(ResultDialogFragment.EXTRA_SUCCESS, true);
            arguments.putString(ResultDialogFragment.EXTRA_MESSAGE_TITLE, Utility.numberToMoneyFormat(transferAmount, true));

            // The online receipt lists the Sheba number first and puts the trace number and bank
            // at the end.
            fieldList.add(new Pair<>(destination, getString(R.string.account_sheba_no)));
            fieldList.add(new Pair<>(destinationOwner, getString(R.string.to_name)));
            fieldList.add(new Pair<>(Utility.toTimeFormat(new Date(), true), getString(R.string.time)));
            fieldList.add(new Pair<>(Utility.toPersianDate(new Date()), getString(R.string.date)));
            fieldList.add(new Pair<>(String.valueOf(onlineTransferResult.getTraceNo()), getString(R.string.trace_no)));
            fieldList.add(new Pair<>(bankTitle, getString(R.string.at_bank)));

            arguments.putSerializable(ResultDialogFragment.EXTRA_FIELD_VALUE_LIST, (Serializable) fieldList);

            dialog.setArguments(arguments);
            dialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        }

    }
}
