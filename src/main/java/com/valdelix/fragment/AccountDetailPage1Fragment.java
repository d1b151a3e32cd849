/*
 * Shows one account's fixed details as a page of labels. onCreateView reads the serialized Account
 * from the arguments, inflates the page layout, then fills each label from that account.
 * initialize must run before initializeComponents, because the labels are filled from the account
 * field it sets.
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

public class AccountDetailPage1Fragment extends Fragment {

	public static final String TAG = AccountDetailPage1Fragment.class.getSimpleName();

	public static final String EXTRA_ACCOUNT = "account";

	private Account account;

	private void initialize() {
		// The fragment must be given arguments holding EXTRA_ACCOUNT. Without arguments this line
		// throws; without the key, account stays null and the first getter in initializeComponents
		// throws.
		account = (Account) getArguments().getSerializable(EXTRA_ACCOUNT);
	}

	private void initializeComponents(View view) {
		TextView lblAccountType = (TextView) view.findViewById(R.id.lblAccountType);
		TextView lblAccountNo = (TextView) view.findViewById(R.id.lblAccountNo);
		TextView lblPaymentID = (TextView) view.findViewById(R.id.lblPaymentId);
		TextView lblStatus = (TextView) view.findViewById(R.id.lblStatus);
		TextView lblAccountDebit = (TextView) view.findViewById(R.id.lblAccountDebit);
		TextView lblMinDebit = (TextView) view.findViewById(R.id.lblMinDebit);
		TextView lblCreateDate = (TextView) view.findViewById(R.id.lblCreateDate);

		lblAccountType.setText(account.getAccTypeTitle());
		// Uses the formatted account number, unlike AccountInfoTransferFragment, which shows
		// getAccNo as it is stored.
		lblAccountNo.setText(account.getFormattedAccNo());
		lblStatus.setText(account.getAccStatusTitle());
		// Debit and minimum debit go through the same money formatter, both with false as the
		// second argument.
		lblAccountDebit.setText(Utility.numberToMoneyFormat(account.getDebit(), false));
		lblMinDebit.setText(Utility.numberToMoneyFormat(account.getMinDebit(), false));
		lblCreateDate.setText(Utility.toPersianDate(account.getCreateDate()));
		lblPaymentID.setText(account.getPaymentId());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		initialize();
		View view = inflater.inflate(R.layout.fragment_account_detail_page1, container, false);
		initializeComponents(view);

		return view;
	}
}
