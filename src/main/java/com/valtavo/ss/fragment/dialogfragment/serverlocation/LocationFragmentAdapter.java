/*
 * Builds and shows the list of server locations to pick from, in one of three list types. The
 * constructor calls reload(), which runs fillItems() on the background pool. fillItems assembles a
 * fresh list from the region map and the fetched server config, a fixed inline config, or both,
 * then posts the swap into items on the main handler. reload posts the loading-state callback and
 * notifyDataSetChanged right after that swap. getItemViewType maps each entry to a row, spacer or
 * blank view, and onBindViewHolder styles rows per list type and turns taps into
 * SubscriptionStateEvent posts on EventBus.
 */
package com.valtavo.ss.fragment.dialogfragment.serverlocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.country.CountryItem;
import app.launcher.JsonUtils;
import app.data.ads.AdConfig;
import app.data.ads.AdGroup;
import app.data.ads.LocalizedAdPool;
import app.event.SubscriptionStateEvent;
import app.ui.location.LocationStateListener;
import app.core.AppExecutors;
import app.core.AppUtils;
import app.vpn.request.ServerConfigLoader;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务器线路adapter
 */
public class LocationFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating rows, creating Space views and building the city dialog.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Built on the background pool and swapped in on the main thread, where it is read, inside
     * one synchronized block.
     */
    public final List<CountryItem> items;// 所有的资源数据
    /**
     * Picks which config fillItems reads and how rows are styled: 3 and 2 have their own branches,
     * and any other value builds like type 1.
     */
    public final int listType;
    /**
     * Bound to the main looper, so runnables posted from one background run execute on the UI
     * thread in the order they were posted.
     */
    public final Handler handler;
    /**
     * May be null; every call through it is guarded.
     */
    public LocationStateListener callback;// 加载结果回调

    /**
     * Loading starts right here, so the callback must be ready to show loading before the adapter
     * is attached.
     */
    public LocationFragmentAdapter(Context context, int listType, LocationStateListener callback) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.listType = listType;
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        reload();
    }

    /**
     * Each call builds a new list. Within one run, fillItems posts its swap before this method
     * posts the outcome, so the main thread applies the new items before it hides loading or shows
     * the empty state and notifies.
     */
    public void reload() {
        if (callback != null) {
            callback.showLoading();
        }
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            // False when no country row made it in past the fixed entries, for example when every
            // config parse threw.
            boolean loaded = fillItems();
            if (loaded) {
                handler.post(() -> {
                    if (callback != null) {
                        callback.hideLoading();
                    }
                    notifyDataSetChanged();
                });
            } else {
                handler.post(() -> {
                    if (callback != null) {
                        callback.showEmpty();
                    }
                    notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * 构建线路列表
     */
    public final boolean fillItems() {
        // Built locally so the background work never touches the list the RecyclerView is reading.
        final List<CountryItem> newItems = new ArrayList<>();
        // Keyed by country code; the "op" key is the smart entry that opens every list type.
        final Map<String, CountryItem> map = JsonUtils.getRegionMap();

        // Type 3 lists only countries from the fetched config and gives a country with several
        // groups one row per group.
        if (listType == 3) {
            CountryItem autoItem = map.get("op");
            // If the map has no "op" entry this is null, and getItemViewType turns it into a blank
            // view.
            newItems.add(autoItem);// 智能参数
            try {
                AdConfig adConfig = AdConfig.parse(ServerConfigLoader.getServerConfig());
                List<LocalizedAdPool> locales = adConfig.groups;
                for (LocalizedAdPool adPool : locales) {
                    String countryCode = adPool.locale;
                    CountryItem item = map.get(countryCode);
                    if (item == null) {
                        // Fallback when the map lacks the code; if this also gives null, the
                        // locale is skipped.
                        item = CountryItem.load(countryCode);
                    }

                    if (item == null) {
                        continue;
                    }

                    List<AdGroup> adRegions = adPool.groups;
                    // 根据adRegion 将国家拆分
                    if (adRegions.size() > 1) {
                        for (AdGroup adRegion: adRegions) {
                            CountryItem splitItem = item.clone();
                            splitItem.selected = false;
                            splitItem.region = adRegion.groupId;
                            newItems.add(splitItem);
                        }
                    } else {
                        // Mutates the object shared through the region map.
                        item.selected = false;
                        newItems.add(item);
                    }
                }
            } catch (Exception e) {
                // A throw ends the loop, but countries added before it stay in the list.
                e.printStackTrace();
            }

            handler.post(() -> {
                synchronized (items) {
                    items.clear();
                    items.addAll(newItems);
                }
            });

            // Only the auto entry is guaranteed, so more than 1 means at least one country. Auto
            // plus two US clones gives 3, which is true.
            return newItems.size() > 1;
        } else if (listType == 2) {
            // Type 2 uses only the fixed inline config, marks every country selected and attaches
            // its groups for the city chooser.
            CountryItem autoItem = map.get("op");
            newItems.add(autoItem);// 智能参数
            try {
                AdConfig adConfig = AdConfig.parse("  {\n    \"data\": {\n        \"AU\": {\n            \"Sydney\": []\n        },\n        \"FR\": {\n            \"Paris\": []\n        },\n        \"GB\": {\n            \"London\": []\n        },\n        \"IN\": {\n            \"Bangalore\": []\n        },\n        \"DE\": {\n            \"Frankfurt\": []\n        },\n        \"SG\": {\n            \"Singapore\": []\n        },\n        \"US\": {\n            \"New York\": [],\n            \"Silicon Valley\": [],\n            \"Atlanta\": []\n        },\n        \"CA\": {\n            \"Toronto\": []\n        },\n        \"NL\": {\n            \"Amsterdam\": []\n        },\n        \"KR\": {\n            \"Seoul\": []\n        },\n        \"JP\": {\n            \"Tokyo\": []\n        }\n    }\n}");
                List<LocalizedAdPool> locales = adConfig.groups;
                for (LocalizedAdPool adPool : locales) {
                    String countryCode = adPool.locale;
                    CountryItem item = map.get(countryCode);
                    if (item == null) {
                        item = CountryItem.load(countryCode);
                    }

                    if (item == null) {
                        continue;
                    }

                    // Sets the flag on the map's object directly, without a clone.
                    item.selected = true;
                    item.items = adPool.groups;
                    newItems.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Trailing entry after the countries; it raises the emptiness threshold below to 2.
            newItems.add(new CountryItem());

            handler.post(() -> {
                synchronized (items) {
                    items.clear();
                    items.addAll(newItems);
                }
            });

            // The size counts the auto entry and the trailer, so more than 2 means at least one
            // country. A parse failure leaves 2, which makes reload show the empty state.
            return newItems.size() > 2;
        }

        // Default branch, for type 1 or any other value: fetched countries as unselected rows,
        // then fixed-config countries as selected rows, then the trailer.
        CountryItem autoItem = map.get("op");
        newItems.add(autoItem);// 智能参数
        try {
            AdConfig adConfig = AdConfig.parse(ServerConfigLoader.getServerConfig());
            List<LocalizedAdPool> locales = adConfig.groups;
            for (LocalizedAdPool adPool : locales) {
                String countryCode = adPool.locale;
                CountryItem item = map.get(countryCode);
                if (item == null) {
                    item = CountryItem.load(countryCode);
                }

                if (item == null) {
                    continue;
                }
                // Mutates the map's object, which the fixed-config section below must not reuse.
                item.selected = false;
                item.items = adPool.groups;
                newItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try lets the fixed rows load even when the fetched config fails, and the
        // reverse.
        try {
            AdConfig adConfig = AdConfig.parse("  {\n    \"data\": {\n        \"AU\": {\n            \"Sydney\": []\n        },\n        \"FR\": {\n            \"Paris\": []\n        },\n        \"GB\": {\n            \"London\": []\n        },\n        \"IN\": {\n            \"Bangalore\": []\n        },\n        \"DE\": {\n            \"Frankfurt\": []\n        },\n        \"SG\": {\n            \"Singapore\": []\n        },\n        \"US\": {\n            \"New York\": [],\n            \"Silicon Valley\": [],\n            \"Atlanta\": []\n        },\n        \"CA\": {\n            \"Toronto\": []\n        },\n        \"NL\": {\n            \"Amsterdam\": []\n        },\n        \"KR\": {\n            \"Seoul\": []\n        },\n        \"JP\": {\n            \"Tokyo\": []\n        }\n    }\n}");
            List<LocalizedAdPool> locales = adConfig.groups;
            for (LocalizedAdPool adPool : locales) {
                String countryCode = adPool.locale;
                CountryItem item = map.get(countryCode);
                if (item == null) {
                    item = CountryItem.load(countryCode);
                } else {
                    // Clones so a country in both configs stays two entries. Without the clone,
                    // setting selected and groups here would overwrite the free row already added
                    // from the same map object.
                    item = item.clone();
                }

                if (item == null) {
                    continue;
                }

                item.selected = true;
                item.items = adPool.groups;
                newItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        newItems.add(new CountryItem());

        // Swapped on the main thread, before the posted notifyDataSetChanged: a list changed while
        // the RecyclerView lays out the old one throws.
        handler.post(() -> {
            synchronized (items) {
                items.clear();
                items.addAll(newItems);
            }
        });

        // Example: the fetched config fails and the fixed one yields one country, so 1 + 1 + 1 =
        // 3, which is more than 2, and the list is shown.
        return newItems.size() > 2;
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so the count changes only when the posted swap runs on the main
        // thread.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, such as a missing "op" item, becomes a blank view that is never bound.
        if (items.get(position) == null) {
            return 3;
        }

        // 判断当前item是否有code
        if (TextUtils.isEmpty(items.get(position).code)) {
            // An entry without a code becomes a 72dp spacer row instead of a location row.
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spacer and blank holders carry no data, so only location rows are bound.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final CountryItem item = this.items.get(position);

            // smart marks the "op" entry. main is true for every type-2 row and for selected rows
            // elsewhere. Both flags travel in the click event.
            final boolean smart = "op".equals(item.code);
            final boolean main = (listType == 2) || item.selected;

            // A non-zero string resource takes priority over the plain name.
            if (item.labelRes != 0) {
                itemViewHolder.curName.setText(item.labelRes);
            } else {
                itemViewHolder.curName.setText(item.name);// 国家名字
            }

            item.loadFlag(itemViewHolder.itemImage);// 国旗logo加载
            // In type 1, selected rows from the fixed config get the strong signal and a city
            // chooser. Unselected fetched rows get the free badge and the weak signal.
            if (listType == 1) {
                // 主线路列表
                if (item.selected) {
                    itemViewHolder.freeFlagTextView.setVisibility(View.GONE);
                    itemViewHolder.signalIcon.setImageResource(R.drawable.ic_signal_4);
                    itemViewHolder.signalIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.vipTextView.setVisibility(View.GONE);
                    itemViewHolder.cityTextView.setVisibility(View.GONE);
                    // With fewer than two groups there is nothing to choose, so the chooser is
                    // hidden.
                    if (item.items == null || item.items.size() < 2) {
                        itemViewHolder.chooseCityTextView.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.chooseCityTextView.setVisibility(View.VISIBLE);
                        itemViewHolder.chooseCityTextView.setText(R.string.select_city);
                    }
                } else {
                    itemViewHolder.freeFlagTextView.setVisibility(View.VISIBLE);// Free 角标可见
                    itemViewHolder.signalIcon.setImageResource(R.drawable.ic_signal_2);// 信号图标信号低
                    itemViewHolder.signalIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.vipTextView.setVisibility(View.GONE);// VIP不可见
                    itemViewHolder.chooseCityTextView.setVisibility(View.GONE);
                    itemViewHolder.cityTextView.setVisibility(View.GONE);
                }
            } else if (listType == 2) {
                // Premium列表
                itemViewHolder.freeFlagTextView.setVisibility(View.GONE);// Free 角标不可见
                // In type 2 the smart row keeps a signal icon, and every country row shows the VIP
                // badge instead.
                if (smart) {
                    itemViewHolder.signalIcon.setImageResource(R.drawable.ic_signal_4);
                    itemViewHolder.signalIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.vipTextView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.signalIcon.setVisibility(View.GONE);
                    itemViewHolder.vipTextView.setVisibility(View.VISIBLE);// vip图标可见
                }

                if (!smart) {
                    if (item.items == null || item.items.size() < 2) {// 无城市选择
                        itemViewHolder.chooseCityTextView.setVisibility(View.GONE);
                        itemViewHolder.cityTextView.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.chooseCityTextView.setVisibility(View.VISIBLE);
                        itemViewHolder.chooseCityTextView.setText(R.string.select_city);
                        itemViewHolder.cityTextView.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.chooseCityTextView.setVisibility(View.GONE);
                    itemViewHolder.cityTextView.setVisibility(View.GONE);
                }
            } else if (listType == 3) {
                itemViewHolder.signalIcon.setImageResource(R.drawable.ic_signal_4);
                itemViewHolder.signalIcon.setVisibility(View.VISIBLE);
                itemViewHolder.vipTextView.setVisibility(View.GONE);
                itemViewHolder.freeFlagTextView.setVisibility(View.GONE);

                // Shows the group id that was set on the row when its country was split; rows
                // without a region hide the label.
                if (TextUtils.isEmpty(item.region)) {
                    itemViewHolder.cityTextView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.cityTextView.setVisibility(View.VISIBLE);
                    itemViewHolder.cityTextView.setText(item.region);
                }

                itemViewHolder.chooseCityTextView.setVisibility(View.GONE);
            }

            // Reassigned on every bind because holders are recycled; the lambda captures this item
            // and the flags computed for it.
            itemViewHolder.itemView.setOnClickListener((view) -> {
                // item部分点击, 对于智能参数, 主线路, Premium线路表现一致
                EventBus.getDefault().post(new SubscriptionStateEvent(smart, main, item));
            });

            itemViewHolder.chooseCityTextView.setOnClickListener((view) -> {
                // Only type 3 stores the choice on the row itself; the other types send it out in
                // an event.
                boolean splitList = (listType == 3);
                String[] names = item.getItemNames();
                int checkIndex;
                // Preselects the dialog entry whose name equals the row's current region.
                for (checkIndex = 0; checkIndex < names.length; checkIndex++) {
                    if (names[checkIndex].equals(item.region)) {
                        break;
                    }
                }

                new AlertDialog.Builder(context)
                        .setTitle(R.string.select_city)
                        .setSingleChoiceItems(names, checkIndex, (dialog, which) -> {
                            dialog.dismiss();
                            // Guards against an index outside item.items before reading the chosen
                            // group.
                            if (which >= 0 && which < item.items.size()) {
                                AdGroup region = item.items.get(which);
                                // Non-split lists send a clone carrying the chosen region, so the
                                // listed row stays unchanged. The return skips the refresh.
                                if (!splitList) {
                                    CountryItem clone = item.clone();
                                    clone.region = region.groupId;
                                    EventBus.getDefault().post(new SubscriptionStateEvent(false, true, clone));
                                    return;
                                }
                                // Split lists keep the choice on the row, and the refresh below
                                // redraws its city label.
                                item.region = region.groupId;
                            }
                            notifyDataSetChanged();
                        })
                        .create()
                        .show();
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cases follow the values returned by getItemViewType.
        switch (viewType) {
            case 1: {
                // type = 1 表示正常线路
                View view = inflater.inflate(R.layout.location_adapter_main_item_layout, parent, false);
                return new ItemViewHolder(view);
            }

            case 2: {
                // type = 2 表示占位条目
                Space spacer = new Space(context);
                // A spacer row sized by SpacerViewHolder.
                return new SpacerViewHolder(spacer);
            }

            case 3: {
                // type = 3 表示空条目
                Space space = new Space(context);
                // An anonymous holder around an empty Space, used for null entries.
                return new RecyclerView.ViewHolder(space) {
                };
            }

            default:
                return null;
        }
    }

    /**
     * 正常线路item holder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        public ImageView itemImage;
        public AppCompatTextView curName;
        public AppCompatImageView signalIcon;
        public AppCompatTextView vipTextView;
        public AppCompatTextView cityTextView;
        public AppCompatTextView chooseCityTextView;
        public AppCompatTextView freeFlagTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
            curName = itemView.findViewById(R.id.item_cur_name);
            signalIcon = itemView.findViewById(R.id.item_signal);
            vipTextView = itemView.findViewById(R.id.vip_text_view);
            cityTextView = itemView.findViewById(R.id.city_text_view);
            chooseCityTextView = itemView.findViewById(R.id.choose_city_text_view);
            freeFlagTextView = itemView.findViewById(R.id.free_flag_text_view);
        }
    }

    /**
     * 占位条目viewholder
     */
    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View spacerView) {
            super(spacerView);
            // Every spacer is full width and 72dp tall, converted to pixels for the screen
            // density.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(72.0F));
            spacerView.setLayoutParams(layoutParams);
        }
    }

}
