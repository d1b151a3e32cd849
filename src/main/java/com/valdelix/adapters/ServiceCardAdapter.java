/*
 * Binds an array of Services to CardView items in a RecyclerView, colouring title, description and
 * card from each service's colour resource ids. The list constructor copies the items into an
 * array, so later adds or removals on that list are not seen by the adapter. Each bind installs a
 * click listener that forwards the bound position to the listener set through setListener, and a
 * touch listener that flattens the card while it is pressed.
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
import com.valdelix.models.Services;

import java.util.List;

/**
 * List of service cards. Inactive services are greyed, flat and not clickable, and clicks report
 * the item index to an optional listener.
 */
public class ServiceCardAdapter extends RecyclerView.Adapter<ServiceCardAdapter.AdapterViewHolder> {
    private Services[] services;
    private Context context;
    private AdapterListener listener;

    public ServiceCardAdapter(Context context, Services[] services) {
        this.services = services;
        this.context = context;
    }

    public ServiceCardAdapter(Context context, List<Services> services) {
        this.context = context;
        this.services = new Services[services.size()];
        for(int i = 0; i < services.size(); i++)
            this.services[i] = services.get(i);
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.card_service_layout, parent, false);
        return new AdapterViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        final Services service = services[position];
        holder.lblServicetitle.setText(services[position].getTitle());
        holder.lblServicetitle.setTextColor(context.getResources().getColor(service.getTitleColor()));
        // A null description hides the line with GONE and a non-null one sets VISIBLE again, which
        // matters because a recycled holder keeps the previous item's visibility.
        if (services[position].getDescription() == null)
            holder.lblServiceDesc.setVisibility(View.GONE);
        else {
            holder.lblServiceDesc.setVisibility(View.VISIBLE);
            holder.lblServiceDesc.setText(services[position].getDescription());
        }
        holder.lblServiceDesc.setTextColor(context.getResources().getColor(service.getDescriptionColor()));
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(service.getBackColor()));
        // An inactive card is disabled and its own back colour is replaced with gray_20, so this
        // check must stay after the setCardBackgroundColor call above.
        holder.cardView.setEnabled(service.isActive());
        if (!service.isActive())
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_20));
        // Active cards rest at elevation 10 and inactive ones lie flat at 0.
        holder.cardView.setCardElevation(service.isActive()? 10 : 0);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setListener can be called after
                // binding; position is the one captured when this holder was bound.
                if (listener != null)
                    listener.onClick(position);
            }
        });

        // Pressing or moving lowers the card to elevation 0, and release or cancel raises it to 8
        // rather than the bound 10.
        holder.cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        holder.cardView.setCardElevation(8);
                        break;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        holder.cardView.setCardElevation(0);
                        break;

                }
                // Forwarding the event to the card's own onTouchEvent keeps its press handling and
                // click dispatch working, even though this listener returns true to consume the
                // event.
                holder.cardView.onTouchEvent(event);

                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return services.length;
    }

    public interface AdapterListener {
        void onClick(int index);
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView lblServicetitle;
        public TextView lblServiceDesc;

        public AdapterViewHolder(View item) {
            super(item);
            cardView = (CardView) item.findViewById(R.id.card_view);
            lblServicetitle = (TextView) item.findViewById(R.id.lblServiceTitle);
            lblServiceDesc = (TextView) item.findViewById(R.id.lblServiceDesc);
        }
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

}
