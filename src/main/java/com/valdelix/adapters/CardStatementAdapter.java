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
import com.valdelix.models.AccountBill;
import com.valdelix.models.EventItem;
import com.valdelix.models.HeaderItem;
import com.valdelix.models.ListItem;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provide an adapter to view bill list in cardView style
 */
public class CardStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * variables
     */
    private List<ListItem> items;
    /**
     * Must be an Activity whenever the share button is used, because the share handler casts it.
     */
    private Context myContext;
    private AnimationHelper animationHelper;

    /**
     * constructor
     *
     * @param myList  : list of items
     * @param context : context
     */
    public CardStatementAdapter(List<ListItem> myList, Context context) {
        this.items = myList;
        this.myContext = context;
        // One helper per adapter. Every share button reuses its rotate-in animation.
        this.animationHelper = new AnimationHelper(context);
    }

    /**
     * define view type. it can be type 1 : bill item , and type 0 : group header
     */
    @Override
    public int getItemViewType(int position) {
        // Only 0 (header) and 1 (bill) are expected. onCreateViewHolder treats any non-zero type
        // as a bill, but onBindViewHolder treats anything other than 1 as a header, so a third
        // value would pair a bill holder with a HeaderItem cast.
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
            // Passing parent with attachToRoot false applies the layout params from the item
            // layout and leaves attaching to RecyclerView.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_group_header_layout, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        //bill item
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_layout, parent, false);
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
        // The type stored on the item decides the casts below. A type 1 item must be an EventItem
        // holding an AccountBill, and any other item must be a HeaderItem.
        int type = item.getType();

        //bill item
        if (type == ListItem.TYPE_EVENT) {
            //get data
            final AccountBill bill = ((EventItem) item).getBill();
            // The holder may have shown another bill before, so its expanded state is collapsed
            // and lblTime, which the click handler hides while expanded, is shown again before the
            // new data is set.
            final EventViewHolder eventHolder = (EventViewHolder) holder;
            ////////////////////////////////////////////
            //set data to view
            //shrink expandableRelativeLayout
            eventHolder.expandableRelativeLayout.collapse();
            //set background
            setBackColor(eventHolder.cardView, bill.getType(), bill.isLoan());
            //set main amount of transaction
            String amount = Utility.numberToMoneyFormat(bill.getDebit() + bill.getCredit(), true);
            // Debit and credit are summed, so a row with debit 0 and credit 50,000 shows 50,000.
            // The color and icon, not a sign, tell the direction.
            eventHolder.lblAmount.setText(amount);
            //set foreground color
            setForeColor(eventHolder.lblAmount, bill.getType(), bill.isLoan());
            //set title of action
            eventHolder.lblTransactionTitle.setText(bill.getShortActionTitle());
            //set drawable of type transaction (take or payment)
            setDrawable(eventHolder.lblTransactionTitle, bill.getType(), bill.isLoan());
            //set transaction date
            eventHolder.lblDate.setText(Utility.toPersianDate(bill.getTransDate()));
            //set transaction time
            eventHolder.lblTime.setVisibility(View.VISIBLE);
            eventHolder.lblTime.setText(Utility.toTimeFormat(bill.getTransDate(), true));
            // Both time labels get the same text. Only lblTime is hidden by the click handler
            // while the card is expanded.
            eventHolder.lblTime2.setText(Utility.toTimeFormat(bill.getTransDate(), true));
            //set transaction type
            eventHolder.lblTransactionType.setText(bill.getActionTitle());
            //set remain
            eventHolder.lblRemain.setText(Utility.numberToMoneyFormat(bill.getRemain(), false) + myContext.getResources().getString(R.string.rial));
            //set environment name
            eventHolder.lblEnvironment.setText(bill.getMediaTitle());
            //set comment
            eventHolder.lblComment.setText(bill.getComment());
            ////////////////////////////////////////////
            ////////////////////////////////////////////
            //card clicked
            eventHolder.cardView.setOnClickListener(new View.OnClickListener() {
                // Listeners are replaced on every bind so that a recycled holder acts on the bill
                // it now shows.
                @Override
                public void onClick(View v) {
                    //if expandableRelativeLayout is expanded
                    if (eventHolder.expandableRelativeLayout.isExpanded()) {
                        // Collapsing restores lblTime and hides the share button again.
                        // clearAnimation leaves no rotate-in running on it.
                        eventHolder.expandableRelativeLayout.collapse();
                        eventHolder.lblTime.setVisibility(View.VISIBLE);
                        eventHolder.btnShare.clearAnimation();
                        eventHolder.btnShare.setVisibility(View.INVISIBLE);
                    }
                    //if expandableRelativeLayout is shrinked
                    else {
                        // Expanding hides lblTime and plays the rotate-in animation on the share
                        // button.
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
                // Values are read back from the labels, so the shared text matches what is shown,
                // including money formatting and the rial suffix on the remain.
                @Override
                public void onClick(View v) {
                    //variables
                    List<Pair<String, String>> info = new ArrayList<>(6);
                    // Each pair is (shown value, title). FieldValueAdapter reads the same order,
                    // with getL as the value and getR as the title.
                    info.add(new Pair<>(eventHolder.lblAmount.getText().toString(), bill.getShortActionTitle()));
                    info.add(new Pair<>(eventHolder.lblDate.getText().toString(), myContext.getString(R.string.date)));
                    info.add(new Pair<>(eventHolder.lblTime.getText().toString(), myContext.getString(R.string.time)));
                    info.add(new Pair<>(eventHolder.lblRemain.getText().toString(), myContext.getString(R.string.remain)));
                    info.add(new Pair<>(eventHolder.lblEnvironment.getText().toString(), myContext.getString(R.string.environmet)));
                    info.add(new Pair<>(eventHolder.lblTransactionType.getText().toString(), myContext.getString(R.string.transaction_type)));
                    info.add(new Pair<>(eventHolder.lblComment.getText().toString(), myContext.getString(R.string.comment)));

                    // This throws ClassCastException if the adapter was built with a context that
                    // is not an Activity.
                    Utility.ShareInfo((Activity) myContext, info);
                }
            });
            ////////////////////////////////////////////
        }
        //header item
        else {
            //get data
            Date date = ((HeaderItem) item).getDate();
            // The header text is the day of the week, a space, then the Persian date of the group.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            ////////////////////////////////////////////
            //set value
            headerHolder.lblDate.setText(Utility.getDayOfWeek(date) + " " + Utility.toPersianDate(date));
            ////////////////////////////////////////////
        }
    }

    /**
     * return size of list
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * set background color of cardView
     *
     * @param card      : card object
     * @param type      : type of transaction
     * @param isLoan    : same bill or related loan
     */
    private void setBackColor(CardView card, int type, boolean isLoan) {

        //variables
        int backColor = myContext.getResources().getColor(R.color.milky);
        // TAKE and SETTLE get opposite colors, and isLoan swaps them. TAKE is light red, or
        // light green when isLoan is true, and SETTLE is the reverse. TRANSFER is light orange,
        // and any other type stays milky.
        switch (type) {
            case AccountBill.TransactionType.TAKE:
                backColor = isLoan ? myContext.getResources().getColor(R.color.lightGreen) : myContext.getResources().getColor(R.color.lightRed);
                break;
            case AccountBill.TransactionType.SETTLE:
                backColor = isLoan ? myContext.getResources().getColor(R.color.lightRed) : myContext.getResources().getColor(R.color.lightGreen);
                break;
            case AccountBill.TransactionType.TRANSFER:
                backColor = myContext.getResources().getColor(R.color.lightOrange);
                break;
        }
        //set color
        card.setCardBackgroundColor(backColor);
    }

    /**
     * set foreground color of view
     *
     * @param v         : text view
     * @param type      : type of transaction
     * @param isLoan    : same bill or related loan
     */
    private void setForeColor(TextView v, int type, boolean isLoan) {

        //variables
        int foreColor = myContext.getResources().getColor(R.color.milky);
        // This follows the setBackColor mapping: peach goes with light red, turquoise with light
        // green, orange with transfer, and milky with unknown types.
        switch (type) {
            case AccountBill.TransactionType.TAKE:
                foreColor = isLoan ? myContext.getResources().getColor(R.color.turquoise) : myContext.getResources().getColor(R.color.peach);
                break;
            case AccountBill.TransactionType.SETTLE:
                foreColor = isLoan ? myContext.getResources().getColor(R.color.peach) : myContext.getResources().getColor(R.color.turquoise);
                break;
            case AccountBill.TransactionType.TRANSFER:
                foreColor = myContext.getResources().getColor(R.color.orange);
                break;
        }
        //set color
        v.setTextColor(foreColor);
    }

    /**
     * set drawable of textView
     *
     * @param v         : text view
     * @param type      : type of transaction
     * @param isLoan    : same bill or related loan
     */
    private void setDrawable(TextView v, int type, boolean isLoan) {

        //variables
        Drawable dr = null;
        // The same mapping again for icons: ic_take goes with the red cases and ic_settle with the
        // green ones. An unknown type leaves dr null, which clears the right-hand drawable a
        // recycled view may still carry.
        switch (type) {
            case AccountBill.TransactionType.TAKE:
                dr = isLoan ? myContext.getResources().getDrawable(R.drawable.ic_settle) : myContext.getResources().getDrawable(R.drawable.ic_take);
                break;
            case AccountBill.TransactionType.SETTLE:
                dr = isLoan ? myContext.getResources().getDrawable(R.drawable.ic_take) : myContext.getResources().getDrawable(R.drawable.ic_settle);
                break;
            case AccountBill.TransactionType.TRANSFER:
                dr = myContext.getResources().getDrawable(R.drawable.ic_transfer);
                break;
        }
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
        public TextView lblEnvironment;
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
            // Every id must exist in card_statement_layout, otherwise the field stays null and
            // binding fails.
            this.expandableRelativeLayout = v.findViewById(R.id.expandableLayout);
            this.lblAmount = v.findViewById(R.id.lblAmount);
            this.lblTransactionTitle = v.findViewById(R.id.lblTransactionTitle);
            this.lblTime = v.findViewById(R.id.lblTime);
            this.lblDate = v.findViewById(R.id.lblDate);
            this.lblTime2 = v.findViewById(R.id.lblTime2);
            this.lblRemain = v.findViewById(R.id.lblRemain);
            this.lblEnvironment = v.findViewById(R.id.lblEnvironment);
            this.lblTransactionType = v.findViewById(R.id.lblTransactionType);
            this.lblComment = v.findViewById(R.id.lblComment);
            this.btnShare = v.findViewById(R.id.btnShare);
            // The share button starts hidden and is only brought in by the card click handler.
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
            super(view);
            //mapping
            this.lblDate = view.findViewById(R.id.lblDate);
        }
    }
}
