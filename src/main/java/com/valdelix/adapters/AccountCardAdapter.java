/*
 * Binds a list of Account objects to card views in a RecyclerView, showing the number, debit,
 * type, take amount and a coloured status indicator. Active accounts get a raised card and
 * inactive ones a flat card. A touch listener flattens the card while it is pressed and restores
 * its height on release, then passes the event on so clicks still reach the AdapterListener with
 * the bound position.
 */
package com.valdelix.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.utilities.Utility;
import com.valdelix.views.AccStatusIndicator;

import java.util.List;

public class AccountCardAdapter extends RecyclerView.Adapter<AccountCardAdapter.AccountViewHolder> {
    public static final String TAG = AccountCardAdapter.class.getSimpleName();
    /**
     * Elevation of a card whose account is active; inactive cards get 0.
     */
    public static final float CARD_ELEVATION = 10f;

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAccNo;
        public TextView txtDebit;
        public TextView txtAccType;
        public TextView txtTakeAmount;
        public AccStatusIndicator statusIndicator;
        public CardView cardView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView;
            txtAccNo = (TextView) itemView.findViewById(R.id.txtAccNo);
            txtDebit = (TextView) itemView.findViewById(R.id.txtDebit);
            txtAccType = (TextView) itemView.findViewById(R.id.txtAccType);
            txtTakeAmount = (TextView) itemView.findViewById(R.id.txtTakeAmount);
            statusIndicator = (AccStatusIndicator) itemView.findViewById(R.id.acc_status_indicator);
        }
    }

    private List<Account> accountList;

    public interface AdapterListener{
        void onClick(int position);
    }

    private AdapterListener listener;
    /**
     * A single value shared by all cards, saved on each press and restored on release or cancel.
     */
    private float originalElevation;

    public AccountCardAdapter(List<Account> accList,
                              Context context){
        accountList = accList;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.card_account_layout, parent, false);
        AccountViewHolder holder = new AccountViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, final int position) {
        final Account account = accountList.get(position);

        // Set on every bind because holders are reused; a holder that last showed an inactive
        // account would otherwise keep elevation 0.
        if(!account.isActive()){
            holder.cardView.setCardElevation(0);
        }else {
            holder.cardView.setCardElevation(CARD_ELEVATION);
        }
        holder.statusIndicator.setColor(account.getAccColorResId());
        holder.txtAccNo.setText(accountList.get(position).getFormattedAccNo());
        holder.txtDebit.setText(Utility.numberToMoneyFormat(accountList.get(position).getDebit(), false));
        holder.txtAccType.setText(accountList.get(position).getAccTypeTitle());
        holder.txtTakeAmount.setText(Utility.numberToMoneyFormat(accountList.get(position).getAmountForTake(), false));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // position is the one captured when this holder was bound.
                    listener.onClick(position);
                }
            }
        });

        holder.cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN has no break, so it falls into ACTION_MOVE: a press saves the
                // current elevation and then sets 0. Example: an active card at 10 drops to 0
                // while held and returns to 10 on ACTION_UP or ACTION_CANCEL, while an inactive
                // card stays at 0.
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN): originalElevation = holder.cardView.getCardElevation();
                    case (MotionEvent.ACTION_MOVE): holder.cardView.setCardElevation(0);
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                    case (MotionEvent.ACTION_UP): holder.cardView.setCardElevation(originalElevation);
                        break;
                }

                // The event is passed to the card itself so it still performs its click, which
                // fires the listener above; returning true keeps the gesture's later events coming
                // to this listener.
                holder.cardView.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }
}
