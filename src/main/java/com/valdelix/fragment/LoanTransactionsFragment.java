/*
 * Lists the bills of one loan in a RecyclerView, grouped by date. Each start runs a bill request
 * for the loan number taken from the arguments. The request's start callback shows a waiting
 * dialog, and its finish callback removes it, then either fills the adapter from the date-to-bills
 * map or shows an error toast. Dates run newest first, each as a header followed by that date's
 * bills.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valdelix.adapters.LoanCardStatementAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.EventItem;
import com.valdelix.models.HeaderItem;
import com.valdelix.models.ListItem;
import com.valdelix.models.LoanBill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class LoanTransactionsFragment extends Fragment implements
        ServiceHelper.GetLoanBillListener{

    public static final String TAG = LoanTransactionsFragment.class.getSimpleName();
    /**
     * Same value as the dialog host's loan number key, so the number the host passes arrives here.
     */
    public static final String EXTRA_LOAN_NO = "loan_no";


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LoanCardStatementAdapter adapter;

    private List<ListItem> items;

    private String loanNo;

    public LoanTransactionsFragment() {
    }

    private void initialize(){
        Bundle args = this.getArguments();

        if(args != null) {
            loanNo = args.getString(EXTRA_LOAN_NO);
        }

        // Kept until data arrives, then set on the list together with the adapter.
        layoutManager = new LinearLayoutManager(getContext());
    }

    private void initializeComponents(View view) {


        recyclerView = (RecyclerView) view.findViewById(R.id.transactionList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initialize();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loan_transactions, container, false);

        initializeComponents(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new task is made on each start because an AsyncTask runs only once, so returning to
        // this fragment reloads the bills.
        new ServiceHelper.GetLoanBill(this, loanNo).execute();
    }

    @Override
    public void onGetLoanBillStart() {
        WaitingDialogHelper
                .showWaitingDialog(getActivity(),
                        "در حال دریافت اطلاعات صورتحساب وام...",
                        WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onGetLoanBillFinished(TreeMap<Date, List<LoanBill>> result) {
        WaitingDialogHelper.dismissWaitingDialog(getActivity());

        if (result != null) {

            // The size is only an initial capacity; the headers plus bills usually exceed it, and
            // the list grows as needed.
            items = new ArrayList<>(result.size());

            fillItemList(result);

            adapter = new LoanCardStatementAdapter(items, getContext());

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
        else {
            Toast.makeText(getContext(),
                    "خطا در دریافت اطلاعات. لطفا بعد از حصول اطمینان از اتصال به اینترنت دوباره امتحان کنید",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * TreeMap keys come in ascending date order, so walking the array backwards puts the newest
     * date first. Example: dates d1 < d2 give header d2 and its bills, then header d1 and its
     * bills.
     */
    private void fillItemList(TreeMap<Date, List<LoanBill>> treeMap) {
        Object[] keys = treeMap.keySet().toArray();
        HeaderItem headerItem;
        EventItem eventItem;

        for (int i = keys.length - 1; i >= 0; i--) {
            headerItem = new HeaderItem();
            headerItem.setDate((Date) keys[i]);
            items.add(headerItem);

            for (LoanBill event : treeMap.get(keys[i])) {
                eventItem = new EventItem();
                eventItem.setLoanBill(event);
                items.add(eventItem);
            }
        }

    }

}
