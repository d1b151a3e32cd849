/*
 * Lists the owners and the takers of one account in two ListViews. When the view is created, it
 * starts two GetAccountOwnerTaker requests for the account number from the arguments, one per
 * list. Both report to onGetAccountOwnersFinished, and the boolean passed at construction comes
 * back there to pick the list. onDetach passes both tasks to ServiceHelper.cancelService.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdelix.adapters.OwnerListAdapter;
import com.valdelix.adapters.TakerListAdapter;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.AccOwnerTaker;

import java.util.List;

public class AccountDetailPage2Fragment extends Fragment implements ServiceHelper.GetAccountOwnerTakerListener {

	public static final String TAG = AccountDetailPage2Fragment.class.getSimpleName();

	public static final String EXTRA_ACCOUNT_NO = "account_no";

	private String accNo;

	private ListView accOwnerList;

	private ListView accTakerList;

	/**
	 * Both tasks are kept in fields so that onDetach can hand them to cancelService.
	 */
	private ServiceHelper.GetAccountOwnerTaker getAccountOwnersTask;
	private ServiceHelper.GetAccountOwnerTaker getAccountTakersTask;

	private void initialize() {
		Bundle b = getArguments();

		// Without arguments, no request is made and both lists stay empty.
		if (b != null) {
			accNo = getArguments().getString(EXTRA_ACCOUNT_NO);
			// The third argument picks the list: true asks for owners and false for takers. The
			// same flag is given back as the owner parameter of the callback.
			getAccountOwnersTask = new ServiceHelper.GetAccountOwnerTaker(this, accNo, true);
			getAccountTakersTask = new ServiceHelper.GetAccountOwnerTaker(this, accNo, false);

			getAccountOwnersTask.execute();
			getAccountTakersTask.execute();
		}
	}

	private void initializeComponents(View view) {
		accOwnerList = (ListView) view.findViewById(R.id.accOwnerList);
		accTakerList = (ListView) view.findViewById(R.id.accTakerList);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		initialize();

		View view = inflater.inflate(R.layout.fragment_account_detail_page2, container, false);
		initializeComponents(view);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Both tasks are passed to cancelService when the fragment detaches, whether or not they
		// have finished.
		ServiceHelper.cancelService(getAccountOwnersTask);
		ServiceHelper.cancelService(getAccountTakersTask);
	}

	@Override
	public void onGetAccountOwnersFinished(List<AccOwnerTaker> result, boolean owner) {
		// A null result leaves that list as it was, with no message. Each non-null result builds a
		// new adapter for its own list only, so the two answers can arrive in either order.
		if (result != null) {
			if (owner) {
				OwnerListAdapter adapter = new OwnerListAdapter(getActivity(), result);
				accOwnerList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				TakerListAdapter adapter = new TakerListAdapter(getActivity(), result);
				accTakerList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
