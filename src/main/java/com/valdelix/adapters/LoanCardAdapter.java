/*
 * Binds a list of Loan objects to card views in a RecyclerView. Each card shows the loan number,
 * amounts, type and a status indicator, and sits flat when nothing remains to be paid. A touch
 * listener flattens the card while it is pressed and restores its elevation on release. Taps are
 * reported to an optional LoanCardClickListener along with the adapter's tag, so one listener can
 * serve several adapters.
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
import com.valdelix.models.Loan;
import com.valdelix.utilities.Utility;
import com.valdelix.views.AccStatusIndicator;

import java.util.List;

/**
 * A RecyclerView Adapter class for show data in cardView
 */
public class LoanCardAdapter extends RecyclerView.Adapter<LoanCardAdapter.LoanViewHolder> {

    //////////////////////////////////////////////////////////
    /**
     * variables
     */
    private List<Loan> loanList;
    private Context myContext;
    /**
     * Static, so one saved value is shared by every instance of this adapter. It holds the pressed
     * card's elevation from ACTION_DOWN until ACTION_UP or ACTION_CANCEL puts it back.
     */
    private static float tempElevation;
    private String tag;
    /**
     * May stay null; the click handler checks for null before each call, so taps are ignored until
     * setListener is called.
     */
    LoanCardClickListener listener;
    //////////////////////////////////////////////////////////
    /**
     * constructor
     */
    public LoanCardAdapter(List<Loan> loanList, Context context) {
        this.loanList = loanList;
        this.myContext = context;
    }
    //////////////////////////////////////////////////////////
    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class LoanViewHolder extends RecyclerView.ViewHolder {
        ///////////////////////////////////////////////////
        /**
         * variables
         */
        public CardView cardView;
        public TextView lblLoanNo;
        public TextView lblLoanAmount;
        public TextView lblLoanRemain;
        public TextView lblLoanType;
        public TextView lblInsAmount;
        public AccStatusIndicator accStatusIndicator;
        ///////////////////////////////////////////////////
        /**
         * view holder constructor
         */
        public LoanViewHolder(View v) {
            //access super class
            super(v);
            //mapping view
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
            this.lblLoanNo = (TextView) itemView.findViewById(R.id.lblLoanNo);
            this.lblLoanAmount = itemView.findViewById(R.id.lblLoanAmount);
            this.lblLoanRemain = itemView.findViewById(R.id.lblLoanRemain);
            this.lblLoanType = itemView.findViewById(R.id.lblLoanType);
            this.lblInsAmount = itemView.findViewById(R.id.lbl_loan_ins_amount);
            this.accStatusIndicator = itemView.findViewById(R.id.acc_status_indicator);
        }
    }

    //////////////////////////////////////////////////////////
    /**
     * onCreateViewHolder method
     */
    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_loan_layout, parent, false);
        //return view holder
        return new LoanCardAdapter.LoanViewHolder(v);
    }

    //////////////////////////////////////////////////////////
    /**
     * onBindViewHolder method
     */
    @Override
    public void onBindViewHolder(LoanViewHolder holder, final int position) {
        //variables for view transformation
        final Loan loan = loanList.get(position);
        // A fully paid loan (remain 0) is drawn flat, any other at the card's default elevation.
        holder.cardView.setCardElevation(loan.getRemain() == 0 ? 0 : myContext.getResources().getDimension(R.dimen.cardview_default_elevation));
        //set data to view
        holder.lblLoanNo.setText(loan.getFormattedLoanNo());
        holder.lblLoanAmount.setText(Utility.numberToMoneyFormat(loan.getLoanAmount(), false));
        holder.lblLoanRemain.setText(Utility.numberToMoneyFormat(loan.getRemain(), false));
        holder.lblInsAmount.setText(Utility.numberToMoneyFormat(loan.getInsAmount(), false));
        holder.lblLoanType.setText(loan.getLoanTypeTitle());
        // Adjusted loans get the gray indicator colour; all others get turquoise.
        holder.accStatusIndicator.setColor( loan.isAdjusted() ? R.color.gray : R.color.turquoise);

        ///////////////////////////////////////////
        //cardView click action
        holder.cardView.setOnClickListener((View v) ->{
            // The position is the one captured when this card was bound. It is sent with the tag
            // so the receiver can find the loan in its own copy of the list.
            if (listener != null) {
                listener.onLoanCardClick(tag,position);
            }
        });
        ///////////////////////////////////////////
        //cardView elevation
        holder.cardView.setOnTouchListener((View v, MotionEvent event) -> {
            // ACTION_DOWN has no break, so it first saves the current elevation and then falls
            // into ACTION_MOVE, which flattens the card. Example: a card at the default elevation
            // drops to 0 while pressed and gets that value back on release. A paid-off card is
            // saved as 0 and stays flat.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tempElevation = holder.cardView.getCardElevation();
                case MotionEvent.ACTION_MOVE:
                    holder.cardView.setCardElevation(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    holder.cardView.setCardElevation(tempElevation);
                    break;
            }
            // Returning true consumes the event, which keeps the card's own onTouchEvent from
            // running. Forwarding the event here keeps its press state and click detection
            // working, so the click listener above still fires.
            holder.cardView.onTouchEvent(event);
            return true;
        });
    }

    /**
     * getItemCount method
     */
    @Override
    public int getItemCount() { return loanList.size(); }

    /**
     * Passed back with every click so the listener can tell which adapter the tap came from.
     */
    public void setTag(String tag) { this.tag = tag;}

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public LoanCardAdapter setListener(LoanCardClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Implemented by the screen that hosts the list; it receives the adapter's tag and the bound
     * position of the tapped card.
     */
    public interface LoanCardClickListener{
        void onLoanCardClick(String tag, int position);
    }

}
