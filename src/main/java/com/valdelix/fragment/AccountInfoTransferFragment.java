/*
 * Shows the two values used to transfer into an account, its number and its payment ID. Both come
 * from the Account in the arguments and are set once, when the view is created.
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

public class AccountInfoTransferFragment extends Fragment {
  public static final String TAG = AccountInfoTransferFragment.class.getSimpleName();
  public static final String EXTRA_ACCOUNT = "account";
  private Account account;
  private TextView lblAccountNo, lblPaymentId;

  private void initialize() {
    Bundle b = getArguments();
    if (b != null) {
      account = (Account) b.getSerializable(EXTRA_ACCOUNT);
    }
  }

  private void initializeComponents(View view) {
    lblAccountNo = (TextView) view.findViewById(R.id.lblAccountNo);
    lblPaymentId = (TextView) view.findViewById(R.id.lblPaymentId);

    // Shows the account number exactly as stored, not the formatted form used on the detail page.
    lblAccountNo.setText(account.getAccNo());
    lblPaymentId.setText(account.getPaymentId());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initialize();
    View view = inflater.inflate(R.layout.fragment_account_transfer_info, container, false);
    initializeComponents(view);

    return view;
  }
}
