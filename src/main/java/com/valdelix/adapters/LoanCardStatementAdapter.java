/*
 * Binds a loan statement list for a RecyclerView, where each ListItem is either a date header or
 * an event that wraps a LoanBill. getItemViewType passes the item's own type through and
 * onCreateViewHolder picks a header or loan card layout from it. onBindViewHolder then casts the
 * item and the holder to match, so an item's type must agree with its class. Loan cards are
 * coloured, given an icon and labelled by the bill's delay days, and they start collapsed. A tap
 * expands the card and shows a share button, which collects the shown label texts as value-label
 * pairs and passes them to Utility.ShareInfo.
 */
package com.valdelix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.helpers.AnimationHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.EventItem;
import com.valdelix.models.HeaderItem;
import com.valdelix.models.ListItem;
import com.valdelix.models.LoanBill;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provide an adapter to view bill list in cardView style
 */
public class LoanCardStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * variables
     */
    private List<ListItem> items;
    /**
     * Must be an Activity, because the share handler casts it to one; any other Context throws
     * ClassCastException when sharing.
     */
    private Context myContext;
    /**
     * Supplies the rotate-in animation played on the share button when a card expands.
     */
    private AnimationHelper animationHelper;

    /**
     * constructor
     *
     * @param myList  : list of items
     * @param context : context
     */
    public LoanCardStatementAdapter(List<ListItem> myList, Context context) {
        this.items = myList;
        this.myContext = context;
        this.animationHelper = new AnimationHelper(context);
    }

    /**
     * define view type. it can be type 1 : bill item , and type 0 : group header
     */
    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type code, so onCreateViewHolder and onBindViewHolder
        // both branch on the same value.
        return items.get(position).getType();
    }

    /**
     * create viewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //variables
        RecyclerView.ViewHolder viewHolder;
        View view;
        //header item
        if (viewType == ListItem.TYPE_HEADER) {
            // Any type other than TYPE_HEADER is inflated as a loan card. onBindViewHolder,
            // however, only treats TYPE_EVENT as a loan and sends every other type to the header
            // branch.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_group_header_layout, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        //loan item
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_loan_layout, parent, false);
            viewHolder = new EventViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * binding data to view
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        //variables
        ListItem item = items.get(position);
        // TYPE_EVENT items are cast to EventItem and every other type to HeaderItem, so any other
        // type code must belong to a HeaderItem.
        int type = item.getType();

        //loan item
        if (type == ListItem.TYPE_EVENT) {
            //get data
            final LoanBill loanBill = ((EventItem) item).getLoanBill();
            // The holder may still carry the previous bill's state. The steps below collapse it
            // and make lblTime visible again so a reused card doesn't open expanded or with its
            // time hidden.
            final EventViewHolder eventHolder = (EventViewHolder) holder;
            ////////////////////////////////////////////
            //set data to view
            //shrink expandableRelativeLayout
            eventHolder.expandableRelativeLayout.collapse();
            //set background
            setBackColor(eventHolder.cardView, loanBill.getDelayDays());
            //set main amount of transaction
            long amount = loanBill.getDebit() + loanBill.getCredit();
            // Debit and credit are added to form one figure, so the card shows whichever side the
            // bill carries.
            eventHolder.lblAmount.setText(Utility.numberToMoneyFormat(amount, true));
            //set foreground color
            setForeColor(eventHolder.lblAmount, loanBill.getDelayDays());
            //set title of action
            eventHolder.lblTransactionTitle.setText(loanBill.getShortActionTitle());
            //set drawable of type transaction (take or payment)
            setDrawable(eventHolder.lblTransactionTitle, loanBill.getDelayDays());
            //set transaction date
            eventHolder.lblDate.setText(Utility.toPersianDate(loanBill.getTransDate()));
            //set transaction time
            eventHolder.lblTime.setVisibility(View.VISIBLE);
            // lblTime is hidden while the card is expanded, but its text is still set here and
            // read again by the share handler.
            eventHolder.lblTime.setText(Utility.toTimeFormat(loanBill.getTransDate(), true));
            eventHolder.lblTime2.setText(Utility.toTimeFormat(loanBill.getTransDate(), true));
            //set transaction type
            eventHolder.lblTransactionType.setText(loanBill.getActionTitle());
            //set remain
            eventHolder.lblRemain.setText(
                    String.format(
                            "%s%s",
                            Utility.numberToMoneyFormat(loanBill.getRemain(), false),
                            myContext.getResources().getString(R.string.rial)
                    )
            );
            //delay days
            String delays;
            // Example: delay 5 shows "5", delay 0 shows the on-time string, and delay -2 shows the
            // early-payment string.
            if (loanBill.getDelayDays() > 0) {
                delays = String.valueOf(loanBill.getDelayDays());
            } else if (loanBill.getDelayDays() == 0) {
                delays = myContext.getString(R.string.loan_on_time);
            } else {
                delays = myContext.getString(R.string.loan_early_pay);
            }
            // The comment below has each occurrence of the text "null" removed, so a comment of
            // "null" is shown empty.
            eventHolder.lblDelayDays.setText(delays);
            //set comment
            eventHolder.lblComment.setText(loanBill.getComment().replace("null", ""));
            ////////////////////////////////////////////
            ////////////////////////////////////////////
            //card clicked
            eventHolder.cardView.setOnClickListener(new View.OnClickListener() {
                // One toggle handles both directions; the expanded state is read from the layout
                // itself, not kept in this adapter.
                @Override
                public void onClick(View v) {
                    //if expandableRelativeLayout is expanded
                    if (eventHolder.expandableRelativeLayout.isExpanded()) {
                        // Collapsing shows the time again and hides the share button, clearing its
                        // rotate animation first so the button doesn't stay on screen.
                        eventHolder.expandableRelativeLayout.collapse();
                        eventHolder.lblTime.setVisibility(View.VISIBLE);
                        eventHolder.btnShare.clearAnimation();
                        eventHolder.btnShare.setVisibility(View.INVISIBLE);
                    }
                    //if expandableRelativeLayout is shrinked
                    else {
                        // Expanding hides lblTime. The share button is only animated here and
                        // never set VISIBLE, so showing it depends on the animation returned by
                        // getRotateIn.
                        eventHolder.expandableRelativeLayout.expand();
                        eventHolder.lblTime.setVisibility(View.INVISIBLE);
                        //show share button
                        eventHolder.btnShare.startAnimation(animationHelper.getRotateIn());
                    }
                }
            });
            ////////////////////////////////////////////
            ////////////////////////////////////////////
            //share button clicked
            eventHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //variables
                    List<Pair<String, String>> info = new ArrayList<>(6);
                    // Each pair is (shown text, label) and is read back from the labels, so the
                    // shared values match what was last bound, including the formatted amount and
                    // remain.
                    info.add(new Pair<>(eventHolder.lblAmount.getText().toString(), loanBill.getShortActionTitle()));
                    info.add(new Pair<>(eventHolder.lblDate.getText().toString(), myContext.getString(R.string.date)));
                    info.add(new Pair<>(eventHolder.lblTime.getText().toString(), myContext.getString(R.string.time)));
                    info.add(new Pair<>(eventHolder.lblRemain.getText().toString(), myContext.getString(R.string.remain)));
                    // Unlike the bill statement share list, this one reports delay days in place
                    // of the environment name.
                    info.add(new Pair<>(eventHolder.lblDelayDays.getText().toString(), myContext.getString(R.string.label_b_delay_days)));
                    info.add(new Pair<>(eventHolder.lblTransactionType.getText().toString(), myContext.getString(R.string.transaction_type)));
                    info.add(new Pair<>(eventHolder.lblComment.getText().toString(), myContext.getString(R.string.comment)));

                    // Blocks here if myContext is not an Activity; see the field rule above.
                    Utility.ShareInfo((Activity) myContext, info);
                }
            });
            ////////////////////////////////////////////
        }
        //header item
        else {
            //get data
            Date date = ((HeaderItem) item).getDate();
            // Header rows show the day of the week followed by the Persian date, separated by a
            // space.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            ////////////////////////////////////////////
            //set value
            headerHolder.lblDate.setText(String.format("%s %s", Utility.getDayOfWeek(date), Utility.toPersianDate(date)));
            ////////////////////////////////////////////
        }
    }

    /**
     * return size of list
     */
    @Override
    public int getItemCount() {
        // Counts headers and loan events together, since both live in the same items list.
        return items.size();
    }

    /**
     * set background color of cardView
     *
     * @param card      : card object
     * @param delayDays : delay in paying the installments
     */
    private void setBackColor(CardView card, int delayDays) {

        //variables
        int backColor = myContext.getResources().getColor(R.color.milky);
        // The milky start value is always replaced. A positive delay gives light red, and zero or
        // negative (on time or early) gives light green.
        if (delayDays > 0) backColor = myContext.getResources().getColor(R.color.lightRed);
        else backColor = myContext.getResources().getColor(R.color.lightGreen);

        //set color
        card.setCardBackgroundColor(backColor);
    }

    /**
     * set foreground color of view
     *
     * @param v         : text view
     * @param delayDays : delay in paying the installments
     */
    private void setForeColor(TextView v, int delayDays) {

        //variables
        int foreColor;

        // Uses the same split as setBackColor: peach text for a late payment, turquoise for on
        // time or early.
        if (delayDays > 0) foreColor = myContext.getResources().getColor(R.color.peach);
        else foreColor = myContext.getResources().getColor(R.color.turquoise);


        //set color
        v.setTextColor(foreColor);
    }

    /**
     * set drawable of textView
     *
     * @param v         : text view
     * @param delayDays : delay in paying the installments
     */
    private void setDrawable(TextView v, int delayDays) {

        //variables
        Drawable dr = null;

        // Late payments get the take icon and all others the settle icon. It is placed at the
        // right end of the title via the right compound drawable slot.
        if (delayDays > 0) dr = myContext.getResources().getDrawable(R.drawable.ic_take);
        else dr = myContext.getResources().getDrawable(R.drawable.ic_settle);

        //set drawable
        v.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
    }

    /**
     * Provide a reference to the views for each event item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        ///////////////////////////////////////////////////
        /**
         * variables
         */
        public CardView cardView;
        public ExpandableRelativeLayout expandableRelativeLayout;
        public TextView lblAmount;
        public TextView lblTransactionTitle;
        public TextView lblTime;
        public TextView lblDate;
        public TextView lblTime2;
        public TextView lblRemain;
        /**
         * Shows either the delay count or an on-time or early-payment string, chosen in
         * onBindViewHolder.
         */
        public TextView lblDelayDays;
        public TextView lblTransactionType;
        public TextView lblComment;
        public ImageButton btnShare;
        ///////////////////////////////////////////////////
        /**
         * constructor
         */
        public EventViewHolder(View v) {
            //access super Class
            super(v);
            //mapping
            this.cardView = v.findViewById(R.id.card_view);
            this.expandableRelativeLayout = v.findViewById(R.id.expandableLayout);
            this.lblAmount = v.findViewById(R.id.lblAmount);
            this.lblTransactionTitle = v.findViewById(R.id.lblTransactionTitle);
            this.lblTime = v.findViewById(R.id.lblTime);
            this.lblDate = v.findViewById(R.id.lblDate);
            this.lblTime2 = v.findViewById(R.id.lblTime2);
            this.lblRemain = v.findViewById(R.id.lblRemain);
            this.lblDelayDays = v.findViewById(R.id.lblDelayDays);
            this.lblTransactionType = v.findViewById(R.id.lblTransactionType);
            this.lblComment = v.findViewById(R.id.lblComment);
            this.btnShare = v.findViewById(R.id.btnShare);
            // The share button starts hidden and only the expand branch animates it in, so a new
            // card never shows it collapsed.
            this.btnShare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * header viewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ///////////////////////////////////////////////////
        /**
         * variables
         */
        TextView lblDate;
        ///////////////////////////////////////////////////
        /**
         * constructor
         */
        public HeaderViewHolder(View view) {
            // Header rows reuse the bill statement's group header layout, which has one date
            // label.
            super(view);
            //mapping
            this.lblDate = view.findViewById(R.id.lblDate);
        }
    }
}
