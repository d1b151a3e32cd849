/*
 * Blurred dialog that pages through one account's details. It reads the Account from the
 * arguments, inflates the dialog layout, and hands the account to AccountDetailsPagerAdapter. The
 * adapter's pages are shown in a ViewPager, and a page indicator is bound to that pager. The
 * header shows a fixed title and a back button that dismisses the dialog, while the share and save
 * buttons are hidden.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.AccountDetailsPagerAdapter;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.rd.PageIndicatorView;

public class AccountDetailsDialogFragment extends MyBaseSupportBlurDialogFragment {
  public static final String TAG = AccountDetailsDialogFragment.class.getSimpleName();
  public static final String EXTRA_ACCOUNT = "account";
  private Account account;
  private PageIndicatorView indicatorView;
  private ViewPager pager;
  private TextView lblTitle;
  private ImageButton btnShare, btnBack, btnSave;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initialize();
    View view = inflater.inflate(R.layout.fragment_account_details, container, false);
    initializeComponents(view);
    return view;
  }

  private void initialize() {
    Bundle b = getArguments();
    // Without arguments, account stays null and is still handed to the pager adapter.
    if (b != null) {
      account = (Account) getArguments().getSerializable(EXTRA_ACCOUNT);
    }
  }

  private void initializeComponents(View view) {
    pager = (ViewPager) view.findViewById(R.id.detailFragmentsPager);
    indicatorView = (PageIndicatorView) view.findViewById(R.id.pager_indicator);
    lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    btnShare = (ImageButton) view.findViewById(R.id.btnShare);
    btnBack = (ImageButton) view.findViewById(R.id.btnBack);
    btnSave = (ImageButton) view.findViewById(R.id.btnSave);

    // The pages are nested inside this dialog fragment, so they are managed by the child fragment
    // manager rather than the activity's.
    AccountDetailsPagerAdapter adapter = new AccountDetailsPagerAdapter(getChildFragmentManager(), account);
    pager.setAdapter(adapter);
    indicatorView.setViewPager(pager);

    lblTitle.setText(getString(R.string.account_details));

    // INVISIBLE rather than GONE keeps the button's space, so the header layout keeps its shape
    // while the button cannot be seen or tapped.
    btnShare.setVisibility(View.INVISIBLE);

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    btnSave.setVisibility(View.INVISIBLE);
  }
}
