/*
 * Lets a screen pick, type in or just display one account or loan, set up by its arguments bundle.
 * Select mode fills a spinner with the current client's accounts, input mode looks up a typed
 * number when the field loses focus, and display mode shows an account or loan that was passed in
 * or fetched by number. onCreateView reads the arguments and starts the needed ServiceHelper tasks
 * before it inflates the layout for the mode. Each task calls back into one of the listener
 * methods here; that method stores the result, refreshes the labels and forwards the result with
 * the fragment's tag to the registered listeners. onDetach cancels the pending tasks.
 */
package com.valdelix.usercontrols;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.adapters.AccountsSpinnerAdapter;
import com.valdelix.helpers.AnimationHelper;
import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccOwnerTaker;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.List;

public class UCLoanAccSelectorFragment extends Fragment implements ServiceHelper.GetUserAccountListener,
        AdapterView.OnItemSelectedListener, ServiceHelper.GetAccountInfoListener, ServiceHelper.GetLoanInfoListener, View.OnFocusChangeListener, ServiceHelper.GetAccountOwnerTakerListener {
    public static final String TAG = UCLoanAccSelectorFragment.class.getSimpleName();

    /**
     * TYPE_FROM and TYPE_TO only choose the title word and icon; ACCOUNT and LOAN choose the
     * model, service task and wording.
     */
    public static final int TYPE_FROM = 0;
    public static final int TYPE_TO = 1;

    public static final int ACCOUNT = 0;
    public static final int LOAN = 1;

    /**
     * Mode values for functionType: a spinner of own accounts, read-only info, or a typed number.
     */
    public static final int FUNCTION_TYPE_SELECT = 1;
    public static final int FUNCTION_DISPLAY_INFO = 0;
    public static final int FUNCTION_TYPE_INPUT = 2;

    /**
     * Thirteen numbered slots grouped 1, 2, 9 and 1 with dashes between them, handed to
     * Utility.setPattern along with the dash-free text.
     */
    public static final String ACC_NO_FORMAT = "{0}-{1}{2}-{3}{4}{5}{6}{7}{8}{9}{10}{11}-{12}";

    /**
     * Argument keys read in initialize.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NO = "no";
    public static final String EXTRA_OBJECT = "object";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_FUNCTION_TYPE = "function_type";
    public static final String EXTRA_ACCOUNT_OR_LOAN = "account_or_loan";

    private AnimationHelper animationHelper;

    /**
     * Without an arguments bundle these stay 0, which means display mode, ACCOUNT and TYPE_FROM.
     */
    private int functionType;
    private int accountOrLoan;
    private int type;
    private String tag;
    private String typeStr;
    /**
     * Number from the arguments: it preselects the spinner entry in select mode and is the number
     * fetched in display mode.
     */
    private String accountNo;

    private ServiceHelper.GetUserAccounts getUserAccounts;
    private ServiceHelper.GetAccountInfo getAccountInfo;
    private ServiceHelper.GetLoanInfo getLoanInfo;
    private ServiceHelper.GetAccountOwnerTaker getAccountOwner;

    private Spinner spinner;
    private TextView lblTitle, lblAccNo, lblSubtitle, lblAccountDebit, lblSecondFieldTitle;
    private EditText txtNo;

    private SelectedItemChangeListener itemChangeListener;
    private InfoLoadListener infoLoadListener;

    /**
     * Set by onGetUserAccountsFinished; onItemSelected indexes into it by spinner position.
     */
    private List<Account> accounts;
    private Account account;
    private Loan loan;

    private void initialize() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_TYPE, TYPE_FROM);
            accountOrLoan = bundle.getInt(EXTRA_ACCOUNT_OR_LOAN, ACCOUNT);
            accountNo = bundle.getString(EXTRA_NO);
            // A bundle without this key defaults to select mode, unlike the missing-bundle case.
            functionType = bundle.getInt(EXTRA_FUNCTION_TYPE,FUNCTION_TYPE_SELECT);
            tag = bundle.getString(EXTRA_TAG);
            // The stored object is cast to Account or Loan according to accountOrLoan, so the
            // argument must match that flag.
            Serializable sAccount = bundle.getSerializable(EXTRA_OBJECT);
            if (sAccount != null) {
                if (accountOrLoan == ACCOUNT)
                    account = (Account) bundle.getSerializable(EXTRA_OBJECT);
                else {
                    loan = (Loan) bundle.getSerializable(EXTRA_OBJECT);
                }
            }
        }

        // Needs GlobalVar to hold a client, whose ID limits the account list.
        getUserAccounts = new ServiceHelper.GetUserAccounts(this, GlobalVar.getClient().getClientID());
        // Both info tasks are built from the argument number, but they run only in display mode;
        // input mode replaces them in onFocusChange.
        getAccountInfo = new ServiceHelper.GetAccountInfo(this, accountNo);
        getLoanInfo = new ServiceHelper.GetLoanInfo(this, accountNo);

        //Select mode loads the user's accounts; display mode loads missing info from the server
        if (functionType == FUNCTION_TYPE_SELECT) {
            // Select mode with LOAN starts no load here.
            if (accountOrLoan == ACCOUNT) {
                getUserAccounts.execute();
            }
        } else if (functionType == FUNCTION_DISPLAY_INFO) {
            if (account == null && accountOrLoan == ACCOUNT) {
                getAccountInfo.execute();
            } else if (loan == null && accountOrLoan == LOAN) {
                getLoanInfo.execute();
            }
        } else if (functionType == FUNCTION_TYPE_INPUT) {
            animationHelper = new AnimationHelper(getContext());
        }
        // The word for account or loan, inserted into the title and into the validation messages.
        typeStr = accountOrLoan == ACCOUNT ? "حساب" : "وام";
    }

    private void initializeComponents(View view) {
        spinner = view.findViewById(R.id.spinner);
        lblTitle = view.findViewById(R.id.lbl_title);
        lblSubtitle = view.findViewById(R.id.lbl_subtitle);
        lblAccNo = view.findViewById(R.id.lbl_account_no);
        lblAccountDebit = view.findViewById(R.id.lbl_account_debit);
        lblSecondFieldTitle = view.findViewById(R.id.lbl_second_field_title);
        txtNo = view.findViewById(R.id.txt_no);

        if (functionType == FUNCTION_DISPLAY_INFO)
            initDisplayComponents();
        else
            initSelectionComponents();
    }

    private void initSelectionComponents() {
        // Only TYPE_FROM gets the "from" wording and icon. Every other type gets "to".
        lblTitle.setText(String.format("%s %s", type == TYPE_FROM ? "از" : "به", typeStr));
        // The icon goes in the right-hand drawable slot of the title.
        lblTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(type == TYPE_FROM ? R.drawable.ic_from : R.drawable.ic_to), null);

        if (functionType == FUNCTION_TYPE_SELECT) {
            spinner.setOnItemSelectedListener(this);
            // Select mode uses only the spinner; the other selection modes hide it and use the
            // text field.
            txtNo.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);

            // A loan field gets the loan hint and icon, and the subtitle starts with the
            // instalment label until the loan loads.
            if (accountOrLoan == LOAN) {
                txtNo.setHint(R.string.enter_loan_no);
                txtNo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_loan_number_box), null);
                lblSubtitle.setText(getString(R.string.ins_amount));
            }

            // Only account input reformats the number while typing and shows owner names in the
            // subtitle.
            if(functionType == FUNCTION_TYPE_INPUT && accountOrLoan == ACCOUNT){
                lblSubtitle.setText(getString(R.string.account_owners));
                txtNo.addTextChangedListener(new AccNoTextChangeListener());
            }
            // Validation and lookup wait until the field loses focus.
            txtNo.setOnFocusChangeListener(this);
        }
    }

    private void initDisplayComponents() {
        if (accountOrLoan == ACCOUNT) {
            lblTitle.setText(String.format("%s %s", type == TYPE_FROM ? "از" : "به", "حساب"));
            lblTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(type == TYPE_FROM ? R.drawable.ic_from : R.drawable.ic_to), null);
        } else {
            lblTitle.setText(getString(R.string.loan_info));
            lblTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_info), null);
            lblSecondFieldTitle.setText(R.string.ins_amount);
        }
        // Shows whatever object came with the arguments; a later load calls showInfo again.
        showInfo();
    }

    public UCLoanAccSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflating, because functionType picks the layout and the components to
        // set up.
        initialize();
        View view;
        if (functionType == FUNCTION_DISPLAY_INFO)
            view = inflater.inflate(R.layout.uc_loan_acc_display_layout, container, false);
        else
            view = inflater.inflate(R.layout.uc_loan_acc_selector, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the tasks the four fields reference at this moment; tasks that were replaced
        // earlier are no longer referenced here.
        ServiceHelper.cancelService(getAccountInfo);
        ServiceHelper.cancelService(getLoanInfo);
        ServiceHelper.cancelService(getUserAccounts);
        ServiceHelper.cancelService(getAccountOwner);
    }

    public void setItemChangeListener(SelectedItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    /**
     * Stores the account without refreshing any view; it appears at the next showInfo call.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Display mode fills the number and the amount; the loan branch runs whenever a loan is
     * present and the account branch did not match. Select mode shows the debit or instalment
     * amount in the subtitle. Account input leaves the subtitle for owner names.
     */
    private void showInfo() {
        if (functionType == FUNCTION_DISPLAY_INFO) {
            if (accountOrLoan == ACCOUNT && account != null) {
                lblAccNo.setText(account.getFormattedAccNo());
                lblAccountDebit.setText(Utility.numberToMoneyFormat(account.getDebit(), true));
            } else if (loan != null) {
                lblAccNo.setText(loan.getFormattedLoanNo());
                lblAccountDebit.setText(Utility.numberToMoneyFormat(loan.getInsAmount(), true));
                lblSecondFieldTitle.setText(getString(R.string.ins_amount));
            }
        } else if(functionType == FUNCTION_TYPE_SELECT){
            lblSubtitle.setText(Utility.numberToMoneyFormat(accountOrLoan == ACCOUNT ? account.getDebit() : loan.getInsAmount(), true));
        } else if(functionType == FUNCTION_TYPE_INPUT){
            if(accountOrLoan == LOAN)
                lblSubtitle.setText(Utility.numberToMoneyFormat(loan.getInsAmount(), true));
        }
    }

    /**
     * Rejects an empty number or one shorter than 12 digits. animationHelper is created only in
     * input mode.
     */
    private boolean validateInfo() {
        String message = null;
        // Dashes are removed before counting, so "1-23-456789012-3" has 13 digits and passes,
        // while "1-23-4567" has 7 and is rejected.
        String no = txtNo.getText().toString().replace("-", "").trim();
        if (no == null || no.trim().length() == 0)
            message = "شماره %s نمی تواند خالی باشد";
        else if (no.length() < 12)
            message = "شماره %s اشتباه است";

        if (message != null) {
            animationHelper.wrongInput(txtNo);
            Toast.makeText(getContext(), String.format(message, typeStr), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Restores the normal background after an earlier wrong-input mark.
        txtNo.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_states));
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs only when the field loses focus and validateInfo accepts the number.
        if (!hasFocus && validateInfo()) {
            if (accountOrLoan == ACCOUNT) {
                String accNo = txtNo.getText().toString().replace("-", "").trim();
                // An account number starts two new tasks, one for the account info and one for its
                // owners, both with the dash-free number.
                getAccountInfo = new ServiceHelper.GetAccountInfo(this, accNo);
                getAccountInfo.execute();

                getAccountOwner = new ServiceHelper.GetAccountOwnerTaker(this, accNo, true);
                getAccountOwner.execute();
            } else {
                // The loan number is passed as typed, without removing dashes.
                getLoanInfo = new ServiceHelper.GetLoanInfo(this, txtNo.getText().toString());
                getLoanInfo.execute();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Clears every tag first, so only the chosen account carries "selected".
        Utility.forEach(accounts, account -> account.setTag(null));
        accounts.get(position).setTag("selected");
        lblSubtitle.setText(Utility.numberToMoneyFormat(accounts.get(position).getDebit(), true));
        if (itemChangeListener != null)
            itemChangeListener.onSelectedItemChanged(tag, position, accounts.get(position));

        // Owners are fetched for each new selection and reach infoLoadListener through
        // onGetAccountOwnersFinished.
        getAccountOwner = new ServiceHelper.GetAccountOwnerTaker(this, accounts.get(position).getAccNo(), true);
        getAccountOwner.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onGetLoanInfoFinished(Loan loan) {
        // Stored even when null, so a failed load clears an earlier loan; the views and listener
        // are updated only on success.
        this.loan = loan;
        if (loan != null) {
            showInfo();
            if (infoLoadListener != null)
                infoLoadListener.onInfoLoaded(tag, loan);
        }
    }

    @Override
    public void onGetAccountInfoFinished(Account account) {
        this.account = account;
        if (account != null) {
            showInfo();
            if (infoLoadListener != null)
                infoLoadListener.onInfoLoaded(tag, account);
        }
    }

    public void setInfoLoadListener(InfoLoadListener infoLoadListener) {
        this.infoLoadListener = infoLoadListener;
    }

    @Override
    public void onGetUserAccountsFinished(List<Account> accounts) {
        this.accounts = accounts;
        // A failed answer leaves the spinner empty and says so.
        if (accounts == null) {
            Toast.makeText(getContext(), getString(R.string.error_update_accounts_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (accountNo != null) {
            // Tags the account whose number matches the argument before the adapter is built.
            Utility.forEach(this.accounts, account -> account.setTag(account.getAccNo().equals(accountNo) ? "selected" : null));
        }
        // If several accounts match, the loop below selects the last of them.
        spinner.setAdapter(new AccountsSpinnerAdapter(getContext(), this.accounts));
        // The spinner opens on the account from the arguments, so the first selection reports it.
        if (accountNo != null)
            for (int i = 0; i < this.accounts.size(); i++)
                if (this.accounts.get(i).getAccNo().equals(accountNo))
                    spinner.setSelection(i);
    }

    @Override
    public void onGetAccountOwnersFinished(List<AccOwnerTaker> result, boolean isOwner) {
        // A null result is ignored. An empty list leaves the subtitle unchanged but is still
        // passed to the listener.
        if(result != null){
            if(result.size() > 0){
                String strOwnerNames = "";
                // Names are joined with ", ", so A, B and C become "A, B, C".
                for (int  i = 0; i < result.size(); i++) {
                    strOwnerNames += result.get(i).getName();
                    if(i != result.size() - 1)
                        strOwnerNames+=", ";
                }
                // Only input mode puts the names in the subtitle; select mode keeps the debit
                // there.
                if(functionType == FUNCTION_TYPE_INPUT)
                    lblSubtitle.setText(strOwnerNames);
            }
            if (infoLoadListener != null)
                infoLoadListener.onAccountOwnersLoaded(tag, result);
        }
    }

    public interface SelectedItemChangeListener {
        void onSelectedItemChanged(String tag, int position, Account account);
    }

    /**
     * T is Account or Loan, matching what onInfoLoaded is called with.
     */
    public interface InfoLoadListener<T> {
        void onInfoLoaded(String tag, T info);

        void onAccountOwnersLoaded(String tag, List<AccOwnerTaker> result);
    }

    /**
     * Rewrites the typed account number into ACC_NO_FORMAT after each edit; the rewrite itself
     * fires afterTextChanged again.
     */
    private class AccNoTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogHelper.w(TAG, editable.toString());
            // The lock makes the nested call made by setText return at once, so the text is
            // formatted only once per edit.
            if (!textChangeLock) {
                textChangeLock = true;
                String str = editable.toString().replace("-", "");
                if (str.trim().length() > 0)
                    txtNo.setText(Utility.setPattern(str, ACC_NO_FORMAT));
                else
                    txtNo.setText(null);
                // The cursor goes to the first space in the formatted text, or to the end if there
                // is none.
                int position = txtNo.getText().toString().indexOf(' ');
                txtNo.setSelection(position == -1 ? txtNo.getText().length() : position);
                textChangeLock = false;
            }
        }
    }

    /**
     * False by default; true only while afterTextChanged rewrites the field.
     */
    private boolean textChangeLock;
}
