/*
 * Shows the plan list as rows of three kinds, chosen by each plan's state field. setItems reorders
 * the incoming plans, uppercases their descriptions and assigns states. getItemViewType hands the
 * state to onCreateViewHolder, which picks the header, normal or in-app layout, and
 * onBindViewHolder fills price and title by the same state. Taps come back from RowViewHolder as
 * positions and go out through SkuSelectListener as the plan at that position.
 */
package com.valtavo.ss.fragment.dialogfragment.subscribed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.SubscriptionPlan;

import com.valtavo.ss.App;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribedAdapter extends RecyclerView.Adapter<RowViewHolder> implements RowViewHolder.OnRowClickListener {
    public List<SubscriptionPlan> items = new ArrayList<>();
    public SkuSelectListener listener;

    public void setListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the plan's state; plans whose state setItems does not set, such as the
        // nameless header, keep whatever state they arrived with.
        return items.get(position).state;
    }

    public void setItems(List<SubscriptionPlan> plans) {
        // A null list is ignored and the current rows stay.
        if (plans == null)
            return;

        //对6个月1年的定价重新组合一下
        if (plans.size() > 0) {
            SubscriptionPlan trialHeader = null;
            Map<String, SubscriptionPlan> plansByName = new HashMap<>();

            // A plan with no name is taken as the header. If several plans lack a name, the last
            // one wins, and among plans sharing a name, the later one replaces the earlier.
            for (SubscriptionPlan plan : plans) {
                if (null == plan.name) {
                    trialHeader = plan;
                } else {
                    plansByName.put(plan.name, plan);
                }
            }

            // The caller's list is emptied and refilled in place, so afterwards it holds only the
            // reordered plans.
            plans.clear();
            if (trialHeader != null) {
                plans.add(trialHeader);
            }

            // Only these names survive, in this order: for example, [1 Year, (no name), 1 Month, 3
            // Months] becomes [(no name), 1 Month, 1 Year], and the 3 Months plan is dropped.
            String[] names = new String[]{"1 Month", "6 Months", "1 Year", "7 day"};

            for (String key : names) {
                SubscriptionPlan plan = plansByName.get(key);
                if (plan != null) {
                    plans.add(plan);
                }
            }
        }

        // row types: 1 header, 2 subscription, 3 one-time purchase
        for (SubscriptionPlan item : plans) {
            if (item.name == null)
                continue;
            // Runs only for named plans, so the header row is left as it is.
            item.description = item.description.toUpperCase();
            if (item.isSubscription()) {
                item.state = 2;
            } else if (item.isTrial()) {
                item.state = 3;
            }
        }
        items.clear();
        items.addAll(plans);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 rows get no click listener; type 2 and every other type share the adapter's click
        // handling.
        if (viewType == 1) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sku_details_row_header, parent, false);
            return new RowViewHolder(rowView, null);
        } else if (viewType == 2) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sku_details_row_normal, parent, false);
            return new RowViewHolder(rowView, this);
        } else {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sku_details_row_in_app, parent, false);
            return new RowViewHolder(rowView, this);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        SubscriptionPlan item = items.get(position);
        if (item == null)
            return;
        if (item.state == 2) {
            holder.titleView.setText(item.description);
            // Only the 6 Months and 1 Year plans show a saving badge, 20 and 60 percent; the price
            // shown is the monthly figure prefixed by the currency symbol.
            if ("6 Months".equals(item.name)) {
                holder.saveView.setVisibility(View.VISIBLE);
                holder.saveView.setText(App.instance.getString(R.string.save_percent, 20));
            } else if ("1 Year".equals(item.name)) {
                holder.saveView.setVisibility(View.VISIBLE);
                holder.saveView.setText(App.instance.getString(R.string.save_percent, 60));
            }
            holder.priceView.setText(item.symbol + item.priceMonthly);
        } else if (item.state == 3) {
            holder.priceView.setText(item.symbol + item.price);
            holder.titleView.setText(item.description);
        }
    }

    @Override
    public void onRowClick(int index) {
        // Ignores NO_POSITION from a tap on a holder that is no longer bound.
        if (index < 0)
            return;
        if (listener != null)
            listener.onSkuSelected(items.get(index));
    }

    public interface SkuSelectListener {
        void onSkuSelected(SubscriptionPlan plan);
    }
}
