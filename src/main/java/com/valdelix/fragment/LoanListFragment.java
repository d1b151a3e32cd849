/*
 * Lists the user's loans in two RecyclerViews: loans with a remaining balance, and settled loans
 * whose remain is 0. The settled loans sit in a section that a button slides open and closed.
 * onRefresh fetches loans through ServiceHelper.GetUserLoans for the client in GlobalVar.
 * onGetUserLoansFinished splits the result, and loadRecyclerViewData binds both lists once the
 * views and the data both exist; onStart also calls it. Tapping a normal card opens LoanActivity,
 * and tapping a settled card shows that loan's transactions in a dialog.
 */
package com.valdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdelix.activities.LoanActivity;
import com.valdelix.adapters.LoanCardAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Loan;
import com.valdelix.utilities.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class LoanListFragment extends Fragment implements ServiceHelper.GetUserLoansListener, LoanCardAdapter.LoanCardClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = LoanListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerView recyclerAdjustedLoan;
    private LinearLayout linearLayout;
    private Button btnExpand;
    /**
     * Tracks which way the next tap on btnExpand goes; it flips after each tap.
     */
    private boolean expanded = false;
    /**
     * Open height of the settled-loans section, derived in initializeComponents.
     */
    private int initHeight = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Loan> adjusted;
    private List<Loan> loanList;

    /**
     * Starts a loan fetch as soon as the fragment is constructed, before any view exists. The null
     * checks on swipeRefreshLayout in onRefresh and onGetUserLoansFinished cover that case.
     */
    public LoanListFragment() {
        initialize();
    }

    private void initialize() {
        onRefresh();
    }

    private void initializeComponents(View view) {
        recyclerView = view.findViewById(R.id.recycleListView);
        recyclerAdjustedLoan = view.findViewById(R.id.recyclerAdjustedLoan);
        btnExpand = view.findViewById(R.id.btnExpand);
        linearLayout = view.findViewById(R.id.group1);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Open height is twice the height set in the layout, e.g. 300 becomes 600. The section
        // then starts fully closed at 0.
        initHeight = linearLayout.getLayoutParams().height * 2;
        linearLayout.getLayoutParams().height = 0;

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    TransitionManager.beginDelayedTransition(linearLayout, new TransitionSet()
                            .addTransition(new ChangeBounds())
                            .setDuration(1000));
                    // Closing animates the section down to 1 pixel, while the first closed state
                    // uses 0.
                    linearLayout.getLayoutParams().height = 1;
                    btnExpand.setText(getString(R.string.see_adjusted_loans));
                    btnExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.ic_arrow_down));
                } else {
                    TransitionManager.beginDelayedTransition(linearLayout, new TransitionSet()
                            .addTransition(new ChangeBounds())
                            .setDuration(1000));
                    linearLayout.getLayoutParams().height = initHeight;
                    btnExpand.setText(getString(R.string.close_adjusted_loans));
                    btnExpand.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_arrow_up), null, null);
                }
                expanded = !expanded;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner shows from the start and is cleared when the loan result arrives.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation starts a fresh fetch as well.
        initialize();
        View view = inflater.inflate(R.layout.fragment_loan_list, container, false);
        initializeComponents(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Binds data that arrived before the view existed, or that was kept from an earlier view.
        loadRecyclerViewData();
    }

    private void loadRecyclerViewData() {
        // Does nothing until the views exist and a successful fetch has filled both lists.
        if (recyclerView != null && loanList != null && adjusted != null) {
            // INVISIBLE hides the expand button but keeps its space in the layout.
            if (adjusted.size() == 0) {
                btnExpand.setVisibility(View.INVISIBLE);
            } else {
                btnExpand.setVisibility(View.VISIBLE);
            }
            LoanCardAdapter adapter = new LoanCardAdapter(loanList, getContext());
            adapter.setListener(this);
            // The tags tell onLoanCardClick which list the tapped position belongs to.
            adapter.setTag("normal");
            LoanCardAdapter adapterAdjusted = new LoanCardAdapter(adjusted, getContext());
            adapterAdjusted.setListener(this);
            adapterAdjusted.setTag("adjusted");
            recyclerView.setAdapter(adapter);
            recyclerAdjustedLoan.setAdapter(adapterAdjusted);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerAdjustedLoan.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        }
    }

    @Override
    public void onGetUserLoansFinished(List<Loan> loans) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        // A null result and an empty result both show the error (while the page is attached) and
        // leave the earlier lists as they were.
        if (loans != null && loans.size() > 0) {
            adjusted = new ArrayList<>();
            loanList = new ArrayList<>();
            for (Loan i : loans) {
                // A loan with a remain of exactly 0 counts as settled; any other value, including
                // a negative one, goes to the normal list.
                if (i.getRemain() == 0)
                    adjusted.add(i);
                else
                    loanList.add(i);
            }
            loadRecyclerViewData();
        } else if (isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.error_update_loans_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoanCardClick(String tag, int position) {
        // The position indexes the list matching the card's tag.
        if (tag.equals("normal")) {
            Intent intent = new Intent(getContext(), LoanActivity.class);
            intent.putExtra(LoanActivity.EXTRA_LOAN, loanList.get(position));
            startActivity(intent);
        } else if (tag.equals("adjusted")) {
            // The transactions fragment is handed to a BasicDialogFragment, which shows it under
            // the transactions title for the tapped loan's number.
            BasicDialogFragment frag = new BasicDialogFragment();
            LoanTransactionsFragment fragment = new LoanTransactionsFragment();
            Bundle args = new Bundle();
            Bundle args1 = new Bundle();
            args.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.loan_service_transactions));
            args1.putString(LoanTransactionsFragment.EXTRA_LOAN_NO, adjusted.get(position).getLoanNo());
            frag.setArguments(args);
            frag.setFragment(fragment);
            fragment.setArguments(args1);
            frag.show(getChildFragmentManager(), LoanTransactionsFragment.TAG);
        }
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        // The result comes back through onGetUserLoansFinished, which also clears the spinner.
        new ServiceHelper.GetUserLoans(this, GlobalVar.getClient().getClientID()).execute();
    }
}
