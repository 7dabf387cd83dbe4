package com.valtavo.ss.activity;

import androidx.fragment.app.FragmentActivity;

import app.api.model.SubscriptionPlan;
import app.core.AppUtils;
import app.launcher.JsonUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.valtavo.ss.fragment.dialogfragment.RequestGoodsFragment;
import com.valtavo.ss.service.SyncPayedMsgService;

import free.vpn.siavpn.R;

import java.util.List;

/**
 * Buys a plan through the store: the plan refreshed by RequestGoodsFragment goes to the billing flow,
 * and what the store reports as bought goes to the sync service, which checks it and has the server verify it.
 */
public abstract class BaseMainActivity extends FragmentActivity implements PurchasesUpdatedListener {

    /**
     * Hands the plan refreshed by RequestGoodsFragment back to the activity that asked for it.
     */
    public static class GoodsCallback implements RequestGoodsFragment.Callback {
        public final BaseMainActivity activity;
        public final SubscriptionPlan plan;

        public GoodsCallback(BaseMainActivity activity, SubscriptionPlan plan) {
            this.activity = activity;
            this.plan = plan;
        }

        public void onCancel() {
        }
    }

    public BillingClient billingClient;

    public void onPlanSelected(SubscriptionPlan plan) {
        if (plan == null) {
            AppUtils.showToast(R.string.try_again_later);
            return;
        }
        JsonUtils.logCheckoutInitiated(plan.gsId, "google_pay");
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingClient.launchBillingFlow(BaseMainActivity.this, BillingFlowParams.newBuilder().setSku(plan.gsId)
                            .setType(plan.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build());
                } else {
                    AppUtils.showToast(R.string.try_again_later);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                JsonUtils.logPurchase(purchase.getSku(), "google_pay");
            }
            // The sync service checks the store's signature and hands the purchase to the order check.
            SyncPayedMsgService.launchSyncService(this);
        } else if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
            AppUtils.showToast(R.string.try_again_later);
        }
    }
}
