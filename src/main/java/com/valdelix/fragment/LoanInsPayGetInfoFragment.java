/*
 * Collects the details of a loan installment payment: a loan to pay, an account to pay from, an
 * amount and an optional comment. The loan and the account are each shown in one of two
 * UCLoanAccSelectorFragment children. The open type in the arguments decides which child holds the
 * loan and which holds the account, and whether either is fixed. The children report back through
 * onInfoLoaded and onSelectedItemChanged, which fill the shared loanNo, accountNo, accountDebit
 * and loan fields. On Next, validateInfo checks those fields and the typed amount, then the values
 * go to LoanInsPaySummaryFragment in the parent's fragment_container.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.helpers.AnimationHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.usercontrols.UCLoanAccSelectorFragment;
import com.valdelix.utilities.Utility;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.List;

public class LoanInsPayGetInfoFragment extends Fragment implements View.OnClickListener, UCLoanAccSelectorFragment.SelectedItemChangeListener, UCLoanAccSelectorFragment.InfoLoadListener {
    public static final String TAG = LoanInsPayGetInfoFragment.class.getSimpleName();

    /**
     * Values read from EXTRA_OPEN_TYPE. NORMAL lets the user type a loan and pick an account, and
     * LOAN_SELECTED fixes the loan given as EXTRA_LOAN_NO. loadFragment treats any other value
     * like ACCOUNT_SELECTED, which fixes the account given as EXTRA_ACCOUNT_NO.
     */
    public static final int OPEN_TYPE_NORMAL = 0;
    public static final int OPEN_TYPE_LOAN_SELECTED = 1;
    public static final int OPEN_TYPE_ACCOUNT_SELECTED = 2;

    public static final String EXTRA_OPEN_TYPE = "open_type";
    public static final String EXTRA_LOAN_NO = "loan_no";
    public static final String EXTRA_LOAN_INS_AMOUNT = "loan_ins_amount";
    public static final String EXTRA_ACCOUNT_NO = "account_no";
    /**
     * Child tags let loadFragment find selectors the child fragment manager already holds, so it
     * does not add a second copy of either.
     */
    public static final String TOP_SECTION_FRAGMENT_TAG = "top_section_fragment";
    public static final String BOTTOM_SECTION_FRAGMENT_TAG = "bottom_section_fragment";
    private int mOpenType;
    private TextView lblLoanNo;
    private TextView lblAmountStr;
    private EditText txtComment;
    private EditText txtTransferAmount;
    private Button btnNext;
    private Button btnMore;
    private ExpandableRelativeLayout expandableLayout;
    private String loanNo;
    /**
     * Starts as the argument value and is replaced by the installment of the loan a child loads;
     * it seeds the amount field.
     */
    private long loanInsAmount;
    private Account account;
    private Loan loan;
    private String accountNo;
    /**
     * Balance of the chosen account, set by either child callback; validateInfo uses it as the
     * ceiling for the transfer amount.
     */
    private long accountDebit;
    /**
     * Written only by validateInfo, so onClick_btnNext must validate before it reads this.
     */
    private long transferAmount;
    private AnimationHelper animationHelper;
    private ServiceHelper.GetUserAccounts getUserAccountsTask;
    private ServiceHelper.GetLoanInfo getLoanInfoTask;
    /**
     * True when the arguments carried a loan number; validateInfo then skips its loan-number and
     * adjusted-loan checks.
     */
    private boolean sentLoanNo;
    private ScrollView scrollView;
    private Runnable scrollDown;
    private String loanOwner;
    private FrameLayout topSectionLayout;
    private FrameLayout bottomSectionLayout;

    /**
     * Must run before initializeComponents, which reads loanInsAmount and mOpenType. Without
     * arguments, mOpenType keeps its default of 0, which equals OPEN_TYPE_NORMAL, and the numbers
     * stay null or 0.
     */
    private void initialize() {
        animationHelper = new AnimationHelper(getContext());
        Bundle b = getArguments();
        sentLoanNo = false;
        if (b != null) {
            loanNo = getArguments().getString(EXTRA_LOAN_NO);
            loanInsAmount = getArguments().getLong(EXTRA_LOAN_INS_AMOUNT);
            // Set from the presence of a loan number alone, whatever the open type says.
            if (loanNo != null)
                sentLoanNo = true;
            else
                sentLoanNo = false;
            accountNo = b.getString(EXTRA_ACCOUNT_NO);
            mOpenType = b.getInt(EXTRA_OPEN_TYPE, OPEN_TYPE_NORMAL);
        }
        // Posted from onClick with a delay, so the scroll to the bottom runs after the expandable
        // section has been toggled rather than in the same pass.
        scrollDown = new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };
    }

    private void initializeComponents(View view) {
        lblLoanNo = (TextView) view.findViewById(R.id.lblLoanNo);
        lblAmountStr = (TextView) view.findViewById(R.id.lblAmountStr);
        txtTransferAmount = (EditText) view.findViewById(R.id.txtTransferAmount);
        txtComment = (EditText) view.findViewById(R.id.txtComment);
        btnMore = (Button) view.findViewById(R.id.btnMore);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        expandableLayout = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        topSectionLayout = (FrameLayout) view.findViewById(R.id.top_section_layout);
        bottomSectionLayout = (FrameLayout) view.findViewById(R.id.bottom_section_layout);

        // The listener is added before the first setText, so it also sees the seeded installment
        // value.
        txtTransferAmount.addTextChangedListener(Utility.onTextChangedListener(txtTransferAmount, lblAmountStr));
        // Shows 0 when no installment amount was passed; onInfoLoaded overwrites this once a loan
        // loads.
        txtTransferAmount.setText(String.valueOf(loanInsAmount));
        // On the keyboard action the soft keyboard is hidden. Returning false leaves the default
        // handling of the action in place.
        txtTransferAmount.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        });

        // The extra section starts closed; onClick_btnMore toggles it.
        expandableLayout.collapse();
        btnMore.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Runs after the views are found, because the selectors are added into top_section_layout
        // and bottom_section_layout.
        loadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();
        View view = inflater.inflate(R.layout.fragment_loan_ins_pay_get_info, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //stop task
        ServiceHelper.cancelService(getLoanInfoTask);
    }

    /**
     * Sends the validated values to the summary screen, including transferAmount, which
     * validateInfo has just parsed. The replace is added to the back stack, so Back returns to
     * this form with its fields.
     */
    private void onClick_btnNext() {
        if (validateInfo()) {
            Fragment fragment = new LoanInsPaySummaryFragment();
            Bundle args = new Bundle();
            args.putString(LoanInsPaySummaryFragment.EXTRA_SOURCE_ACCOUNT_No, accountNo);
            args.putLong(LoanInsPaySummaryFragment.EXTRA_DEBIT, accountDebit);
            args.putString(LoanInsPaySummaryFragment.EXTRA_LOAN_No, loanNo);
            args.putLong(LoanInsPaySummaryFragment.EXTRA_LOAN_INS_AMOUNT, loanInsAmount);
            args.putString(LoanInsPaySummaryFragment.EXTRA_COMMENT, txtComment.getText().toString());
            args.putLong(LoanInsPaySummaryFragment.EXTRA_TRANSFER_AMOUNT, transferAmount);
            args.putString(LoanInsPaySummaryFragment.EXTRA_LOAN_OWNER, loanOwner);
            fragment.setArguments(args);
            getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(LoanInsPaySummaryFragment.TAG).commit();
        }
    }

    private void onClick_btnMore() {
        if (expandableLayout.isExpanded())
            expandableLayout.collapse();
        else
            expandableLayout.expand();
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast. The order is loan
     * number, adjusted loan, account, then amount. For example, with accountDebit 500000, typing
     * "600,000" parses to 600000 and fails as not enough money, while "abc" fails as a number
     * format error.
     */
    private boolean validateInfo() {
        String message = null;

        // When the loan came from the arguments it is taken as already valid, so only a
        // user-entered loan is checked here.
        if (!sentLoanNo) {
            if (loanNo == null) {
                message = getString(R.string.error_wrong_loan_no_format);
            } else if (loan.getAdjustDate() != null) {
                message = getString(R.string.error_adjusted_loan);
            }
            if (message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (accountNo == null)
            message = getString(R.string.error_null_des_account_no);

        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // Commas are removed before parsing, so "1,250,000" becomes 1250000; any other
            // non-digit text throws and is caught below.
            transferAmount = Long.parseLong(txtTransferAmount.getText().toString().replace(",", ""));
            // Zero and negative amounts are rejected before the balance is compared.
            if (transferAmount <= 0)
                message = getString(R.string.error_transfer_amount);
            else if (transferAmount > accountDebit)
                message = getString(R.string.error_not_enough_money);
        } catch (NumberFormatException ex) {
            message = getString(R.string.error_number_format);
        }

        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            // Only amount errors reach this branch, so only they mark the amount field with the
            // wrong-input animation.
            animationHelper.wrongInput(txtTransferAmount);
            return false;
        }

        return true;
    }

    /**
     * Builds the two selector children. With EXTRA_ACCOUNT_OR_LOAN set to LOAN, the fixed item
     * passed as EXTRA_NO is a loan number; with ACCOUNT it is an account number. The bottom child
     * always takes the other role from the top one.
     */
    private void loadFragment() {
        // A child is built only when none with its tag exists. The listeners below are therefore
        // attached only to newly created children.
        if (getChildFragmentManager().findFragmentByTag(TOP_SECTION_FRAGMENT_TAG) == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle args = new Bundle();
            fragment.setInfoLoadListener(this);
            // Top child in NORMAL mode: a loan number the user types in, as the destination.
            if (mOpenType == OPEN_TYPE_NORMAL) {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.LOAN);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_TYPE, UCLoanAccSelectorFragment.TYPE_TO);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_INPUT);
            } else if (mOpenType == OPEN_TYPE_LOAN_SELECTED) {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.LOAN);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_DISPLAY_INFO);
                args.putSerializable(UCLoanAccSelectorFragment.EXTRA_NO, loanNo);
            } else {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_DISPLAY_INFO);
                args.putSerializable(UCLoanAccSelectorFragment.EXTRA_NO, accountNo);
            }
            fragment.setArguments(args);
            fragment.setItemChangeListener(this);
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, fragment, TOP_SECTION_FRAGMENT_TAG).commit();
        }
        if (getChildFragmentManager().findFragmentByTag(BOTTOM_SECTION_FRAGMENT_TAG) == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle args = new Bundle();
            fragment.setInfoLoadListener(this);
            // The bottom child is an account picker when the top holds a loan, and a typed loan
            // input when the top holds the fixed account.
            if ((mOpenType == OPEN_TYPE_NORMAL) || (mOpenType == OPEN_TYPE_LOAN_SELECTED)) {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_SELECT);
            } else {
                args.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.LOAN);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_TYPE, UCLoanAccSelectorFragment.TYPE_TO);
                args.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_INPUT);
            }
            fragment.setArguments(args);
            fragment.setItemChangeListener(this);
            getChildFragmentManager().beginTransaction().add(R.id.bottom_section_layout, fragment, BOTTOM_SECTION_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMore:
                onClick_btnMore();
                // Delays the scroll by 150 ms after the toggle; see scrollDown.
                new Handler().postDelayed(scrollDown, 150);
                break;
            case R.id.btnNext:
                onClick_btnNext();
                break;
        }
    }

    @Override
    public void onSelectedItemChanged(String tag, int position, Account account) {
        this.account = account;
        this.accountNo = account.getAccNo();
        this.accountDebit = account.getDebit();
    }

    @Override
    public void onInfoLoaded(String tag, Object entry) {
        if (entry instanceof Account) {
            accountNo = ((Account) entry).getAccNo();
            accountDebit = ((Account) entry).getDebit();
        } else if (entry instanceof Loan) {
            loan = (Loan) entry;
            loanNo = loan.getLoanNo();
            loanInsAmount = loan.getInsAmount();
            loanOwner = loan.getOwner();
            txtTransferAmount.setText(String.valueOf(loan.getInsAmount()));
            // A loan returned without a number also leaves loanNo null, which validateInfo reports
            // when the loan was not passed in.
            if (loan.getLoanNo() == null)
                Toast.makeText(getContext(), "\u0634\u0645\u0627\u0631\u0647 \u0648\u0627\u0645 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Owner lists from the children are not used here.
     */
    @Override
    public void onAccountOwnersLoaded(String tag, List owners) {

    }
}
