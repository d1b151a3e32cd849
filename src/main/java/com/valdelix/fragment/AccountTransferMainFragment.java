/*
 * Shows the three transfer services as a non-scrolling card list. The position of a tapped card is
 * forwarded to the parent fragment when the parent implements TransferServiceSelectionListener.
 * Positions match the SERVICE_ constants because the cards are built in that order.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Features;
import com.valdelix.models.Services;

public class AccountTransferMainFragment extends Fragment implements ServiceCardAdapter.AdapterListener {
    public static final String TAG = AccountTransferMainFragment.class.getSimpleName();
    public static final String EXTRA_ACCOUNT_No = "account_no";
    /**
     * These values are the card indices in initializeComponents, so reordering the cards requires
     * changing them too.
     */
    public static final int SERVICE_TRANSFER_SELFACCOUNT = 0;
    public static final int SERVICE_TRANSFER_INTERABRANCH = 1;
    public static final int SERVICE_TRANSFER_SATNAPAYA = 2;
    private String accNo;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TransferServiceSelectionListener listener;

    /**
     * listener stays null when the parent does not implement the interface, and taps are then
     * ignored.
     */
    private void initialize() {
        accNo = getArguments().getString(EXTRA_ACCOUNT_No);
        if (getParentFragment() instanceof TransferServiceSelectionListener)
            listener = (TransferServiceSelectionListener) getParentFragment();
    }

    private void initializeComponents(View v) {
        // The self-account card always passes true as the third argument; the other two take it
        // from feature flags.
        boolean isSatnaPayaActive = Features.getInstance().isFeatureActive(Features.FEATURE_TRANSFER_SATNA_PAYA);
        boolean isInterBranchActive = Features.getInstance().isFeatureActive(Features.FEATURE_INTERBRANCH_TRANSFER);
        Services[] items = new Services[]{
                new Services(getString(R.string.self_account_transfer), getString(R.string.self_account_desc), true),
                new Services(getString(R.string.inter_branch_transfer), getString(R.string.inter_branch_desc), isInterBranchActive),
                new Services(getString(R.string.satna_paya_transfer), getString(R.string.satna_paya_desc), isSatnaPayaActive)
        };
        // The setters chain, each returning the item, so every card gets the same colors.
        for (Services item : items)
            item.setTitleColor(R.color.white).setDescriptionColor(R.color.milky_70).setBackColor(R.color.peach);
        ServiceCardAdapter adapter = new ServiceCardAdapter(getContext(), items);
        adapter.setListener(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.listTransferServices);
        recyclerView.setAdapter(adapter);

        // Vertical scrolling is switched off for the card list.
        layoutManager = new CustomLayoutManager(getContext());
        ((CustomLayoutManager) layoutManager).setScrollEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initialize();
        View v = inflater.inflate(R.layout.fragment_account_transfer_main, container, false);
        initializeComponents(v);
        return v;
    }

    @Override
    public void onClick(int position) {
        if (listener != null)
            listener.onServiceSelection(position);
    }

    public interface TransferServiceSelectionListener {
        void onServiceSelection(int position);
    }

    /**
     * canScrollVertically ANDs the flag with the normal answer. A false flag blocks vertical
     * scrolling, and the default true behaves as a plain LinearLayoutManager.
     */
    private class CustomLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
