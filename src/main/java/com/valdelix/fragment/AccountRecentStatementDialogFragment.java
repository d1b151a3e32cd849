/*
 * Blurred dialog that shows the recent statements of one account. It reads the account number from
 * the arguments and inflates the shared dialog layout. It then sets the header and puts an
 * AccountStatementListFragment into the container through the child fragment manager. Only the
 * account number is passed, so no filter page comes first. The back button dismisses the dialog,
 * and the share and save buttons are hidden.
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

public class AccountRecentStatementDialogFragment extends MyBaseSupportBlurDialogFragment {
  public static final String TAG = AccountRecentStatementDialogFragment.class.getSimpleName();
  public static final String EXTRA_ACCOUNT_NO = "account_no";
  private String accNo;
  private TextView lblTitle;
  private ImageButton btnShare, btnBack, btnSave;

  private void initialize() {
    Bundle b = getArguments();
    if (b != null) {
      // Without arguments, accNo stays null and is still passed to the list fragment.
      accNo = getArguments().getString(EXTRA_ACCOUNT_NO);
    }
  }

  private void initializeComponents(View view) {
    lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    btnShare = (ImageButton) view.findViewById(R.id.btnShare);
    btnBack = (ImageButton) view.findViewById(R.id.btnBack);
    btnSave = (ImageButton) view.findViewById(R.id.btnSave);


    lblTitle.setText(getString(R.string.account_recent_statements));

    // INVISIBLE keeps the button's space in the shared header layout.
    btnShare.setVisibility(View.INVISIBLE);

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    btnSave.setVisibility(View.INVISIBLE);

    // Runs on every onCreateView. Because loadFragment uses replace, a second call swaps in a
    // fresh list instead of stacking two.
    loadFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initialize();

    View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
    initializeComponents(view);

    return view;
  }

  private void loadFragment() {
    // Only the account number is put in the bundle, none of the filter extras that
    // AccountStatementDialogFragment sends to the same list fragment.
    final Fragment fragment = new AccountStatementListFragment();
    final String tag = AccountStatementListFragment.TAG;

    Bundle bundle = new Bundle();
    // The key constant comes from AccountStatementDialogFragment. Both dialogs use the same
    // string, "account_no", so the list fragment reads it the same way.
    bundle.putString(AccountStatementDialogFragment.EXTRA_ACCOUNT_No, accNo);
    fragment.setArguments(bundle);

    // The list is not added to the back stack, so there is nothing to pop, and the back button
    // simply dismisses.
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, fragment, tag)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commit();
  }
}
