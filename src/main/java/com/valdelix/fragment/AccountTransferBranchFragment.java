/*
 * Runs the form for a transfer between accounts. Two child selector fragments, tagged top for the
 * source and bottom for the destination, report accounts back through the listener callbacks,
 * which fill accNo, accountDebit, destination and strOwnerNames. The arguments decide whether the
 * source is fixed to a passed account and whether the destination is picked from a list or typed
 * in. On Next, validateInfo checks those fields and the typed amount, then the values are bundled
 * into a summary fragment pushed onto the parent fragment's back stack. Service tasks held in
 * fields are cancelled when the fragment detaches.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccOwnerTaker;
import com.valdelix.models.Account;
import com.valdelix.usercontrols.UCLoanAccSelectorFragment;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountTransferBranchFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        ServiceHelper.GetUserAccountListener, Serializable, UCLoanAccSelectorFragment.InfoLoadListener, UCLoanAccSelectorFragment.SelectedItemChangeListener {
    public static final String TAG = AccountTransferBranchFragment.class.getSimpleName();
    /**
     * Argument keys read in initialize; AccountTransferDialogFragment fills them when it opens
     * this form.
     */
    public static final String EXTRA_ACCOUNT_No = "account_no";
    public static final String EXTRA_ACCOUNT_DEBIT = "account_debit";
    public static final String EXTRA_IS_INTER_BRANCH = "is_inter_branch";
    /**
     * Used both as child fragment manager tags and as the EXTRA_TAG handed to each selector, so
     * callbacks can tell the source selector from the destination one.
     */
    public static final String TOP_SECTION_FRAGMENT_TAG = "top_section_fragment";
    public static final String BOTTOM_SECTION_FRAGMENT_TAG = "bottom_section_fragment";
    private TextView lblAmountStr;
    private Button btnNext, btnMore;
    private EditText txtTransferAmount, txtDesComment, txtSourceComment;
    /**
     * Source account number, destination account number and joined owner names. They are set from
     * the arguments and the selector callbacks, then read by validateInfo and the summary bundle.
     */
    private String accNo, destination, strOwnerNames;
    /**
     * Amount available on the source account; validateInfo rejects any transfer above it.
     * Bundle.getLong gives 0 when the key is missing, so until a callback updates it every
     * positive amount fails.
     */
    private long accountDebit;
    /**
     * Set by validateInfo from the amount field with commas removed, and passed on only when
     * validation succeeds.
     */
    private long transferAmount;
    /**
     * isAccountSent is true when the arguments carry a source account number, which fixes the top
     * selector to that account.
     */
    private boolean isAccountSent, isInterBranch;
    private List<Account> accounts;
    private ExpandableRelativeLayout expandableLayout;
    private List<Pair<String, Long>> myAccounts, fromAccounts;
    private ScrollView scrollView;
    private Runnable scrollDown;
    /**
     * Kept so onDetach can cancel them.
     */
    private ServiceHelper.GetUserAccounts getUserAccountsTask;
    private ServiceHelper.GetAccountInfo getAccountInfoTask;
    private ServiceHelper.GetAccountOwnerTaker getAccountOwnerTask;
    private AnimationHelper animationHelper;

    /**
     * Reads the arguments before any view is built; initializeComponents depends on isInterBranch
     * and isAccountSent being set here.
     */
    private void initialize() {
        Bundle bundle = getArguments();
        isAccountSent = false;
        if (bundle != null) {
            accNo = getArguments().getString(EXTRA_ACCOUNT_No);
            // A missing key gives null, which leaves the source selectable.
            if (accNo != null)
                isAccountSent = true;
            accountDebit = getArguments().getLong(EXTRA_ACCOUNT_DEBIT);
            isInterBranch = getArguments().getBoolean(EXTRA_IS_INTER_BRANCH);

            animationHelper = new AnimationHelper(getContext());
            // User accounts are fetched for self-account transfers and whenever no source account
            // was passed. An inter-branch transfer with a fixed source skips the request. Results
            // arrive in onGetUserAccountsFinished.
            if (!isInterBranch || !isAccountSent) {
                // get user accounts
                getUserAccountsTask = new ServiceHelper.GetUserAccounts(this, GlobalVar.getClient().getClientID());
                getUserAccountsTask.execute();
            }
        }
        // Scrolls the form to its end. It is posted after the More button toggles the extra
        // section so the newly shown fields come into view.
        scrollDown = new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };
    }

    private void initializeComponents(View v) {
        lblAmountStr = (TextView) v.findViewById(R.id.lblAmountStr);
        btnMore = (Button) v.findViewById(R.id.btnMore);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        txtTransferAmount = (EditText) v.findViewById(R.id.txtTransferAmount);
        txtDesComment = (EditText) v.findViewById(R.id.txtDesComment);
        txtSourceComment = (EditText) v.findViewById(R.id.txtSourceComment);
        expandableLayout = (ExpandableRelativeLayout) v.findViewById(R.id.expandableLayout);
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

        // The extra comment section starts hidden until More is tapped.
        expandableLayout.collapse();

        btnMore.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Lets onFocusChange prefill the destination comment from the source comment.
        txtDesComment.setOnFocusChangeListener(this);
        // Listener built by Utility from the amount field and its label, so the label follows what
        // is typed.
        txtTransferAmount.addTextChangedListener(Utility.onTextChangedListener(txtTransferAmount, lblAmountStr));
        txtTransferAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Hides the keyboard on any editor action from the amount field. Returning false
                // leaves the action unconsumed, so the default handling still runs.
                InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // The flag read in initialize picks which pair of selector fragments to attach.
        if (!isInterBranch)
            loadSelfAccountFragments();
        else
            loadInterBranchFragments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initialize must run before initializeComponents, which reads the flags it sets.
        initialize();
        View v = inflater.inflate(R.layout.fragment_account_transfer_branch, container, false);
        initializeComponents(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the service tasks so their results are not handled after the fragment leaves its
        // host.
        ServiceHelper.cancelService(getUserAccountsTask);
        ServiceHelper.cancelService(getAccountInfoTask);
        ServiceHelper.cancelService(getAccountOwnerTask);
    }

    /**
     * Proceeds only when validateInfo passes. That call also sets transferAmount, which goes into
     * the bundle with the source, balance, destination, owner names and both comments.
     */
    private void onClick_btnNext() {
        if (validateInfo()) {
            AccountTransferSummaryFragment fragment = new AccountTransferSummaryFragment();
            Bundle bundle = new Bundle();
            bundle.putString(AccountTransferSummaryFragment.EXTRA_SOURCE_ACCOUNT_No, accNo);
            bundle.putLong(AccountTransferSummaryFragment.EXTRA_DEBIT, accountDebit);
            bundle.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_ACCOUNT_No, destination);
            bundle.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_ACCOUNT_OWNER, strOwnerNames);
            bundle.putString(AccountTransferSummaryFragment.EXTRA_SOURCE_COMMENT, txtSourceComment.getText().toString());
            bundle.putString(AccountTransferSummaryFragment.EXTRA_DESTINATION_COMMENT, txtDesComment.getText().toString());
            bundle.putLong(AccountTransferSummaryFragment.EXTRA_TRANSFER_AMOUNT, transferAmount);
            fragment.setArguments(bundle);
            // The summary replaces the content of the parent fragment's own child container, the
            // one holding this form. It is added to the back stack so Back returns here.
            getParentFragment().getChildFragmentManager().beginTransaction().replace(
                    R.id.fragment_container, fragment).addToBackStack(AccountTransferSummaryFragment.TAG).commit();
        }
    }

    private void onClick_btnMore() {
        if (expandableLayout.isExpanded()) {
            expandableLayout.collapse();
        } else {
            expandableLayout.expand();
        }
    }

    /**
     * Checks run in order: destination present, destination different from source, then amount.
     * When a destination check fails, only that message is shown and the amount is not parsed.
     * Amount errors also play the wrongInput animation on the amount field. Example: with
     * accountDebit 1000000, typing 1,250,000 parses to 1250000 and fails with the not-enough-money
     * message. An entry of 0, text or an empty field gives the invalid-amount message.
     */
    private boolean validateInfo() {
        String errorMsg = null;
        boolean valid = false;
        // destination stays null until the bottom selector reports an account.
        if (destination == null) {
            errorMsg = "شماره حساب مقصد در صندوق یافت نشد.";
        } else if (destination.equals(accNo))
            errorMsg = getString(R.string.error_source_des_equal);

        if (errorMsg != null)
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        else {
            try {
                // Removes thousands separators before parsing, so 1,250,000 becomes 1250000. A
                // value beyond the long range also throws NumberFormatException and is caught
                // below.
                transferAmount = Long.parseLong(txtTransferAmount.getText().toString().replace(",", ""));
                if (transferAmount <= 0)
                    errorMsg = getString(R.string.error_transfer_amount);
                else if (transferAmount > accountDebit)
                    errorMsg = getString(R.string.error_not_enough_money);
            } catch (NumberFormatException e) {
                errorMsg = getString(R.string.error_transfer_amount);

            }
            if (errorMsg != null) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                animationHelper.wrongInput(txtTransferAmount);
            } else
                valid = true;
        }
        return valid;
    }

    /**
     * Each selector is added only when no fragment with its tag exists. A recreated view therefore
     * reuses the child fragments its manager restored instead of stacking duplicates.
     */
    private void loadSelfAccountFragments() {
        Fragment topFragment = getChildFragmentManager().findFragmentByTag(TOP_SECTION_FRAGMENT_TAG);
        if (topFragment == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle bundle = new Bundle();
            fragment.setInfoLoadListener(this);
            fragment.setItemChangeListener(this);
            // With a passed source account, FUNCTION_DISPLAY_INFO plus "no" fixes the selector to
            // that account; otherwise FUNCTION_TYPE_SELECT is used.
            if (isAccountSent) {
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_DISPLAY_INFO);
                bundle.putSerializable(UCLoanAccSelectorFragment.EXTRA_NO, accNo);
            } else {
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_SELECT);
            }
            // The selector gets its own tag so its callbacks can be routed by onInfoLoaded and
            // onSelectedItemChanged.
            bundle.putString(UCLoanAccSelectorFragment.EXTRA_TAG, TOP_SECTION_FRAGMENT_TAG);
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, fragment, TOP_SECTION_FRAGMENT_TAG).commit();
        }

        Fragment bottomFragment = getChildFragmentManager().findFragmentByTag(BOTTOM_SECTION_FRAGMENT_TAG);
        // The destination selector is TYPE_TO with list selection, and it is never given a fixed
        // account number.
        if (bottomFragment == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle bundle = new Bundle();
            fragment.setInfoLoadListener(this);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_TYPE, UCLoanAccSelectorFragment.TYPE_TO);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_SELECT);
            bundle.putString(UCLoanAccSelectorFragment.EXTRA_TAG, BOTTOM_SECTION_FRAGMENT_TAG);
            fragment.setArguments(bundle);
            fragment.setItemChangeListener(this);
            getChildFragmentManager().beginTransaction().add(R.id.bottom_section_layout, fragment, BOTTOM_SECTION_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Same as loadSelfAccountFragments, except that the bottom selector uses FUNCTION_TYPE_INPUT
     * instead of FUNCTION_TYPE_SELECT.
     */
    private void loadInterBranchFragments() {
        Fragment topFragment = getChildFragmentManager().findFragmentByTag(TOP_SECTION_FRAGMENT_TAG);
        if (topFragment == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle bundle = new Bundle();
            fragment.setInfoLoadListener(this);
            fragment.setItemChangeListener(this);
            if (isAccountSent) {
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_DISPLAY_INFO);
                bundle.putSerializable(UCLoanAccSelectorFragment.EXTRA_NO, accNo);
            } else {
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
                bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_SELECT);
            }
            bundle.putString(UCLoanAccSelectorFragment.EXTRA_TAG, TOP_SECTION_FRAGMENT_TAG);
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, fragment, TOP_SECTION_FRAGMENT_TAG).commit();
        }

        Fragment bottomFragment = getChildFragmentManager().findFragmentByTag(BOTTOM_SECTION_FRAGMENT_TAG);
        if (bottomFragment == null) {
            UCLoanAccSelectorFragment fragment = new UCLoanAccSelectorFragment();
            Bundle bundle = new Bundle();
            fragment.setInfoLoadListener(this);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_ACCOUNT_OR_LOAN, UCLoanAccSelectorFragment.ACCOUNT);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_TYPE, UCLoanAccSelectorFragment.TYPE_TO);
            bundle.putInt(UCLoanAccSelectorFragment.EXTRA_FUNCTION_TYPE, UCLoanAccSelectorFragment.FUNCTION_TYPE_INPUT);
            bundle.putString(UCLoanAccSelectorFragment.EXTRA_TAG, BOTTOM_SECTION_FRAGMENT_TAG);
            fragment.setArguments(bundle);
            fragment.setItemChangeListener(this);
            getChildFragmentManager().beginTransaction().add(R.id.bottom_section_layout, fragment, BOTTOM_SECTION_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // btnMore also posts scrollDown with a 150 ms delay, so the scroll runs after the toggle
        // rather than in the same pass.
        switch (view.getId()) {
            case R.id.btnNext:
                onClick_btnNext();
                break;
            case R.id.btnMore:
                onClick_btnMore();
                new Handler().postDelayed(scrollDown, 150);
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.txtDesComment:
                if (txtDesComment.getText().toString().trim().length() == 0) {
                    txtDesComment.setText(txtSourceComment.getText());
                    txtDesComment.selectAll();
                }
                break;
        }
    }

    /**
     * Builds two parallel lists of (account number, debit). myAccounts holds clones, so tagging an
     * entry in one list does not change the other. The first entry of each, if any, is tagged
     * "selected". A null result shows the network error.
     */
    @Override
    public void onGetUserAccountsFinished(List<Account> accounts) {
        // isAdded guards against a result that arrives after the fragment has left its host.
        if (isAdded() && accounts != null) {
            fromAccounts = new ArrayList<Pair<String, Long>>(accounts.size());
            myAccounts = new ArrayList<Pair<String, Long>>(accounts.size());
            for (Account account : accounts) {
                Pair<String, Long> newPair = new Pair<String, Long>(account.getAccNo(), account.getDebit());
                fromAccounts.add(newPair);
                myAccounts.add(newPair.clone());
            }
            if (accounts.size() > 0) {
                myAccounts.get(0).setTag("selected");
                fromAccounts.get(0).setTag("selected");
            }
        } else
            Toast.makeText(getContext(), getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes a selector's loaded account by tag. The top one sets the source number and balance,
     * and the bottom one sets the destination. data is cast to Account, and other tags are
     * ignored.
     */
    @Override
    public void onInfoLoaded(String tag, Object data) {
        if (tag.equals(TOP_SECTION_FRAGMENT_TAG)) {
            accNo = ((Account) data).getAccNo();
            accountDebit = ((Account) data).getDebit();
        } else if (tag.equals(BOTTOM_SECTION_FRAGMENT_TAG)) {
            destination = ((Account) data).getAccNo();
        }
    }

    /**
     * Only the destination selector's owners are used. Names are joined with comma and space, so
     * owners A, B and C give "A, B, C" with no trailing separator. A null or empty list sets
     * strOwnerNames to null, and the summary bundle then carries that null.
     */
    @Override
    public void onAccountOwnersLoaded(String tag, List result) {
        if (tag.equals(BOTTOM_SECTION_FRAGMENT_TAG))
            if (result != null && result.size() > 0) {
                strOwnerNames = "";
                for (int i = 0; i < result.size(); i++) {
                    strOwnerNames += ((AccOwnerTaker) result.get(i)).getName();
                    if (i != result.size() - 1)
                        strOwnerNames += ", ";
                }
            } else
                strOwnerNames = null;

    }

    @Override
    public void onSelectedItemChanged(String tag, int position, Account account) {
        if (tag.equals(TOP_SECTION_FRAGMENT_TAG)) {
            accNo = account.getAccNo();
            accountDebit = account.getDebit();
        } else {
            destination = account.getAccNo();
        }
    }
}
