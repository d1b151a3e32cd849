/*
 * Shows a short summary of one account: its debit, the amount available for take, its create date
 * and its type. The Account comes from the arguments and the labels are filled right after the
 * layout is inflated.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.utilities.Utility;

public class AccountInfoFragment extends Fragment {
  public static final String EXTRA_ACCOUNT = "account";
  private Account account;
  private TextView lblAccountDebit, lblAccCreateDate, lblTakeDebit, lblAccountType;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_info, container, false);
    Bundle b = getArguments();

    // Without arguments, or without the EXTRA_ACCOUNT key, account stays null and the first getter
    // in initializeComponents throws.
    if (b != null) {
      account = (Account) b.getSerializable(EXTRA_ACCOUNT);
    }

    initializeComponents(view);
    return view;
  }

  private void initializeComponents(View view) {
    lblAccountDebit = (TextView) view.findViewById(R.id.lblAccountDebit);
    lblAccCreateDate = (TextView) view.findViewById(R.id.lbl_acc_create_date);
    lblTakeDebit = (TextView) view.findViewById(R.id.lblTakeDebit);
    lblAccountType = (TextView) view.findViewById(R.id.lbl_acc_type);

    lblAccountDebit.setText(Utility.numberToMoneyFormat(account.getDebit(), false));
    lblAccCreateDate.setText(Utility.toPersianDate(account.getCreateDate()));
    // The amount for take uses the same money formatter and flag as the debit above.
    lblTakeDebit.setText(Utility.numberToMoneyFormat(account.getAmountForTake(), false));
    lblAccountType.setText(account.getAccTypeTitle());
  }
}
