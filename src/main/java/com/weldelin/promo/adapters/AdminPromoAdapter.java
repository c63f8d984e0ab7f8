/*
 * Shows a list of AdminPromoModel entries in a RecyclerView, one admin_promo_item row each, with
 * price, free-ride count and expiry text. onCreateViewHolder inflates the row and ViewHolder
 * caches its three text views. onBindViewHolder then fills them from the list entry at that
 * position and sends row clicks to the ItemClickListener. The list given to the constructor is
 * held by reference, so the row count follows its current size.
 */
package com.weldelin.promo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldelin.asap.R;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.promo.models.AdminPromoModel;
import com.weldelin.utills.AppPreferences;
import com.weldelin.widgets.FontTextView;

import java.util.ArrayList;

public class AdminPromoAdapter extends RecyclerView.Adapter<AdminPromoAdapter.ViewHolder> {


    /**
     * Backing list held by reference; getItemCount reads its size on every call, so a caller that
     * changes it must notify the adapter for the rows to refresh.
     */
    private ArrayList<AdminPromoModel> adminPromos;
    private ItemClickListener itemClickListener;

    private Context context;


    public AdminPromoAdapter(Context context, ArrayList<AdminPromoModel> adminPromos) {
        this.context = context;
        this.adminPromos = adminPromos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.admin_promo_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdminPromoAdapter.ViewHolder holder, final int position) {

        if (holder != null) {
            // Text is built by concatenation: an expiry value X gives "  expires X.", with two
            // leading spaces that separate it from the text before it.
            holder.promoExpiry.setText("  expires " + adminPromos.get(position).getExpire_date() + ".");
            // A rides value of "1" gives "1 free ride."; the suffix stays singular for any count.
            holder.promoRide.setText(adminPromos.get(position).getRides() + " free ride.");


            // Prefixes the currency symbol stored under Singleton.CURRENCY, so "$" and a price of
            // "5" give "upto $5,".
            holder.promoPrice.setText("upto " + AppPreferences.getString(context, Singleton.CURRENCY) + adminPromos.get(position).getPrice() + ",");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder != null && holder.itemView != null) {
                        // The listener is called without a null check, so setItemClickListener
                        // must run before any row can be tapped.
                        itemClickListener.onClick(view, position);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return adminPromos.size();
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private FontTextView promoPrice, promoRide, promoExpiry;

        public ViewHolder(View itemView) {
            super(itemView);

            promoPrice = (FontTextView) itemView.findViewById(R.id.promoprice_tv);
            promoRide = (FontTextView) itemView.findViewById(R.id.promoride_tv);
            promoExpiry = (FontTextView) itemView.findViewById(R.id.promoexpire_tv);

        }


    }
}
