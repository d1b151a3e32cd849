/*
 * Loads an account statement from the server and shows it as a list of date headers, each followed
 * by its bills. initialize reads the fragment arguments in onCreateView and builds one
 * GetAccountBill task, either for a date range or for a transaction count. onStart runs that task
 * once, and onDetach cancels it. The task's callbacks show and dismiss a waiting dialog. On
 * success, fillItemList turns the date-keyed map into header and event items, newest date first,
 * keeping only bill kinds enabled in kinds, and the result is handed to a CardStatementAdapter.
 */
package com.valdelix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valdelix.adapters.CardStatementAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccountBill;
import com.valdelix.models.EventItem;
import com.valdelix.models.HeaderItem;
import com.valdelix.models.ListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * This class creates a list of the client's account bills.
 * <p>
 * {@link ServiceHelper.GetAccountBill} is used to retrieve data from server. The extras are read from the fragment arguments.
 */
public class AccountStatementListFragment extends Fragment implements ServiceHelper.GetAccountBillListener {
    public static final String EXTRA_ACCOUNT_NO = "account_no";
    public static final String EXTRA_IS_BY_DATE = "is_by_date";
    public static final String EXTRA_FROM_DATE = "from_date";
    public static final String EXTRA_TO_DATE = "to_date";
    public static final String EXTRA_TRANSACTION_COUNT = "transaction_count";
    public static final String TAG = AccountStatementListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<ListItem> items;
    private CardStatementAdapter adapter;
    private boolean isByDate;
    private String accNo;
    private String fromDate;
    private String toDate;
    private int transactionCount;
    /**
     * Indexed by AccountBill.getType(), so bill types are expected to be 0 to 2. All kinds are
     * shown by default. The array is replaced from the "kinds" argument only in count mode.
     */
    private boolean[] kinds = {true, true, true};
    private ServiceHelper.GetAccountBill getAccountBill;

    /**
     * Initializes fragment by passing values in arguments to class variable
     */
    private void initialize() {
        Bundle args = getArguments();
        // With no arguments, isByDate stays false, accNo stays null and transactionCount stays 0,
        // so a count-mode task is built with those values.
        if (args != null) {
            isByDate = args.getBoolean(EXTRA_IS_BY_DATE);

            accNo = args.getString(EXTRA_ACCOUNT_NO);
            if (isByDate) {
                fromDate = args.getString(EXTRA_FROM_DATE);
                toDate = args.getString(EXTRA_TO_DATE);
            } else {
                // Falls back to 30 transactions when the arguments lack the count key.
                transactionCount = args.getInt(EXTRA_TRANSACTION_COUNT, 30);
                if (args.containsKey("kinds"))
                    kinds = args.getBooleanArray("kinds");
            }
        }

        layoutManager = new LinearLayoutManager(getContext());

        // Picks the date-range or the transaction-count form of the request from the same mode
        // flag used above.
        if (isByDate) {
            getAccountBill = new ServiceHelper.GetAccountBill(this, accNo, fromDate, toDate);
        } else {
            getAccountBill = new ServiceHelper.GetAccountBill(this, accNo, transactionCount);
        }
    }

    public AccountStatementListFragment() {
        // Required empty public constructor
    }

    /**
     * @param container instance of this class view
     */
    private void initializeComponents(View container) {

        recyclerView = (RecyclerView) container.findViewById(R.id.statementlist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initialize();
        View view = inflater.inflate(R.layout.fragment_account_statement_list, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An AsyncTask can be executed only once. The PENDING check keeps a later onStart, such as
        // on returning to the fragment, from executing it again, which would throw
        // IllegalStateException.
        if (getAccountBill.getStatus() == AsyncTask.Status.PENDING) {
            getAccountBill.execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the request through ServiceHelper when the fragment leaves its activity.
        ServiceHelper.cancelService(getAccountBill);
    }

    /**
     * Fills statement list with data returned from services. called by {@code onGetAccountBillFinished}.
     *
     * @param accBills bills grouped by date; the newest date is added first
     */
    private void fillItemList(TreeMap<Date, List<AccountBill>> accBills) {
        // TreeMap keys come out in ascending date order, so the loop below walks them from the end
        // to list the newest date first.
        Object[] keys = accBills.keySet().toArray();

        for (int i = keys.length - 1; i >= 0; i--) {
            HeaderItem header = new HeaderItem();
            header.setDate((Date) keys[i]);
            items.add(header);

            // Skips bills whose kind is switched off in kinds.
            for (AccountBill event : accBills.get(keys[i])) {
                if (!kinds[event.getType()])
                    continue;
                EventItem eventItem = new EventItem();
                eventItem.setBill(event);
                items.add(eventItem);
            }
            // If no bill was added after this header, the header is removed. A date whose bills
            // were all filtered out therefore leaves nothing in the list.
            if (items.get(items.size() - 1) == header)
                items.remove(header);
        }
    }

    @Override
    public void onGetAccountBillStart() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال دریافت صورتحساب...", WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onGetAccountBillFinished(TreeMap<Date, List<AccountBill>> result) {
        WaitingDialogHelper.dismissWaitingDialog(getActivity());
        if (result != null) {
            // The capacity is the number of dates, which is only a starting size, since each date
            // also adds its bills.
            items = new ArrayList<>(result.size());
            fillItemList(result);
            // An empty list after filtering shows a "nothing found" toast, but the adapter is
            // still set with the empty list.
            if (items.isEmpty())
                Toast.makeText(getContext(), "تراکنشی برای نمایش یافت نشد.", Toast.LENGTH_LONG).show();

            adapter = new CardStatementAdapter(items, getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            // A null result is treated as a failed request, and the list is left without an
            // adapter.
            Toast.makeText(getContext(), "خطا در دریافت صورتحساب. لطفا بعد از حصول اطمینان از اتصال به اینترنت دوباره تلاش کنید.",
                    Toast.LENGTH_LONG).show();
        }

    }
}
