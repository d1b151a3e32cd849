/*
 * Collects an online transfer to a Sheba number. A child selector fragment supplies the source
 * account and its balance, and the user enters the destination, the amount and two comments. The
 * Next button validates these, looks up the destination owner and hands everything to
 * AccountTransferSummaryFragment as arguments. accNo and accountDebit start from this fragment's
 * arguments and are overwritten whenever the selector reports a new account. The destination is
 * stored only when its field loses focus, and validateInfo reads that stored value rather than the
 * text field. onCreateView runs initialize before initializeComponents because loadFragment reads
 * isAccountSent and accNo.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.helpers.AnimationHelper;
import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.usercontrols.UCLoanAccSelectorFragment;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.io.Serializable;
import java.util.List;

/**
 * A fragment that provides online money transfer operation
 */
public class AccountTransferOnlineFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, Serializable, UCLoanAccSelectorFragment.SelectedItemChangeListener {

    /**
     * Simple class name, usable as a tag when this fragment is added or looked up.
     */
    public static final String TAG = AccountTransferOnlineFragment.class.getSimpleName();

    /**
     * Argument keys for the source account number and its balance; both are optional, and a
     * missing balance reads as 0 from getLong.
     */
    public static final String EXTRA_ACCOUNT_No = "account_no";
    public static final String EXTRA_ACCOUNT_DEBIT = "account_debit";

    /**
     * Tag of the account selector child fragment; loadFragment searches by it so an existing
     * selector is reused instead of added again.
     */
    public static final String TOP_SECTION_FRAGMENT_TAG = "top_section_fragment";

    //region Attributes
    private String accNo;
    /**
     * Balance of the source account, passed on to the summary as its starting debit.
     */
    private long accountDebit;

    private TextView lblAmountStr;
    private Button btnMore, btnNext;
    private EditText txtDesAccountNo, txtTransferAmount, txtSourceComment, txtDesComment;
    private ExpandableRelativeLayout expandableLayout;
    private ScrollView scrollView;

    /**
     * True when a source account number came in the arguments; it makes the selector show that
     * account instead of offering a choice.
     */
    private boolean isAccountSent;
    private List<Pair<String, Long>> briefAccounts;
    private AnimationHelper animationHelper;
    /**
     * Scrolls the form to the bottom; the More button posts it with a delay.
     */
    private Runnable scrollDown;

    /**
     * destination holds the last Sheba number accepted on focus loss, or null; shebaOwnerName is
     * filled by the lookup in onClick_btnNext.
     */
    private String destination, shebaOwnerName;
    /**
     * Parsed amount without thousands separators, set only by validateInfo.
     */
    private long transferAmount;

    final String regex;

    //endregion

    public AccountTransferOnlineFragment() {
        regex = "(IR-)\\d{26}";
    }


    //region Initialization
    private void initialize() {

        // Reads the optional arguments; with none, accNo stays null and isAccountSent stays false,
        // so the selector opens in select mode.
        Bundle extra = getArguments();
        if (extra != null) {
            accNo = getArguments().getString(EXTRA_ACCOUNT_No);
            if (accNo != null) isAccountSent = true;

            accountDebit = getArguments().getLong(EXTRA_ACCOUNT_DEBIT);

            animationHelper = new AnimationHelper(getContext());
        }

        // Built once here so the same instance can be posted each time More is clicked.
        scrollDown = new Runnable() {
            @Override
            public void run() {

                scrollView.fullScroll(ScrollView.FOCUS_DOWN);

            }
        };
    }


    private void initializeComponents(View view) {

        lblAmountStr = (TextView) view.findViewById(R.id.lblAmountStr);
        btnMore = (Button) view.findViewById(R.id.btnMore);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        txtDesAccountNo = (EditText) view.findViewById(R.id.txtDesAccountNo);
        txtTransferAmount = (EditText) view.findViewById(R.id.txtTransferAmount);
        txtSourceComment = (EditText) view.findViewById(R.id.txtSourceComment);
        txtDesComment = (EditText) view.findViewById(R.id.txtDesComment);
        expandableLayout = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // The optional section starts hidden, and btnMore toggles it.
        expandableLayout.collapse();
        btnMore.setOnClickListener(this);
        txtDesAccountNo.setOnFocusChangeListener(this);

        txtDesAccountNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text not starting with 'I' gets "IR" in front. The setText call re-enters this
                // watcher, and the new text starts with 'I', so the prefix is added only once.
                // Typing "1" into an empty field gives "IR1" with the cursor moved to the end.
                if (s.length() > 0 && (s.charAt(0) != 'I')) {
                    txtDesAccountNo.setText("IR" + s.toString());
                    txtDesAccountNo.setSelection(txtDesAccountNo.getText().length());
                } else if (s.toString().equals("IR")) {
                    txtDesAccountNo.setText(null);
                }
                // The text stays red until it is exactly 26 characters, which is "IR" plus 24
                // more, the same length onFocusChange_txtDesAccountNo requires.
                if (s.length() != 26) {
                    txtDesAccountNo.setTextColor(Color.RED);
                } else {
                    txtDesAccountNo.setTextColor(Color.BLACK);
                }
            }
        });


        // The amount field's watcher comes from Utility and also receives lblAmountStr;
        // validateInfo later strips commas from this field before parsing.
        txtTransferAmount.addTextChangedListener(Utility.onTextChangedListener(txtTransferAmount, lblAmountStr));

        txtTransferAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on any editor action; returning false leaves the action's
                // default handling in place.
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        btnNext.setOnClickListener(this);

        // Focus changes on the destination comment trigger the copy from the source comment in
        // onFocusChange.
        txtDesComment.setOnFocusChangeListener(this);

        // Adds the source account selector once the views exist.
        loadFragment();

    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initialize();
        View rootView = inflater.inflate(R.layout.fragment_account_transfer_online, container, false);
        initializeComponents(rootView);

        return rootView;
    }

    //region onClick
    private void onClick_btnNext() {
        // Nothing happens when validation fails, because validateInfo has already shown the error.
        if (validateInfo()) {
            Fragment newFragment = new AccountTransferSummaryFragment();
            Bundle args = new Bundle();

            args.putString(AccountTransferSummaryFragment.EXTRA_SOURCE_ACCOUNT_No, accNo);
            args.putLong(AccountTransferSummaryFragment.EXTRA_DEBIT, accountDebit);
            args.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_ACCOUNT_No, destination);
            // Marks the summary as online, so it shows the Sheba number unformatted and calls the
            // online transfer service on confirm.
            args.putInt(AccountTransferSummaryFragment.EXTRA_TRANSFER_TYPE, AccountTransferSummaryFragment.TRANSFER_TYPE_ONLINE);
            try {
                // Waits for the lookup result before the arguments are completed. If it throws,
                // the error is shown and the form stays, so no summary names an earlier owner.
                shebaOwnerName = (new ServiceHelper.GetShebaInfo(null, destination))
                        .execute().get().getName();
                LogHelper.i("OwnerName", shebaOwnerName);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "خطا در دریافت اطلاعات شماره شبا", Toast.LENGTH_SHORT).show();
                return;
            }

            // This line is reached only after a successful lookup, because a failure returns
            // above.
            args.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_ACCOUNT_OWNER, shebaOwnerName);
            args.putLong(AccountTransferSummaryFragment.EXTRA_TRANSFER_AMOUNT, transferAmount);
            args.putString(AccountTransferSummaryFragment.EXTRA_SOURCE_COMMENT, txtSourceComment.getText().toString());
            args.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_COMMENT, txtDesComment.getText().toString());

            newFragment.setArguments(args);

            // Replaces the container owned by the parent fragment, and the back stack entry lets
            // Back return to this filled-in form.
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .addToBackStack(AccountTransferSummaryFragment.TAG)
                    .replace(R.id.fragment_container, newFragment).commit();
        }
    }

    /**
     * Toggles the optional comment section; onClick then schedules scrollDown.
     */
    private void onClick_btnMore() {
        if (expandableLayout.isExpanded()) expandableLayout.collapse();
        else expandableLayout.expand();
    }

    private void onFocusChange_txtDesAccountNo(boolean hasFocus) {
        if (!hasFocus) {
            String shebaNo = txtDesAccountNo.getText().toString().trim();

            // Cleared before checking, so an edited but invalid number never leaves an earlier
            // valid value in destination.
            destination = null;
            if (shebaNo == null || shebaNo.trim().length() == 0) {
                animationHelper.wrongInput(txtDesAccountNo);
                Toast.makeText(getContext(), getString(R.string.error_null_des_account_no), Toast.LENGTH_SHORT).show();
            } else if (shebaNo.length() == 26 && Utility.CheckSheba(shebaNo)) {
                txtDesAccountNo.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectangle_enabled));
                destination = shebaNo;
            } else {
                animationHelper.wrongInput(txtDesAccountNo);
                Toast.makeText(getContext(), getString(R.string.error_invalid_shebaNo), Toast.LENGTH_SHORT).show();
            }

        }
    }

    //endregion


    private boolean validateInfo() {
        // Checks run in order and stop at the first failure, so at most one toast is shown per
        // call.
        boolean result = true;
        String error = null;

        // destination is null when the field never lost focus holding a valid number.
        if (destination == null || destination.trim().length() == 0) {
            result = false;
            error = getString(R.string.error_null_des_account_no);
        } else if (destination.length() < 12) {
            result = false;
            error = getString(R.string.error_wrong_des_account_number_format);
        } else if (destination.substring(0, 12).equals(accNo.substring(0, 12))) {
            result = false;
            error = getString(R.string.error_source_des_equal);
        }
        if (!result) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            animationHelper.wrongInput(txtDesAccountNo);
        } else {
            try {
                // Commas are removed before parsing, so "1,500,000" becomes 1500000. Empty or
                // non-numeric text throws and is reported the same way as a zero or negative
                // amount.
                transferAmount = Long.parseLong(txtTransferAmount.getText().toString().replace(",", ""));

                if (transferAmount <= 0) {
                    result = false;
                    error = getString(R.string.error_transfer_amount);
                }
            } catch (NumberFormatException ex) {
                result = false;
                error = getString(R.string.error_transfer_amount);
            }

            if (!result) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                animationHelper.wrongInput(txtTransferAmount);
            }
        }

        return result;
    }


    private void loadFragment() {
        // Looks up an existing selector first, so a recreated view does not stack a second one.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TOP_SECTION_FRAGMENT_TAG);

        if (fragment == null) {

            // This fragment is set as the listener, so each selection updates accNo and
            // accountDebit.
            fragment = new UCLoanAccSelectorFragment();
            Bundle args = new Bundle();

            ((UCLoanAccSelectorFragment) fragment).setItemChangeListener(this);

            if (isAccountSent) {
                // The selector gets FUNCTION_DISPLAY_INFO with the given account when one was
                // passed, otherwise FUNCTION_TYPE_SELECT.
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_DISPLAY_INFO);
                args.putSerializable(UCLoanAccSelectorFragment.EXTRA_NO, accNo);

            } else {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_SELECT);
            }
            args.putString(UCLoanAccSelectorFragment.EXTRA_TAG, TOP_SECTION_FRAGMENT_TAG);
            fragment.setArguments(args);


            // Placed in top_section_layout under the tag that the lookup above searches for.
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, fragment, TOP_SECTION_FRAGMENT_TAG).commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                onClick_btnNext();
                break;

            case R.id.btnMore:
                onClick_btnMore();

                // Runs scrollDown 150 ms after the toggle, on both expand and collapse.
                new Handler().postDelayed(scrollDown, 150);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.txtDesAccountNo:
                onFocusChange_txtDesAccountNo(hasFocus);
                break;
            case R.id.txtDesComment:
                // Runs on both focus gain and focus loss. An empty destination comment takes the
                // source comment, selected so that typing replaces it.
                if (txtDesComment.getText().toString().trim().length() == 0) {
                    txtDesComment.setText(txtSourceComment.getText());
                    txtDesComment.selectAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedItemChanged(String tag, int index, Account account) {
        // Called by the selector; overwrites the source account and balance that came from the
        // arguments.
        accNo = account.getAccNo();
        accountDebit = account.getDebit();

    }

}
