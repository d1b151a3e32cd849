/*
 * Lists three transfer services as cards and, beside them, shows how much of the online transfer
 * limit is used. onStart launches two background requests, one for the total already transferred
 * and one for the maximum. Each finish callback fills its label, stores its number and sets its
 * flag, and ready() draws the circle chart only once both flags are set. While the total request
 * runs, a handler-driven runnable cycles dots in the labels as a waiting sign. Tapping a card
 * opens the matching transfer form inside a BasicDialogFragment, and onStop cancels both requests
 * and the dot timer.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.components.CircleChart;
import com.valdelix.fragment.AccountTransferBranchFragment;
import com.valdelix.fragment.AccountTransferOnlineFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Features;
import com.valdelix.models.Services;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

public class TransferActivity extends AppCompatActivity implements ServiceCardAdapter.AdapterListener,
        BasicDialogFragment.DialogDismissListener, ServiceHelper.GetTotalOnlineTransferListener,
        ServiceHelper.GetOnlineTransferMaxAmountListener{
    public static final String TAG = TransferActivity.class.getSimpleName();

    /**
     * Card positions: onClick switches on these, so they must follow the order of the array built
     * in initializeComponents.
     */
    public static final int SERVICE_TRANSFER_SELFACCOUNT = 0;
    public static final int SERVICE_TRANSFER_INTERABRANCH = 1;
    public static final int SERVICE_TRANSFER_SATNAPAYA = 2;

    private NavigationMenuHelper navigationMenuHelper;

    private ServiceHelper.GetTotalOnlineTransfer getTotalOnlineTransferTask;
    private ServiceHelper.GetOnlineTransferMaxAmount getOnlineTransferMaxAmountTask;

    private DrawerLayout drawer;
    private CircleChart circleChart;
    private TextView lblOnlineTransferMaxAmount;
    private TextView lblTotalOnlineTransfer;

    /**
     * Filled by the two finish callbacks and combined in ready(); they keep the last values
     * received.
     */
    private long maxTransfer;
    private long totalTransfer;

    private Handler handler;
    /**
     * Delay in milliseconds between dot updates, as Handler.postDelayed takes it.
     */
    private static final int INTERVAL = 500;
    /**
     * Cycles through "", ".", "..", "..." and back to "" in updateLabels.
     */
    private String waitingText = "";

    /**
     * Cleared on each onStart. ready() draws only when both are true, so whichever request answers
     * second triggers the chart.
     */
    private boolean getTotalOnlineTransferFinished;
    private boolean getOnlineTransferMaxFinished;

    /**
     * Reschedules itself every INTERVAL until onGetTotalOnlineTransferFinished or onStop removes it
     * from the handler; the next onStart's total request posts it again.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            updateLabels();
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * Builds the navigation helper and the handler. Any exception is only printed, so these
     * fields can stay null.
     */
    private void initialization(){
        try{
            Utility.forceRTLIfSupported(this);
            navigationMenuHelper = new NavigationMenuHelper(this);
            NavigationMenuHelper.setCurrentPosition(R.id.btnTransfer);

            handler = new Handler();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initializeComponents(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        ImageButton actionShare = (ImageButton) findViewById(R.id.action_share);
        ImageButton actionBack = (ImageButton) findViewById(R.id.action_back);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        lblOnlineTransferMaxAmount = (TextView) findViewById(R.id.lbl_online_transfer_max_amount);
        lblTotalOnlineTransfer = (TextView) findViewById(R.id.lbl_total_online_transfer);
        circleChart = (CircleChart) findViewById(R.id.circle_chart);

        toolbarTitle.setText(getString(R.string.account_transfer));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        actionShare.setVisibility(View.INVISIBLE);
        // The toolbar's back-arrow button toggles the navigation drawer rather than leaving the
        // screen.
        actionBack.setOnClickListener(view -> {
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                drawer.openDrawer(GravityCompat.START);
        });

        // The self-account card always gets true as its third argument, while the other two cards
        // get their feature flags.
        boolean isSatnaActive = Features.getInstance().isFeatureActive(Features.FEATURE_TRANSFER_SATNA_PAYA);
        boolean isInterBranch = Features.getInstance().isFeatureActive(Features.FEATURE_INTERBRANCH_TRANSFER);
        Services[] transferServices = new Services[]{
                new Services(getString(R.string.self_account_transfer),
                        getString(R.string.self_account_desc), true),
                new Services(getString(R.string.inter_branch_transfer),
                        getString(R.string.inter_branch_desc), isInterBranch),
                new Services(getString(R.string.satna_paya_transfer),
                        getString(R.string.satna_paya_desc), isSatnaActive)
        };

        ServiceCardAdapter cardAdapter = new ServiceCardAdapter(this, transferServices);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both labels show "0" until the first dot tick or a result replaces them.
        lblOnlineTransferMaxAmount.setText("0");
        lblTotalOnlineTransfer.setText("0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        setContentView(R.layout.activity_transfer);

        initialization();
        initializeComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
        // Both requests start on every onStart, and onStop cancels them. An AsyncTask runs only
        // once, so each round builds new ones. The client id is narrowed to int.
        getTotalOnlineTransferTask = new ServiceHelper.GetTotalOnlineTransfer(
                this, (int) GlobalVar.getClientId());
        getOnlineTransferMaxAmountTask = new ServiceHelper.GetOnlineTransferMaxAmount(this,
                (int) GlobalVar.getClientId());
        getTotalOnlineTransferTask.execute();
        getOnlineTransferMaxAmountTask.execute();

        // Clearing both flags makes the chart wait for the answers of this round, not for those of
        // an earlier start.
        getOnlineTransferMaxFinished = false;
        getTotalOnlineTransferFinished = false;
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open drawer; only with the drawer closed does it return to the
        // parent activity, sliding to the left.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else {
            Utility.backToParentActivity(this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

        ServiceHelper.cancelService(getTotalOnlineTransferTask);
        ServiceHelper.cancelService(getOnlineTransferMaxAmountTask);
        // The timer reposts itself, so without this it would keep ticking after the screen stops.
        handler.removeCallbacks(updateTimerThread);
    }

    /**
     * Wraps an AccountTransferBranchFragment carrying innerArgs in a BasicDialogFragment titled
     * with title. The dismiss listener is this activity, so onBasicDialogDismiss hides the
     * navigation keys again when the dialog closes.
     */
    private void showInterBranchFragment(Bundle innerArgs, String title){
        AccountTransferBranchFragment innerFragment = new AccountTransferBranchFragment();
        BasicDialogFragment fragment = new BasicDialogFragment();
        Bundle args = new Bundle();

        args.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, title);
        innerFragment.setArguments(innerArgs);
        fragment.setFragment(innerFragment);
        fragment.setArguments(args);
        fragment.setDialogDismissListener(this);
        fragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Runs after each finish callback and draws only once both results have arrived. The first
     * slice (turquoise) is what is left, max minus total, and the second (lipstick) is what was
     * used. Example: max 5000000 and total 1200000 give the values 3800000 and 1200000.
     */
    private void ready(){
        if(getTotalOnlineTransferFinished && getOnlineTransferMaxFinished){
            circleChart.setColors(new int[]{
                    getResources().getColor(R.color.turquoise),
                    getResources().getColor(R.color.lipstick)});
            circleChart.setValues(new int[]{
                    (int) (maxTransfer - totalTransfer),
                    (int) totalTransfer});
            circleChart.startAnimatingArc(this);
        }
    }

    /**
     * Advances the dot string one step per tick and writes it to both labels: starting from "",
     * the ticks give ".", "..", "...", and then "" again.
     */
    private void updateLabels(){
        if(waitingText.equals("...")){
            waitingText = "";
        }else {
            waitingText += ".";
        }

        runOnUiThread(() -> {
            lblTotalOnlineTransfer.setText(waitingText);
            lblOnlineTransferMaxAmount.setText(waitingText);
        });
    }

    // *********** Interfaces ***********
    @Override
    public void onClick(int position) {
        Bundle innerArgs = new Bundle();

        // Self-account and inter-branch share the branch form and differ only in
        // EXTRA_IS_INTER_BRANCH. The SERVICE_TRANSFER_SATNAPAYA card opens the online transfer
        // form with an empty argument bundle.
        switch (position){
            case SERVICE_TRANSFER_SELFACCOUNT:
                innerArgs.putBoolean(AccountTransferBranchFragment.EXTRA_IS_INTER_BRANCH, false);
                showInterBranchFragment(innerArgs,
                        getString(R.string.self_account_transfer));
                break;
            case SERVICE_TRANSFER_INTERABRANCH:
                innerArgs.putBoolean(AccountTransferBranchFragment.EXTRA_IS_INTER_BRANCH, true);
                showInterBranchFragment(innerArgs,
                        getString(R.string.inter_branch_transfer));
                break;
            case SERVICE_TRANSFER_SATNAPAYA:
                AccountTransferOnlineFragment innerFragment = new AccountTransferOnlineFragment();
                BasicDialogFragment fragment = new BasicDialogFragment();
                Bundle args = new Bundle();

                args.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.satna_paya_transfer));
                innerFragment.setArguments(innerArgs);
                fragment.setFragment(innerFragment);
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), TAG);
                break;
        }
    }

    @Override
    public void onBasicDialogDismiss() {
        // Hides the navigation keys again after a dialog closes, as onStart does.
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onGetTotalOnlineTransferStart() {
        // The first dot appears one INTERVAL after the total request starts; from then on
        // updateTimerThread keeps rescheduling itself.
        handler.postDelayed(updateTimerThread, INTERVAL);
    }

    @Override
    public void onGetTotalOnlineTransferFinished(Long result) {
        // The timer is removed before the result is written, so no later tick overwrites the
        // formatted total with dots.
        handler.removeCallbacks(updateTimerThread);

        lblTotalOnlineTransfer.setText(Utility.numberToMoneyFormat(result, true));
        totalTransfer = result;
        getTotalOnlineTransferFinished = true;
        ready();
    }

    @Override
    public void onGetOnlineTransferMaxAmountStart() {

    }

    @Override
    public void onGetOnlineTransferMaxAmountFinished(Long result) {
        // The max request starts no timer of its own; its label is set here and otherwise changes
        // only through the total request's dot ticks.
        lblOnlineTransferMaxAmount.setText(Utility.numberToMoneyFormat(result, true));
        maxTransfer = result;
        getOnlineTransferMaxFinished = true;
        ready();
    }
}
