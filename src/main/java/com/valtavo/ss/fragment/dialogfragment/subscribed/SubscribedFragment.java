/*
 * Full-screen dialog that loads purchasable plans and shows them in a list, switching between
 * loading, failed and list views. initViews wires the views, registers this fragment as the
 * handler for the failure message and calls loadSkus. loadSkus shows the loading view and asks
 * PlanLoader for plans through a SubscribedCallback tied to this fragment. Results arrive through
 * the static updateItems, which fills the list, or through scheduleFailure, which shows the failed
 * view a second later via handleMessage. Retry repeats loadSkus, and a tapped plan is passed to
 * the FragmentSkuListener.
 */
package com.valtavo.ss.fragment.dialogfragment.subscribed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.mopub.ApiHelper;
import app.api.model.SubscriptionPlan;
import app.ui.subscribed.SubscribedCallback;
import app.vpn.request.PlanLoader;

import com.valtavo.ss.fragment.dialogfragment.LastSwipeBackDialogFragment;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribedFragment extends LastSwipeBackDialogFragment implements SubscribedAdapter.SkuSelectListener, Handler.Callback {

    /**
     * Message code shared by the handler registration, scheduleFailure and handleMessage.
     */
    private static final int MSG_PLAN_FAILURE = 220;
    public SubscribedAdapter adapter;
    public RecyclerView recyclerView;
    public View loadingView;
    public FragmentSkuListener listener;
    public View failedView;

    public static SubscribedFragment find(FragmentManager fragmentManager) {
        // Uses the same tag that getTagName returns, and yields null when no fragment has that tag
        // or the fragment found is of another type.
        Fragment fragment = fragmentManager.findFragmentByTag("subscribed");
        if (fragment instanceof SubscribedFragment)
            return (SubscribedFragment) fragment;
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.subscribed_fragment;
    }

    @Override
    public String getTagName() {
        return "subscribed";
    }

    @Override
    public boolean shouldFitStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        recyclerView = findViewSafe(R.id.recycler_view);
        Button retryButton = findViewSafe(R.id.retry_button);
        loadingView = findViewSafe(R.id.loading_layout);
        failedView = findViewSafe(R.id.failed_layout);

        ApiHelper.logEvent("goto_upgrade_fragment");

        // Registers before the first load so that a failure posted by scheduleFailure reaches
        // handleMessage.
        getDelayedHandler().register(this, MSG_PLAN_FAILURE, this);

        setupBackButton();

        retryButton.setOnClickListener(this);

        adapter = new SubscribedAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadSkus();
    }

    public final void loadSkus() {

        runIfAlive(() -> {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
        });

        // The views switch to loading first; the plan request itself is skipped when isInvalid
        // reports true.
        if (isInvalid())
            return;

        PlanLoader.loadPlans(new SubscribedCallback(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAN_FAILURE:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                break;
        }
        // Returns true for every message, including ones with other codes.
        return true;
    }

    public static void scheduleFailure(SubscribedFragment fragment){
        // The failed view appears 1000 ms after the failure is reported, not at once.
        fragment.getDelayedHandler().postAfter(MSG_PLAN_FAILURE, 1000L);
    }

    public static void updateItems(SubscribedFragment fragment, List<SubscriptionPlan> list){
        fragment.showItems(list);
    }

    public final void showItems(List<SubscriptionPlan> plans) {
        runIfAlive(() -> {
            List<SubscriptionPlan> items = new ArrayList<>();
            // A fresh SubscriptionPlan is put in front as the header row; setItems keeps a plan
            // with no name first.
            items.add(new SubscriptionPlan());
            items.addAll(plans);
            adapter.setItems(items);

            // The list is shown only after the adapter has its items, so the loading view is not
            // replaced by an empty list.
            runIfAlive(() -> {
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
            });
        });
    }

    public void setListener(FragmentSkuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                loadSkus();
                break;
        }
    }

    @Override
    public void onSkuSelected(SubscriptionPlan plan) {
        if (listener != null) {
            listener.onSkuSelected(plan);
        }
    }

    public interface FragmentSkuListener {
        void onSkuSelected(SubscriptionPlan plan);
    }

}
