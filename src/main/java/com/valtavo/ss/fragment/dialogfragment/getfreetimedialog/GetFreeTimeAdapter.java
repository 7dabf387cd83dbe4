/*
 * Shows one fixed-size row per TrafficStats entry, each with an icon, a label and a title, and
 * reports the tapped row's action code to a ProgressListener. The host fills the list through
 * setItems and supplies the listener through setListener. Rows read the listener when they are
 * clicked, so a listener set after binding still receives the clicks.
 */
package com.valtavo.ss.fragment.dialogfragment.getfreetimedialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.launcher.JsonUtils;
import app.ui.stats.ProgressListener;
import app.ui.stats.TrafficStats;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

public class GetFreeTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    public List<TrafficStats> items;
    /**
     * Fixed row size in pixels, computed once in the constructor. Every inflated row gets this
     * size, whatever size its layout declares.
     */
    public final int itemWidth;
    public final int itemHeight;
    public ProgressListener listener;

    public GetFreeTimeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        // Item size is scaled from a 360-wide design
        float scale = (float) AppUtils.getScreenWidth() / 360;
        // For example, a screen width of 720 gives a scale of 2.0, so rows are 444 by 140.
        // Math.round rounds to the nearest pixel instead of truncating.
        this.itemWidth = Math.round(222 * scale);
        this.itemHeight = Math.round(70 * scale);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    public void setItems(List<TrafficStats> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TrafficStats item = items.get(position);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Each field has its own role: download holds a drawable resource id, name holds the
            // text of the add-time label, and duration holds a string resource id for the title.
            // upload is the action code handed to the listener on click.
            viewHolder.iconView.setImageDrawable(JsonUtils.getDrawableById(item.download));

            viewHolder.addTimeView.setText(item.name);
            viewHolder.titleView.setText(item.duration);

            // The listener field is read when the click happens, not when the row is bound, so a
            // null listener at click time makes the tap do nothing.
            viewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProgress(item.upload);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater
                .inflate(R.layout.get_free_time_adapter_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Inflating with the parent but without attaching gives the view layout params from the
        // parent. Those params are then overwritten with the scaled size.
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        return new ItemViewHolder(itemView);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView addTimeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_image_view);
            titleView = itemView.findViewById(R.id.title_text_view);
            addTimeView = itemView.findViewById(R.id.add_time_text_view);
        }
    }
}
