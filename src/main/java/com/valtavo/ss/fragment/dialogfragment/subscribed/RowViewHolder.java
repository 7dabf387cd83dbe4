/*
 * Holds the views of one plan row and turns a tap on its item_sku area into an adapter-position
 * callback. No click handler is attached when the listener is null, as for header rows, or when
 * the layout has no item_sku view.
 */
package com.valtavo.ss.fragment.dialogfragment.subscribed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemSkuLayout;
    public TextView titleView;
    public TextView priceView;
    public TextView saveView;

    public RowViewHolder(View itemView, OnRowClickListener listener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        priceView = itemView.findViewById(free.vpn.siavpn.R.id.price);
        saveView = itemView.findViewById(free.vpn.siavpn.R.id.save);
        itemSkuLayout = itemView.findViewById(free.vpn.siavpn.R.id.item_sku);

        if (itemSkuLayout != null && listener != null) {
            // getAdapterPosition yields RecyclerView.NO_POSITION (-1) for an unbound holder;
            // SubscribedAdapter.onRowClick drops negative indexes.
            itemSkuLayout.setOnClickListener(v -> listener.onRowClick(getAdapterPosition()));
        }
    }

    public interface OnRowClickListener {
        void onRowClick(int index);
    }
}
