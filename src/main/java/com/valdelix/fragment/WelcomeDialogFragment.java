/*
 * Fetches the client's last login and last transaction in two background requests and shows one
 * card per result in a blurred, pageable dialog. Each callback appends a LastOperationFragment to
 * the shared fragments list. ready() builds the pager once both cards exist, or once one exists
 * and the other side has given up. The two attempt counters also hold that state: -1 means that
 * side will add no card. When both sides give up, the dialog closes itself.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valdelix.adapters.GeneralFragmentPagerAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccountBill;
import com.valdelix.models.Log;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;
import com.rd.PageIndicatorView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WelcomeDialogFragment extends MyBaseSupportBlurDialogFragment implements ViewPager.OnPageChangeListener, ServiceHelper.GetUserLastLoginListener, ServiceHelper.GetLastTransactionDateListener {

    public static final String TAG = WelcomeDialogFragment.class.getSimpleName();

    private ViewPager viewPager;
    private PageIndicatorView indicatorView;
    private Button btnDismiss;

    private ServiceHelper.GetUserLastLogin getUserLastLoginTask;
    private ServiceHelper.GetLastTransactionDate getLastTransactionTask;
    private GeneralFragmentPagerAdapter adapter;

    /**
     * Retries left for the login request. A failed reply retries while this is above zero, so
     * three retries follow the first call. The fourth failure leaves it at -1, which ready() and
     * iAmOut() read as given up.
     */
    private int lastLoginAttempts = 3;
    /**
     * Same scheme for the transaction request. Here -1 is reached only by running out of retries.
     */
    private int lastTransactionAttempts = 3;

    private BlurDialogEngine mBlurEngine;
    /**
     * Cards for the pager, filled by the two callbacks in arrival order. Page 0 is whichever
     * request answered first, and onPageSelected indexes this list by page position.
     */
    List<Fragment> fragments;

    /**
     * Runs on each onCreateView, so it resets the card list and starts both requests, registering
     * each with addAsyncTask. Any exception while starting is only printed, and a task started
     * before it keeps running.
     */
    private void initialize() {
        fragments = new ArrayList<>();

        try {
            getUserLastLoginTask = new ServiceHelper.GetUserLastLogin(this, GlobalVar.getClient().getClientID());
            addAsyncTask(getUserLastLoginTask);
            getUserLastLoginTask.execute();

            getLastTransactionTask = new ServiceHelper.GetLastTransactionDate(this, GlobalVar.getClient().getClientID());
            addAsyncTask(getLastTransactionTask);
            getLastTransactionTask.execute();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        mBlurEngine = new BlurDialogEngine(getActivity());
    }

    private void initializeComponents(View view) {

        viewPager = view.findViewById(R.id.viewPager);
        indicatorView = view.findViewById(R.id.pager_indicator);
        btnDismiss = view.findViewById(R.id.btnDismiss);

        // Page changes reach onPageSelected, which notifies the newly shown card.
        viewPager.setOnPageChangeListener(this);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        initialize();
        view = inflater.inflate(R.layout.fragment_welcome_dialog, container, false);
        initializeComponents(view);

        return view;
    }

    /**
     * The date line joins a fixed word, the time from Utility.toTimeFormat, the weekday and the
     * Persian date, separated by single spaces.
     */
    private Fragment getLastOperationFragment(String title, String value, Date date, int gifId) {
        Fragment fragment = new LastOperationFragment();
        Bundle arguments = new Bundle();

        arguments.putString(LastOperationFragment.EXTRA_TITLE, title);
        arguments.putString(LastOperationFragment.EXTRA_FIELD_VALUE, value);
        arguments.putString(LastOperationFragment.EXTRA_DATE, String.format(new Locale("fa-IR"), "%s %s %s %s",
                "ساعت", Utility.toTimeFormat(date, true),
                Utility.getDayOfWeek(date),
                Utility.toPersianDate(date)));
        arguments.putInt(LastOperationFragment.EXTRA_GIF, gifId);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds the pager in only two cases: both cards are present, or one card is present and one
     * side is at -1. A login reply with no create date sets -1 without adding a card, so an
     * existing transaction card is then shown alone. With zero cards nothing happens; iAmOut
     * covers that case.
     */
    private void ready() {
        if (fragments.size() == 2 ||
                fragments.size() == 1 && (lastLoginAttempts == -1 || lastTransactionAttempts == -1)) {
            WaitingDialogHelper.dismissWaitingDialog(getActivity());

            // A new adapter is made on each qualifying call, replacing any earlier one.
            adapter = new GeneralFragmentPagerAdapter(getChildFragmentManager(), fragments);

            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            indicatorView.setViewPager(viewPager);
        }
    }

    private void iAmOut() {
        // What the other request brought is shown once this one has given up.
        ready();
        // Only when both sides have given up is there nothing to show. Dismissing the waiting
        // dialog here covers the case where ready() never reached its own dismiss.
        if (lastTransactionAttempts == -1 && lastLoginAttempts == -1) {
            WaitingDialogHelper.dismissWaitingDialog(getActivity());
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The cast holds because every card is built by getLastOperationFragment.
        LastOperationFragment fragment = (LastOperationFragment) fragments.get(position);

        fragment.onPageChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGetUserLastLoginStart() {
        // Only the login request shows the waiting dialog; ready() or iAmOut() hides it.
        WaitingDialogHelper.showWaitingDialog(getActivity(),
                getString(R.string.waiting_last_operations), WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_OPAQUE);
    }

    @Override
    public void onGetUserLastLoginFinished(Log log) {
        if (log != null) {
            Date now = new Date();
            long duration;

            // With no create date, the counter is set to -1, so the transaction card alone can
            // satisfy ready().
            if (log.getCreateDate() != null) {
                // Milliseconds from the login record to now. For example, 90000 is passed to
                // Utility.getTimeString, and a fixed suffix is added.
                duration = now.getTime() - log.getCreateDate().getTime();

                fragments.add(getLastOperationFragment(getString(R.string.last_login),
                        Utility.getTimeString(duration) + " پیش",
                        log.getCreateDate(),
                        R.raw.last_login));
            }
            else {
                lastLoginAttempts = -1;
            }

            ready();
        }
        else {
            // Post-decrement compares the old value, so values 3, 2 and 1 retry, and 0 drops to -1
            // and gives up.
            if (lastLoginAttempts-- > 0) {
                Toast.makeText(getActivity(),
                        "خطا در دریافت اطلاعات آخرین ورود. سعی مجدد برای دریافت اطلاعات",
                        Toast.LENGTH_SHORT).show();

                // The retry task is registered but not kept in getUserLastLoginTask.
                addAsyncTask(new ServiceHelper.GetUserLastLogin(this, GlobalVar.getClient().getClientID()).execute());
            }
            else  {
                Toast.makeText(getActivity(),
                        "خطا در دریافت اطلاعات آخرین ورود.لغو عملیات",
                        Toast.LENGTH_SHORT).show();

                iAmOut();
            }
        }
    }

    @Override
    public void onGetLastTransactionDateStart() {

    }

    @Override
    public void onGetLastTransactionDateFinished(AccountBill result) {
        if (result != null) {
            // Integer division drops the remainder: credit 0 and debit 12345 give 1234, shown with
            // the toman label.
            long amount = (result.getCredit() + result.getDebit()) / 10;

            fragments.add(getLastOperationFragment(getString(R.string.last_transaction),
                    String.format(new Locale("fa-IR"), "%s %s %s",
                            result.getActionTitle(),
                            Utility.numberToMoneyFormat(amount, false),
                            getString(R.string.toman)),
                    result.getTransDate(),
                    R.raw.last_transaction));

            ready();
        }
        else {
            // Same counting as the login side: 3, 2 and 1 retry, and 0 gives up at -1.
            if (lastTransactionAttempts-- > 0) {
                Toast.makeText(getActivity(),
                        "خطا در دریافت اطلاعات آخرین تراکنش. سعی مجدد برای دریافت اطلاعات",
                        Toast.LENGTH_SHORT).show();

                addAsyncTask(new ServiceHelper.GetLastTransactionDate(this, GlobalVar.getClient().getClientID()).execute());
            }
            else  {
                Toast.makeText(getActivity(),
                        "خطا در دریافت اطلاعات آخرین تراکنش.لغو عملیات",
                        Toast.LENGTH_SHORT).show();

                iAmOut();
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged();
    }
}
