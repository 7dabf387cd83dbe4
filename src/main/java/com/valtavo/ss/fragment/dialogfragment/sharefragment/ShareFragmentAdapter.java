/*
 * Lists the activities that resolve a given Intent and launches the one the user taps. The
 * constructor queries PackageManager once, and the list is not reloaded afterwards. Each row loads
 * the activity icon through Glide and shows its label. A tap aims the shared Intent at that
 * activity and starts it, reporting success through onTargetChosen and a failed start through
 * onTargetLongPressed, both with a null fragment.
 */
package com.valtavo.ss.fragment.dialogfragment.sharefragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.icon.glide.AppIconModel;
import app.launcher.JsonUtils;
import app.ui.share.ShareTargetListener;

import com.bumptech.glide.Glide;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

public class ShareFragmentAdapter extends RecyclerView.Adapter<ShareFragmentAdapter.ShareViewHolder> {

    public final Intent intent;
    public List<ResolveInfo> resolveInfos;
    public PackageManager packageManager;
    public Context context;
    public ShareTargetListener listener;

    public static class ShareViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView labelView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.resolve_info_image);
            labelView = itemView.findViewById(R.id.resolve_info_name);

        }
    }

    public ShareFragmentAdapter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        packageManager = context.getPackageManager();
        // Any failure of the query leaves an empty list, so getItemCount returns 0 and the grid
        // stays empty instead of the constructor throwing.
        try {
            resolveInfos = packageManager.queryIntentActivities(this.intent, 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            resolveInfos = new ArrayList<>();
        }
    }

    public void setListener(ShareTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        ResolveInfo resolveInfo = resolveInfos.get(position);
        // The icon load is skipped when JsonUtils judges the context invalid; the label is still
        // set.
        if (JsonUtils.isContextValid(context))
            Glide.with(context).load(new AppIconModel(resolveInfo.activityInfo)).into(holder.iconView);
        holder.labelView.setText(resolveInfo.loadLabel(packageManager).toString());
        holder.itemView.setOnClickListener(v -> {

            // The same Intent instance is reused for every row, so the component set here replaces
            // whatever an earlier tap set.
            intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed start is not a choice: it goes to onTargetLongPressed with a null
                // fragment and stops there.
                if (listener != null)
                    listener.onTargetLongPressed(null, resolveInfo);
                return;
            }
            if (listener != null)
                listener.onTargetChosen(null, resolveInfo);
        });
    }

    @NonNull
    public ShareViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_dialog_adapter_item, parent, false);
        return new ShareViewHolder(itemView);
    }
}
