/*
 * Loads the client's accounts from a service and shows them as cards in a RecyclerView with
 * pull-to-refresh. Each refresh sets the spinner flag, notifies an optional
 * AccountsRefreshListener and starts GetUserAccounts for the client held in GlobalVar. A non-empty
 * answer replaces accountList, and the adapter is rebuilt both then and on every onStart. Tapping
 * a card opens AccountActivity for an active account, or shows its status in a toast otherwise.
 * isRefreshing carries the spinner state through the time when no view exists.
 */
package com.valdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valdelix.activities.AccountActivity;
import com.valdelix.adapters.AccountCardAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.utilities.GlobalVar;

import java.util.List;

public class AccountListFragment extends Fragment implements
    ServiceHelper.GetUserAccountListener,
    AccountCardAdapter.AdapterListener,
    SwipeRefreshLayout.OnRefreshListener {

  public static final String TAG = AccountListFragment.class.getSimpleName();

  private RecyclerView recyclerView;
  private AccountCardAdapter adapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private List<Account> accountList;
  private boolean isRefreshing;
  /**
   * Optional and package-private. It is told at the start of every refresh that happens after
   * setListener.
   */
  AccountsRefreshListener listener;

  /**
   * The constructor starts a request and onCreate starts another, so a created fragment sends two.
   * The first one is sent before setListener can run, so it never notifies a listener.
   * GlobalVar.getClient() must already be set when the fragment is constructed.
   */
  public AccountListFragment() {
    initialize();
  }

  private void initialize() {
    onRefresh();
  }

  private void initializeComponents(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
    // The spinner shows at once while a request sent before this view existed (from onCreate) is
    // still running; a view recreated after the answer starts without it.
    swipeRefreshLayout.setRefreshing(isRefreshing);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initialize();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_list, container, false);
    initializeComponents(view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    loadRecyclerViewData();
  }

  public void setListener(AccountsRefreshListener listener) {
    this.listener = listener;
  }

  /**
   * The adapter is rebuilt only when the view exists and the list is non-empty. Called from the
   * callback before the view exists, it does nothing, and onStart shows the list later.
   */
  private void loadRecyclerViewData() {
    if (recyclerView != null && accountList != null) {
      if (accountList.size() > 0) {
        adapter = new AccountCardAdapter(accountList, getContext());
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
      }
    }
  }

  @Override
  public void onGetUserAccountsFinished(List<Account> result) {
    // The answer can arrive before onCreateView, when there is no layout yet, so only the flag is
    // reset then.
    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    isRefreshing = false;

    // A null or empty result keeps the previous list and only shows an error toast, unless the
    // fragment has already left its screen.
    if (result != null && result.size() > 0) {
      accountList = result;
      loadRecyclerViewData();
    } else if (isAdded())
      Toast.makeText(getActivity(), getString(R.string.error_update_accounts_error), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClick(int position) {
    // position indexes accountList, the same list the current adapter was built from.
    if (accountList.get(position).isActive()) {
      Intent intent = new Intent(getContext(), AccountActivity.class);
      intent.putExtra(AccountActivity.EXTRA_ACCOUNT, accountList.get(position));
      startActivity(intent);
    } else {
      // The toast shows the account's status title followed by a fixed Persian word.
      Toast.makeText(getContext(), String.format("%s %s", accountList.get(position).getAccStatusTitle(), "است"), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onRefresh() {
    // A swipe already shows the spinner. Setting it here also covers refreshes started from code
    // once the view exists.
    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
    isRefreshing = true;
    if (listener != null) listener.onAccountsRefresh();
    // There is no check for a request already in flight, so every call starts a new request. The
    // last answer to arrive wins.
    new ServiceHelper.GetUserAccounts(this, GlobalVar.getClient().getClientID()).execute();
  }

  /**
   * Implemented by the host to react when a refresh begins, before its result is known.
   */
  public interface AccountsRefreshListener {
    void onAccountsRefresh();
  }
}
