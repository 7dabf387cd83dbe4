/*
 * Loads the installed packages of one kind on a background pool, turns them into name-sorted rows
 * whose enabled flag comes from stored preferences, and lets the user toggle rows one at a time or
 * all at once. Each change is written through JsonUtils.saveProxyFlag and recorded in
 * changedPackages, so the page can tell whether anything differs from the loaded state. The owning
 * BypassListener is called when a load starts (onRefresh) and when its rows are in
 * (setSwitchState), for the cap check, when a toggle is refused over the cap (dismiss) and after a
 * counted toggle (selectPage). When refreshAll is false, the gms and vending rows are tied: they
 * count as one selection, and switching vending on or off carries gms with it.
 */
package com.valtavo.ss.fragment.dialogfragment.appbypasssetting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.launcher.JsonUtils;
import app.ui.appbypass.AppBypassItem;
import app.ui.appbypass.BypassListener;
import app.core.AppExecutors;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.ads.interstitial.mopub.ApiHelper;
import app.icon.glide.AppIconModel;
import app.api.model.SubscriptionPrefs;
import app.data.config.CommonParams;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for one tab of installed apps. Each row toggles whether its package is bypassed and
 * stores the choice through JsonUtils.saveProxyFlag. listType 2 keeps only non-system apps and
 * listType 1 only system apps.
 */
public class AppBypassAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order. The whole list is replaced inside the task a load posts through
     * DelayedHandler, and it is read by position in onBindViewHolder and by package name
     * elsewhere.
     */
    public final List<AppBypassItem> items;
    /**
     * Packages toggled an odd number of times since this adapter was created; a refresh does not
     * clear it.
     */
    public List<String> changedPackages;
    public final PackageManager packageManager;
    public final int iconSize;
    public final RequestManager imageManager;
    /**
     * Set while a background load runs, so refresh will not start a second one; the background
     * task clears it right after it posts its result.
     */
    public AtomicBoolean loading;
    /**
     * Any value other than 1 or 2 applies neither system-flag filter, so both kinds of app are
     * listed.
     */
    public final int listType;
    /**
     * Wall-clock time of the last accepted refresh; calls within 500 ms of it are ignored.
     */
    public long lastRefreshTime;

    public BypassListener listener;
    public Context context;
    /**
     * Set from the page's shouldLoad. When true, each load calls notifyDataSetChanged itself, and
     * the click handler skips both the gms/vending coupling and the free-limit check.
     */
    public boolean refreshAll;
    /**
     * Stays -1 until the first load lands. After that it is the number of enabled rows, less one
     * when gms and vending are both enabled and refreshAll is false. Clicks move it by diff, and
     * selectAll sets it to 0 or to the row count.
     */
    public int selectedCount = -1;

    /**
     * The listener must be non-null, because the refresh started at the end of the constructor
     * calls listener.onRefresh straight away.
     */
    public AppBypassAdapter(Context context, BypassListener listener, int listType, RequestManager imageManager) {
        this.context = context;
        this.listener = listener;
        this.listType = listType;
        this.imageManager = imageManager;
        items = new ArrayList<>();
        changedPackages = new ArrayList<>();
        loading = new AtomicBoolean(false);
        packageManager = context.getPackageManager();
        iconSize = AppUtils.dpToPx(40);
        // lastRefreshTime is still 0 here, so the 500 ms gate passes and the first load starts at
        // once.
        refresh();
    }

    /**
     * Sets the gms row to the given state and keeps the changed-package set, the stored value and
     * the row view in step. Does nothing when the row is missing or already in that state.
     * position ends at the row's index, which is passed to notifyItemChanged.
     */
    public void setGoogleServicesBypass(boolean enabled) {
        // Counts the rows before the gms row; if gms is not in this tab, the loop ends without
        // changing anything.
        int position = 0;
        for (AppBypassItem item : items) {
            if (!"com.google.android.gms".equals(item.packageName)) {
                position++;
                continue;
            }
            if (item.enabled != enabled) {
                item.enabled = enabled;
                toggleChangedPackage(item.packageName);
                notifyItemChanged(position);
                JsonUtils.saveProxyFlag(item.packageName, enabled);
            }
            break;
        }
    }

    /**
     * The load's background task and its posted update read this field when they run, not when
     * refresh is called.
     */
    public void setRefreshAll(boolean refreshAll) {
        this.refreshAll = refreshAll;
    }

    /**
     * Does nothing while a load is running or within 500 ms of the last accepted call. Otherwise
     * it tells the listener a load is starting, builds the rows on the background pool, and posts
     * a task that swaps them into items and then calls listener.setSwitchState(true).
     */
    public void refresh() {
        if (!loading.get() && (System.currentTimeMillis() - lastRefreshTime) >= 500) {
            lastRefreshTime = System.currentTimeMillis();
            listener.onRefresh();
            loading.set(true);
            AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
                // These are exact package names matched with contains, so the bare entry torrent
                // excludes only a package named exactly torrent.
                List<String> excludedApps = Arrays.asList(("com.utorrent.client\n" +
                        "hu.tagsoft.ttorrent.lite\n" +
                        "com.fgrouptech.kickasstorrents\n" +
                        "megabyte.dm\n" +
                        "com.vuze.torrent.downloader\n" +
                        "dwleee.torrentsearch\n" +
                        "com.oidapps.bittorrent\n" +
                        "com.delphicoder.flud\n" +
                        "com.indris.yifytorrents\n" +
                        "com.AndroidA.DroiDownloader\n" +
                        "torrent\n" +
                        "com.bittorrent.client\n" +
                        "com.utorrent.client.pro\n" +
                        "com.mobilityflow.torrent\n" +
                        "com.bittorrent.client.pro\n" +
                        "megabyte.tdm\n" +
                        "com.teeonsoft.ztorrent\n" +
                        "com.delphicoder.flud.paid\n" +
                        "com.paolod.torrentsearch2\n" +
                        "com.utorrent.web\n" +
                        "com.akingi.torrent\n" +
                        "com.vuze.android.remote\n" +
                        "com.frostwire.android\n" +
                        "com.gabordemko.torrnado\n" +
                        "com.mobilityflow.tvp\n" +
                        "org.transdroid.lite\n" +
                        "bitking.torrent.downloader\n" +
                        "com.DroiDownloader\n" +
                        "tv.bitx.media\n" +
                        "com.nebula.swift\n" + "com.brute.torrentolite\n" +
                        "com.mobilityflow.torrent.prof\n" + "hu.bute.daai.amorg.drtorrent\n"
                        + "com.epic.app.iTorrent\n" + "com.xunlei.downloadprovider\n")
                        .split("\n"));
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                List<AppBypassItem> tempItems = new ArrayList<>();
                boolean containsVending = false;
                boolean containsGms = false;
                int selectedCount = 0;
                for (PackageInfo packageInfo : packages) {
                    // Skips system apps when listType is 2, non-system apps when it is 1, this
                    // app's own package, and the listed packages.
                    if ((listType == 2 &&
                            (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                            || (listType == 1 &&
                            (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                            || context.getPackageName().equals(packageInfo.packageName)
                            || excludedApps.contains(packageInfo.packageName)) {
                        continue;
                    }
                    AppBypassItem item = new AppBypassItem();
                    item.packageName = packageInfo.packageName;
                    item.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    // With an active subscription, a package is enabled unless the proxy prefs
                    // store false for it. Without one, it is disabled unless the free prefs store
                    // true.
                    item.enabled = SubscriptionPrefs.isSubscriptionActive() ? JsonUtils.getProxyPrefs()
                            .getBoolean(item.packageName, true) :
                            JsonUtils.getFreePrefs().getBoolean(
                                    item.packageName, false);
                    tempItems.add(item);
                    if (item.enabled) {
                        if ("com.google.android.gms".equals(item.packageName)) {
                            containsGms = true;
                        } else if ("com.android.vending".equals(item.packageName)) {
                            containsVending = true;
                        }
                        selectedCount++;
                    }
                }
                // String.compareTo is case-sensitive, so uppercase initials sort before lowercase
                // ones; for example, Zoom comes before app.
                Collections.sort(tempItems, (o1, o2) -> o1.appName.compareTo(o2.appName));
                // Example: 12 enabled rows that include both gms and vending give selectedCount
                // 11, because the pair counts as one while refreshAll is false.
                if (!refreshAll && containsGms && containsVending) {
                    selectedCount--;
                }
                int finalSelectedCount = selectedCount;
                // items and selectedCount change only inside this posted task, never on the
                // background thread.
                DelayedHandler.getInstance().post(() -> {
                    this.items.clear();
                    this.items.addAll(tempItems);
                    this.selectedCount = finalSelectedCount;
                    // With refreshAll false, the new rows are not announced here;
                    // AppBypassViewPagerFragment.showList announces them later through
                    // notifyAllChanged.
                    if (refreshAll) {
                        notifyDataSetChanged();
                    }
                    listener.setSwitchState(true);
                });
                loading.set(false);
            });
        }
    }

    public void notifyAllChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final AppBypassItem item = items.get(position);
        // Any throwable from the icon request is reported and does not stop the bind, so the name
        // and state below are still set.
        try {
            if (JsonUtils.isContextValid(context)) {
                imageManager.load(
                        new AppIconModel(item.packageName))
                        .apply(
                                new RequestOptions()
                                        .placeholder(R.drawable.ic_android)
                                        .override(iconSize)
                        )
                        .into(itemHolder.iconView);
            }
        } catch (Throwable throwable) {
            ApiHelper.reportException(throwable);
        }
        itemHolder.nameView.setText(item.appName);
        if (item.enabled) {
            itemHolder.selectedView.setImageResource(R.drawable.ic_app_bypass_adapter_selected);
        } else {
            itemHolder.selectedView.setImageResource(R.drawable.ic_app_bypass_adapter_unselect);
        }
        // The click handler captures item and position at bind time; position is used only for
        // notifyItemChanged.
        itemHolder.itemView.setOnClickListener(v -> {
            // diff is how far selectedCount and the cap check move: +1 for on, -1 for off, or 0
            // when the other member of the gms/vending pair is already on.
            boolean enable = !item.enabled;
            int diff = enable ? 1 : -1;
            if (!refreshAll) {
                if ("com.android.vending".equals(item.packageName)) {
                    if (!enable) {
                        // Turning vending off also turns gms off. The pair counted as one, so diff
                        // stays -1 and the gms change leaves selectedCount alone.
                        if (isPackageBypassed("com.google.android.gms")) {
                            setGoogleServicesBypass(false);
                        }
                    } else {
                        // gms is turned on with it below, once the cap check has passed.
                        if (isPackageBypassed("com.google.android.gms")) {
                            diff = 0;
                        }
                    }
                } else if ("com.google.android.gms".equals(item.packageName)) {
                    // Toggling gms does not change the count when vending is already on.
                    if (isPackageBypassed("com.android.vending")) {
                        diff = 0;
                    }
                }
            }
            if (!refreshAll) {
                // checkedCount is the total selected across all tabs, as reported by the listener.
                // Example: with freeLimitNum 5 and 5 already counted, switching on a new app (diff
                // 1) gives 6 > 5, so the toggle is dropped and dismiss is called. A toggle with
                // diff 0 still passes, and turning a row off is never capped.
                int checkedCount = 0;
                if (listener != null) {
                    checkedCount = listener.getItemCount();
                }
                if (enable && checkedCount + diff > CommonParams.getInstance().appBypassCtrl.freeLimitNum) {
                    if (listener != null) {
                        listener.dismiss();
                    }
                    return;
                }
                if (enable && "com.android.vending".equals(item.packageName)) {
                    setGoogleServicesBypass(true);
                }
            }
            // selectedCount, the stored flag, the row view and changedPackages are updated
            // together; pkg_name takes the form packageName_true or packageName_false.
            selectedCount += diff;
            item.enabled = enable;
            JsonUtils.saveProxyFlag(item.packageName, enable);
            notifyItemChanged(position);
            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", item.packageName + "_" + enable);
            ApiHelper.logAnalyticsEvent("switch_app_passby", bundle);
            toggleChangedPackage(item.packageName);
            // Only counted changes reach selectPage, which passes the new count up so the counter
            // and icon can be redrawn.
            if (diff != 0) {
                listener.selectPage(selectedCount);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.app_bypass_adapter_main_item, viewGroup, false));
    }

    /**
     * Toggling means a package changed twice drops out again. The set therefore holds packages
     * whose state differs from the last load, and hasChangedPackages reports whether anything
     * changed.
     */
    public final void toggleChangedPackage(String packageName) {
        // changedPackages is a List, so contains and remove are linear scans; remove with a String
        // argument uses the Object overload and drops one match.
        if (changedPackages.contains(packageName)) {
            changedPackages.remove(packageName);
        } else {
            changedPackages.add(packageName);
        }
    }

    public boolean hasChangedPackages() {
        return changedPackages.size() > 0;
    }

    /**
     * Linear scan over this tab only. A package shown in the other tab reports false here, even if
     * it is enabled.
     */
    public boolean isPackageBypassed(String packageName) {
        for (AppBypassItem item : items) {
            if (packageName.equals(item.packageName) && item.enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only rows whose state differs are flipped, stored and recorded as changed. selectedCount is
     * then set without the gms/vending adjustment; for example, selecting all 40 rows gives 40
     * even when both gms and vending are present.
     */
    public void selectAll(boolean isSelected) {
        for (AppBypassItem item : items) {
            if (item.enabled != isSelected) {
                item.enabled = isSelected;
                JsonUtils.saveProxyFlag(item.packageName, item.enabled);
                toggleChangedPackage(item.packageName);
            }
        }
        if (isSelected) {
            selectedCount = getItemCount();
        } else {
            selectedCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 until the first load has landed.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView selectedView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_image_view);
            nameView = itemView.findViewById(R.id.name_text_view);
            selectedView = itemView.findViewById(R.id.selected_image_view);
        }
    }
}
