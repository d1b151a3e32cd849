/*
 * Hosts the account transfer flow in a dialog. On first creation it puts the service menu on its
 * child back stack. Menu taps arrive in onServiceSelection, which swaps in the matching form with
 * a new title, and the back button walks that stack before dismissing. The source account number
 * and balance come from the dialog's arguments and are passed on to the forms.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.mobilebank.R;

/**
 * Implements the menu's listener so the menu can reach it through getParentFragment.
 */
public class AccountTransferDialogFragment extends MyBaseSupportBlurDialogFragment implements AccountTransferMainFragment.TransferServiceSelectionListener {

    public static final String TAG = AccountTransferDialogFragment.class.getSimpleName();
    /**
     * Same key strings as the branch form's; they are also used for the online form's arguments.
     */
    public static final String EXTRA_ACCOUNT_No = "account_no";
    public static final String EXTRA_ACCOUNT_DEBIT = "account_debit";

    private String accNo;
    private long accountDebit;
    private TextView lblTitle;
    private ImageButton btnShare, btnSave, btnBack;

    /**
     * Arguments must be set before the dialog is shown, since both values are read from them
     * without a null check.
     */
    private void initialize() {
        accNo = getArguments().getString(EXTRA_ACCOUNT_No);
        accountDebit = getArguments().getLong(EXTRA_ACCOUNT_DEBIT);
    }

    private void initializeComponents(View v) {
        lblTitle = (TextView) v.findViewById(R.id.lblTitle);
        btnShare = (ImageButton) v.findViewById(R.id.btnShare);
        btnBack = (ImageButton) v.findViewById(R.id.btnBack);
        btnSave = (ImageButton) v.findViewById(R.id.btnSave);

        lblTitle.setText(getString(R.string.account_transfer));
        // The share and save buttons of the dialog layout are hidden for this flow.
        btnShare.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is itself the first back-stack entry. A count above 1 means a deeper
                // page is showing; on the menu, Back closes the dialog. A count of 2 means a form
                // is showing, so Back returns to the menu and its title.
                if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                    if (getChildFragmentManager().getBackStackEntryCount() == 2)
                        lblTitle.setText(getString(R.string.account_transfer));
                    getChildFragmentManager().popBackStack();
                } else
                    AccountTransferDialogFragment.this.dismiss();
            }
        });
        btnSave.setVisibility(View.GONE);

        // A recreated dialog keeps the pages its child manager restored; only a new one starts on
        // the menu.
        if (getChildFragmentManager().findFragmentByTag(AccountTransferMainFragment.TAG) == null)
            loadFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initialize();
        View v = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        initializeComponents(v);
        return v;
    }

    /**
     * The menu gets only the account number; the balance stays here and goes to whichever form is
     * chosen.
     */
    private void loadFragment() {
        Fragment fragment = new AccountTransferMainFragment();
        String tag = AccountTransferMainFragment.TAG;
        Bundle bundle = new Bundle();
        bundle.putString(AccountTransferMainFragment.EXTRA_ACCOUNT_No, accNo);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onServiceSelection(int position) {
        Fragment fragment = null;
        String tag = null;
        Bundle bundle = new Bundle();
        switch (position) {
            case AccountTransferMainFragment.SERVICE_TRANSFER_INTERABRANCH:
            case AccountTransferMainFragment.SERVICE_TRANSFER_SELFACCOUNT:
                if (position == AccountTransferMainFragment.SERVICE_TRANSFER_INTERABRANCH) {
                    lblTitle.setText(getString(R.string.inter_branch_transfer));
                    bundle.putBoolean(AccountTransferBranchFragment.EXTRA_IS_INTER_BRANCH, true);
                } else {
                    lblTitle.setText(getString(R.string.self_account_transfer));
                    bundle.putBoolean(AccountTransferBranchFragment.EXTRA_IS_INTER_BRANCH, false);
                }
                fragment = new AccountTransferBranchFragment();
                tag = AccountTransferBranchFragment.TAG;
                bundle.putString(AccountTransferBranchFragment.EXTRA_ACCOUNT_No, accNo);
                bundle.putLong(AccountTransferBranchFragment.EXTRA_ACCOUNT_DEBIT, accountDebit);
                break;
            case AccountTransferMainFragment.SERVICE_TRANSFER_SATNAPAYA:
                lblTitle.setText(getString(R.string.satna_paya_transfer));
                tag = AccountTransferOnlineFragment.TAG;
                bundle.putString(EXTRA_ACCOUNT_No, accNo);
                bundle.putLong(EXTRA_ACCOUNT_DEBIT, accountDebit);
                fragment = new AccountTransferOnlineFragment();
                break;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            // Added to the back stack under its tag, so the dialog's back button pops it and
            // returns to the menu.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }
}
