/*
 * Shows one loan that arrives in the launching intent. The screen has a toolbar with the formatted
 * loan number, an info pager with a page indicator, and two service cards. Both cards open
 * LoanServiceDialogFragment with the loan number and instalment amount, and the card position
 * selects the service code. Instalment payment also sets the loan-selected open type. A tag check
 * keeps a second copy of the dialog from opening while one is already shown. The share button is
 * hidden, and the toolbar back button simply finishes.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.LoanInfoPagerAdapter;
import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Loan;
import com.valdelix.models.Services;
import com.valdelix.utilities.Utility;
import com.rd.PageIndicatorView;

public class LoanActivity extends AppCompatActivity implements ServiceCardAdapter.AdapterListener, View.OnClickListener {

    /**
     * Intent extra key. The caller must put a Serializable Loan under it, because
     * initializeComponents dereferences it immediately.
     */
    public static final String EXTRA_LOAN = "loan";
    /**
     * These serve both as card positions in loanServices and as service codes passed to
     * LoanServiceDialogFragment; AccountActivity also passes LOAN_SERVICE_INS_PAYMENT.
     */
    public static final int LOAN_SERVICE_INS_PAYMENT = 0;
    public static final int LOAN_SERVICE_TRANSACTIONS = 1;

    private ViewPager loanInfoPager;
    private PageIndicatorView indicatorView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton actionBack;
    private ImageButton actionShare;
    private Loan loan;
    private LoanInfoPagerAdapter infoPagerAdapter;
    private RecyclerView recyclerView;

    public static final String TAG = LoanActivity.class.getSimpleName();

    private void initialize() {
        loan = (Loan) getIntent().getSerializableExtra(EXTRA_LOAN);
    }

    private void initializeComponents() {
        actionBack = findViewById(R.id.action_back);
        actionShare = findViewById(R.id.action_share);
        loanInfoPager = findViewById(R.id.pagerLoanInfo);
        indicatorView = findViewById(R.id.pager_indicator);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerView = findViewById(R.id.recyclerLoanService);

        Utility.forceRTLIfSupported(this);
        toolbarTitle.setText(loan.getFormattedLoanNo());
        actionBack.setImageResource(R.drawable.ic_back);
        actionBack.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the toolbar layout, unlike GONE, and no click
        // listener is attached to it.
        actionShare.setVisibility(View.INVISIBLE);
        infoPagerAdapter = new LoanInfoPagerAdapter(getSupportFragmentManager(), loan);
        loanInfoPager.setAdapter(infoPagerAdapter);
        indicatorView.setViewPager(loanInfoPager);

        // Array order must match LOAN_SERVICE_INS_PAYMENT (0) and LOAN_SERVICE_TRANSACTIONS (1).
        Services[] loanServices = new Services[] {
                new Services(getString(R.string.loan_service_ins_payment), getString(R.string.loan_service_ins_payment_desc), true),
                new Services(getString(R.string.loan_service_transactions), getString(R.string.loan_service_transactions_desc), true)
        };
        ServiceCardAdapter cardAdapter = new ServiceCardAdapter(this, loanServices);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        initialize();
        initializeComponents();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Navigation keys are hidden only when the window gains focus.
        if (hasFocus)
            Utility.hideNavigationKeys(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Finishes with the default transition; no custom animation is set on this screen.
                finish();
                break;
        }
    }

    @Override
    public void onClick(int position) {
        // Skips the tap while a fragment tagged LoanServiceDialogFragment.TAG is attached, so
        // double taps open only one dialog.
        if (getSupportFragmentManager().findFragmentByTag(LoanServiceDialogFragment.TAG) == null) {
            Bundle args;
            DialogFragment frag;

            args = new Bundle();
            frag = new LoanServiceDialogFragment();
            // The loan number and instalment amount are added for every position before the
            // switch.
            args.putString(LoanServiceDialogFragment.EXTRA_LOAN_No, loan.getLoanNo());
            args.putLong(LoanServiceDialogFragment.EXTRA_LOAN_INS_AMOUNT, loan.getInsAmount());
            switch (position) {
                case LOAN_SERVICE_INS_PAYMENT:
                    args.putInt(LoanServiceDialogFragment.EXTRA_LOAN_SERVICE, LoanActivity.LOAN_SERVICE_INS_PAYMENT);
                    args.putInt(LoanServiceDialogFragment.EXTRA_OPEN_TYPE, LoanServiceDialogFragment.OPEN_TYPE_LOAN_SELECTED);
                    break;
                case LOAN_SERVICE_TRANSACTIONS:
                    // The transactions service sets no open type, unlike instalment payment.
                    args.putInt(LoanServiceDialogFragment.EXTRA_LOAN_SERVICE, LoanActivity.LOAN_SERVICE_TRANSACTIONS);
                    break;
            }
            // For an unknown position the dialog is still shown, with only the loan number and
            // amount in its arguments.
            frag.setArguments(args);
            frag.show(getSupportFragmentManager(), LoanServiceDialogFragment.TAG);
        }
    }
}
