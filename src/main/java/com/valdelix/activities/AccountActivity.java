/*
 * Shows one bank account that arrives in the launching intent. The screen has a toolbar with the
 * formatted account number, a swipeable pager of account info pages with a page indicator, and a
 * list of service cards. Tapping a card opens a dialog fragment chosen by the card's position and
 * fed account data through its arguments. Every dialog shares the tag TAG, so only one can be open
 * at a time. Swiping between the first two info pages hides or shows the share button, which
 * shares the account number and payment id. initialize must run before initializeComponents
 * because the views read the account it loads.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.AccountInfoPagerAdapter;
import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.fragment.AccountDetailsDialogFragment;
import com.valdelix.fragment.AccountRecentStatementDialogFragment;
import com.valdelix.fragment.AccountStatementDialogFragment;
import com.valdelix.fragment.AccountTransferDialogFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.helpers.AnimationHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Features;
import com.valdelix.models.Services;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends AppCompatActivity implements ServiceCardAdapter.AdapterListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra key. The caller must put a Serializable Account under it, because
     * initializeComponents dereferences the account at once and would throw NullPointerException
     * on null.
     */
    public static final String EXTRA_ACCOUNT = "account";
    /**
     * These five values equal the positions of the cards in the accountServices array built in
     * initializeComponents, and onClick(int) switches on them. Reordering that array means
     * renumbering these constants too.
     */
    public static final int ACCOUNT_SERVICE_DETAILS = 0;
    private static final int ACCOUNT_SERVICE_TRANSFER = 1;
    private static final int ACCOUNT_SERVICE_RECENT_STATEMENT = 2;
    private static final int ACCOUNT_SERVICE_BILL = 3;
    private static final int ACCOUNT_SERVICE_INS_PAYMENT = 4;

    public static final String TAG = AccountActivity.class.getSimpleName();

    /**
     * Kept as a field so onPageSelected can move the indicator along with the pager set up in
     * initializeComponents.
     */
    private PageIndicatorView indicatorView;
    /**
     * A field rather than a local because onPageSelected animates it and onClick(View) checks its
     * visibility.
     */
    private ImageButton actionShare;
    private Account account;
    private AccountInfoPagerAdapter infoPagerAdapter;
    private AnimationHelper animationHelper;

    private void initialize() {
        account = (Account) getIntent().getSerializableExtra(EXTRA_ACCOUNT);
        animationHelper = new AnimationHelper(this);
    }

    private void initializeComponents() {
        TextView toolbarTitle;
        ViewPager accountInfoPager;
        RecyclerView recyclerView;
        ImageButton actionBack;

        toolbarTitle = findViewById(R.id.toolbarTitle);
        actionShare = findViewById(R.id.action_share);
        actionBack = findViewById(R.id.action_back);
        accountInfoPager = findViewById(R.id.pagerAccountInfo);
        indicatorView = findViewById(R.id.pager_indicator);
        recyclerView = findViewById(R.id.RecyclerViewAccountService);

        Utility.forceRTLIfSupported(this);
        toolbarTitle.setText(account.getFormattedAccNo());
        actionBack.setImageResource(R.drawable.ic_back);
        actionBack.setOnClickListener(this);
        actionShare.setOnClickListener(this);
        // The info pager adapter receives the same Account object the activity read from the
        // intent.
        infoPagerAdapter = new AccountInfoPagerAdapter(getSupportFragmentManager(), account);
        accountInfoPager.setAdapter(infoPagerAdapter);
        // Registers this activity so onPageSelected receives page changes and can toggle the share
        // button.
        accountInfoPager.setOnPageChangeListener(this);
        // Bound after setAdapter so the indicator can read the page count from the pager's
        // adapter.
        indicatorView.setViewPager(accountInfoPager);

        // Array order defines card positions 0 to 4. The third argument is the literal true for
        // the first four cards, while the instalment card takes the result of the quick loan
        // instalment feature check.
        Services[] accountServices = new Services[] {
                new Services(getString(R.string.acc_service_details), getString(R.string.acc_service_details_desc), true),
                new Services(getString(R.string.acc_service_transfer), getString(R.string.acc_service_transfer_desc), true),
                new Services(getString(R.string.acc_service_30), getString(R.string.acc_service_30_desc), true),
                new Services(getString(R.string.acc_service_bill), getString(R.string.acc_service_bill_desc), true),
                new Services(getString(R.string.acc_service_ins_payment), getString(R.string.acc_service_ins_payment_desc),
                        Features.getInstance().isFeatureActive(Features.FEATURE_QUICK_LOAN_INS_PAYMENT))};
        ServiceCardAdapter cardAdapter = new ServiceCardAdapter(this, accountServices);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the entering slide animation; exit() sets the opposite pair when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_account);
        initialize();
        initializeComponents();
    }

    @Override
    public void onBackPressed() {
        // Routes system back through exit() so it plays the same closing animation as the toolbar
        // back button.
        exit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation keys again on every focus change, whether focus is gained or lost.
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onClick(int position) {
        // If any fragment with tag TAG is already attached, the tap is ignored. Every dialog below
        // is shown with TAG, so rapid repeated taps cannot stack dialogs.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle args;
            // A new Bundle per tap, so no arguments carry over from an earlier dialog.
            args = new Bundle();
            switch (position) {
                case ACCOUNT_SERVICE_DETAILS:
                    DialogFragment dialogDetail = new AccountDetailsDialogFragment();
                    args.putSerializable(AccountDetailsDialogFragment.EXTRA_ACCOUNT, account);
                    dialogDetail.setArguments(args);
                    dialogDetail.show(getSupportFragmentManager(), TAG);
                    break;
                case ACCOUNT_SERVICE_TRANSFER:
                    DialogFragment dialogTransfer = new AccountTransferDialogFragment();
                    // The transfer dialog gets only the account number and the debit as a long,
                    // not the whole Account.
                    args.putString(AccountTransferDialogFragment.EXTRA_ACCOUNT_No, account.getAccNo());
                    args.putLong(AccountTransferDialogFragment.EXTRA_ACCOUNT_DEBIT, account.getDebit());
                    dialogTransfer.setArguments(args);
                    dialogTransfer.show(getSupportFragmentManager(), TAG);
                    break;
                case ACCOUNT_SERVICE_RECENT_STATEMENT:
                    DialogFragment dialogRecentStatement = new AccountRecentStatementDialogFragment();
                    args.putString(AccountRecentStatementDialogFragment.EXTRA_ACCOUNT_NO, account.getAccNo());
                    dialogRecentStatement.setArguments(args);
                    dialogRecentStatement.show(getSupportFragmentManager(), TAG);
                    break;
                case ACCOUNT_SERVICE_BILL:
                    // The bill card opens the statement dialog, passing only the account number.
                    DialogFragment dialogStatements = new AccountStatementDialogFragment();
                    args.putString(AccountStatementDialogFragment.EXTRA_ACCOUNT_No, account.getAccNo());
                    dialogStatements.setArguments(args);
                    dialogStatements.show(getSupportFragmentManager(), TAG);
                    break;
                case ACCOUNT_SERVICE_INS_PAYMENT:
                    DialogFragment dialogInsPayment = new LoanServiceDialogFragment();
                    // The loan service dialog is reused for paying instalments from an account.
                    // Here it gets an account number and OPEN_TYPE_ACCOUNT_SELECTED, while
                    // LoanActivity passes a loan number and OPEN_TYPE_LOAN_SELECTED.
                    args.putInt(LoanServiceDialogFragment.EXTRA_LOAN_SERVICE, LoanActivity.LOAN_SERVICE_INS_PAYMENT);
                    args.putString(LoanServiceDialogFragment.EXTRA_ACCOUNT_NO, account.getAccNo());
                    args.putInt(LoanServiceDialogFragment.EXTRA_OPEN_TYPE, LoanServiceDialogFragment.OPEN_TYPE_ACCOUNT_SELECTED);
                    dialogInsPayment.setArguments(args);
                    dialogInsPayment.show(getSupportFragmentManager(), TAG);
                    break;
                // Positions outside 0 to 4 open nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 are handled. Any other page leaves the share button in its current
        // state.
        switch (position) {
            case 0:
                // Page 0 plays the rotate-out animation and then removes the button from the
                // layout with GONE.
                actionShare.startAnimation(animationHelper.getRotateOut());
                actionShare.setVisibility(View.GONE);
                break;
            case 1:
                actionShare.startAnimation(animationHelper.getRotateIn());
                actionShare.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                exit();
                break;
            case R.id.action_share:
                // Shares only while the button is visible, so a tap that arrives after page 0 has
                // hidden it does nothing.
                if (actionShare.getVisibility() == View.VISIBLE) {
                    List<Pair<String, String>> info = new ArrayList<>();

                    // Each Pair holds the value first and its label string second, in the order
                    // they are added.
                    info.add(new Pair<>(account.getAccNo(), getString(R.string.account_no)));
                    info.add(new Pair<>(account.getPaymentId(), getString(R.string.account_payment_id)));
                    Utility.ShareInfo(this, info);
                }
                break;
        }
    }

    private void exit() {
        finish();
        // Called right after finish() so the closing slide-left animation replaces the default
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
