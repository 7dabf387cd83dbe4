package com.valtavo.ss.activity;

import androidx.fragment.app.FragmentActivity;

import app.api.model.SubscriptionPlan;

import com.valtavo.ss.fragment.dialogfragment.RequestGoodsFragment;

public abstract class BaseMainActivity extends FragmentActivity {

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

    public void onPlanSelected(SubscriptionPlan plan) {
    }
}
