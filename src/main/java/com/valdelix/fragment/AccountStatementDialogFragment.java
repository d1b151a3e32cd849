/*
 * Two-step blurred dialog for an account statement. It first shows AccountStatementFilterFragment,
 * and when that page's show button reaches OnClick, it builds arguments from the filter's choices
 * and replaces the page with AccountStatementListFragment. Both steps go through switchFragment,
 * which adds each page to the child back stack under its tag. The back button pops from the list
 * to the filter, or dismisses when no list is present. The account number from the arguments is
 * forwarded to the list.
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
import android.widget.Toast;

import com.valdelix.mobilebank.R;

public class AccountStatementDialogFragment extends MyBaseSupportBlurDialogFragment implements AccountStatementFilterFragment.BtnShowClickListener {
  public static final String TAG = AccountStatementDialogFragment.class.getSimpleName();
  public static final String EXTRA_ACCOUNT_No = "account_no";
  private String accNo;
  private TextView lblTitle;
  private ImageButton btnShare, btnBack, btnSave;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initialize();

    View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
    initializeComponents(view);

    return view;
  }

  private void initialize() {
    // Arguments holding EXTRA_ACCOUNT_No are required, because getArguments() is not checked for
    // null here.
    this.accNo = getArguments().getString(EXTRA_ACCOUNT_No);
  }

  private void initializeComponents(View view) {
    lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    btnShare = (ImageButton) view.findViewById(R.id.btnShare);
    btnBack = (ImageButton) view.findViewById(R.id.btnBack);
    btnSave = (ImageButton) view.findViewById(R.id.btnSave);

    lblTitle.setText(getString(R.string.account_statements));

    btnShare.setVisibility(View.INVISIBLE);

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Finding the list tag means the list page is showing; popping returns to the filter. On
        // the filter page the tag is not found, so back dismisses even though the filter itself is
        // on the back stack.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(AccountStatementListFragment.TAG);

        if (fragment == null) {
          dismiss();
        } else {
          getChildFragmentManager().popBackStack();
        }
      }
    });

    btnSave.setVisibility(View.INVISIBLE);

    // 0: filter page, 1: statement list page. A recreated dialog keeps the pages its child manager
    // restored.
    if (getChildFragmentManager().findFragmentByTag(AccountStatementFilterFragment.TAG) == null)
      switchFragment(0);
  }

  private void switchFragment(int index) {
    Fragment fragment = null;
    String tag = null;

    switch (index) {
      case 0:
        tag = AccountStatementFilterFragment.TAG;
        fragment = new AccountStatementFilterFragment();
        break;
      case 1:
        tag = AccountStatementListFragment.TAG;
        fragment = new AccountStatementListFragment();

        // Case 1 reads the filter page's current choices by tag, so that page must be in the child
        // manager when it runs.
        AccountStatementFilterFragment fragFilter = (AccountStatementFilterFragment)
            getChildFragmentManager().findFragmentByTag(AccountStatementFilterFragment.TAG);

        Bundle bundle = new Bundle();
        bundle.putString(AccountStatementDialogFragment.EXTRA_ACCOUNT_No, accNo);
        // A by-date filter sends a date range; otherwise a transaction count and the checked kinds
        // are sent.
        bundle.putBoolean(AccountStatementListFragment.EXTRA_IS_BY_DATE, fragFilter.getIsByDate());

        if (fragFilter.getIsByDate()) {
          bundle.putString(AccountStatementListFragment.EXTRA_FROM_DATE, fragFilter.getFromDate());
          bundle.putString(AccountStatementListFragment.EXTRA_TO_DATE, fragFilter.getToDate());
        } else {
          // Counts above 999 stop the switch with a toast, so nothing is committed and the filter
          // page stays. An empty count, or one too long to read, is refused the same way.
          int transactionCount;
          try {
            transactionCount = fragFilter.getTransactionCount();
          } catch (NumberFormatException e) {
            transactionCount = Integer.MAX_VALUE;
          }
          // For example, a count of 50 passes and is sent as 50, while 1000 shows the toast and
          // returns.
          if (transactionCount > 999) {
            Toast.makeText(getActivity(), "حداکثر تعداد تراکنش قابل مشاهده 999 می باشد.", Toast.LENGTH_SHORT).show();
            return;
          }

          bundle.putInt(AccountStatementListFragment.EXTRA_TRANSACTION_COUNT, transactionCount);
          // The kinds array is in a fixed order, take, settle then transfer, and is stored under a
          // literal key rather than a named constant. The list fragment must read the same key and
          // the same order.
          bundle.putBooleanArray("kinds", new boolean[] {fragFilter.getTake(), fragFilter.getSettle(), fragFilter.getTransfer()});
        }

        fragment.setArguments(bundle);

        break;
    }

    // Both pages are added to the back stack under their own tag, which lets back from the list
    // pop to the filter.
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, fragment, tag)
        .addToBackStack(tag)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commit();
  }

  @Override
  public void OnClick() {
    // The filter page's show-button callback moves the dialog to step 1, the statement list.
    switchFragment(1);
  }
}
