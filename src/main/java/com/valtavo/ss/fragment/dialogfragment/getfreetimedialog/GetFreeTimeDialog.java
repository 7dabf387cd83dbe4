/*
 * Builds a list of action entries on a background thread and shows them through a
 * GetFreeTimeAdapter inside a dimmed dialog. onViewInflated wires the views and the adapter and
 * shows a progress bar. A background task then fills the adapter and posts updateContent to the UI
 * thread, which swaps the progress bar for the list and picks the heading. Each entry carries an
 * action code in upload, which the adapter passes to the listener when its row is tapped. Tapping
 * the close button or the root layout dismisses the dialog.
 */
package com.valtavo.ss.fragment.dialogfragment.getfreetimedialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppExecutors;
import app.core.AppUtils;
import app.data.AppPrefs;
import app.data.config.CommonParams;
import app.ui.stats.ProgressListener;
import app.ui.stats.TrafficStats;

import com.valtavo.ss.App;
import com.valtavo.ss.fragment.dialogfragment.BaseDialogFragment;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

public class GetFreeTimeDialog extends BaseDialogFragment {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public View loadFailedLayout;
    public GetFreeTimeAdapter adapter;
    public ProgressListener listener;

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return "get_free_time";
    }

    /**
     * Left empty because dismissal is wired through setDismissOnClickById and row taps go through
     * the adapter's listener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.get_free_time_dialog;
    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    /**
     * Can be called before or after the view exists. If the adapter is already built, the listener
     * is forwarded now; otherwise onViewInflated forwards it.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(this.listener);
        }
    }

    @Override
    public void onViewInflated() {
        recyclerView = findView(R.id.recycler_view);
        progressBar = findView(R.id.progress_bar);
        loadFailedLayout = findView(R.id.loaded_failed_layout);
        setDismissOnClickById(R.id.close_button);
        setDismissOnClickById(R.id.root_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GetFreeTimeAdapter(getContext());
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        // The list stays hidden and the progress bar shown until updateContent runs. The failure
        // layout is hidden, and nothing in this class shows it.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);

        // Builds the entries on the background pool. The views are only touched in updateContent,
        // which is posted back through runOnUiThreadSafely.
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            List<TrafficStats> items = new ArrayList<>();

            // The first two entries, with codes 0 and 2, are always added. updateContent relies on
            // this when it treats a count of two as the empty state.
            TrafficStats trafficStats = new TrafficStats();
            trafficStats.upload = 0;
            trafficStats.download = R.drawable.ic_get_free_time_get_premium_icon;
            trafficStats.name = App.instance.getString(R.string.reco);
            trafficStats.duration = R.string.get_premium;
            items.add(trafficStats);

            trafficStats = new TrafficStats();
            trafficStats.upload = 2;
            trafficStats.download = R.drawable.ic_get_free_time_buy_seven_day_icon;
            trafficStats.name = App.instance.getString(R.string.reco);
            trafficStats.duration = R.string.buy_seven_days;
            items.add(trafficStats);

            // Code 1 is added only when the share control is enabled and premium is not enabled.
            if (CommonParams.getInstance().shareCtrl.enabled) {
                if (!AppPrefs.isPremiumEnabled()) {
                    trafficStats = new TrafficStats();
                    trafficStats.upload = 1;
                    trafficStats.download = R.drawable.ic_get_free_time_share_app_icon;
                    trafficStats.name = "+1 Day Pro";
                    trafficStats.duration = R.string.share_the_app;
                    items.add(trafficStats);
                }
            }

            // Code 3 is added only when the rate control is enabled and isAutoAdEnabled returns
            // false.
            if (CommonParams.getInstance().rateCtrl.enabled) {
                if (!AppPrefs.isAutoAdEnabled()) {
                    trafficStats = new TrafficStats();
                    trafficStats.upload = 3;
                    trafficStats.download = R.drawable.ic_get_free_time_five_star_icon;
                    trafficStats.name = "+240mins";
                    trafficStats.duration = R.string.five_star;
                    items.add(trafficStats);
                }
            }

            long[] ids = AppPrefs.getIdList();
            // Code 4 is added while the stored id list holds fewer than five ids. For example,
            // four ids keep the entry and five remove it.
            if (ids.length < 5) {
                trafficStats = new TrafficStats();
                trafficStats.upload = 4;
                trafficStats.download = R.drawable.ic_get_free_time_watch_ads_icon;
                trafficStats.name = "+180mins";
                trafficStats.duration = R.string.watch_ads;
                items.add(trafficStats);
            }

            // Code 6 is added until the boolean preference "g" becomes true. It defaults to false,
            // so the entry shows when the preference was never written.
            boolean gtq = AppPrefs.getInstance().getBoolean("g", false);
            if (!gtq) {
                trafficStats = new TrafficStats();
                trafficStats.upload = 6;
                trafficStats.download = R.drawable.ic_get_free_time_questionnaire_icon;
                trafficStats.name = "+60mins";
                trafficStats.duration = R.string.questionnaire;
                items.add(trafficStats);
            }

            // The items are set before the UI update is posted, so updateContent sees the final
            // count.
            adapter.setItems(items);
            runOnUiThreadSafely(this::updateContent);
        });
    }

    public final void updateContent() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);

        TextView titleView = findView(R.id.title_text_view);
        TextView subtitleView = findView(R.id.subtitle_text_view);
        ImageView noItemsImageView = findView(R.id.no_more_items_image_view);

        // Only the two fixed entries are left: show the empty-state layout
        if (adapter.getItemCount() <= 2) {
            subtitleView.setVisibility(View.VISIBLE);
            noItemsImageView.setVisibility(View.VISIBLE);
            // The empty state shows the subtitle and image and moves the title down to a 47dp top
            // margin. The list state hides both and uses a 20dp margin.
            titleView.setText(R.string.no_items_today);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = AppUtils.dpToPx(47);
            titleView.setLayoutParams(layoutParams);
        } else {
            subtitleView.setVisibility(View.GONE);
            noItemsImageView.setVisibility(View.GONE);
            titleView.setText(R.string.to_get_more_free_time);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = AppUtils.dpToPx(20);
            titleView.setLayoutParams(layoutParams);
        }
    }
}
