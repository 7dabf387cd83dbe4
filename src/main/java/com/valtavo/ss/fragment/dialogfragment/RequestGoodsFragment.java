/*
 * Shows a waiting state while subscription plans load. It then hands the activity the loaded plan
 * whose name matches the callback's plan, or shows a retry panel after an error. Loading starts
 * once the view is inflated and again on each retry tap. The listener is always cast to
 * BaseMainActivity.GoodsCallback, which supplies the plan name, the activity to notify and
 * onCancel.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;
import android.widget.Button;

import app.api.model.SubscriptionPlan;
import app.vpn.request.PlanLoader;
import app.launcher.JsonUtils;

import com.valtavo.ss.activity.BaseMainActivity;

import free.vpn.siavpn.R;

import java.util.List;

public class RequestGoodsFragment extends BaseDialogFragment {
    /**
     * Declares no methods. Any listener set here must in fact be a BaseMainActivity.GoodsCallback,
     * or the casts below throw ClassCastException.
     */
    public interface Callback {
    }

    public View failedLayout;
    public Callback listener;

    @Override
    public boolean shouldInterceptBackKey() {
        return true;
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public float getDimAmount() {
        return 0.2F;
    }

    /**
     * Each call shows the waiting dialog and hides the failure panel first, so a retry starts from
     * the same state as the first load.
     */
    public final void loadGoods() {
        JsonUtils.showWaitingDialog(activity);
        failedLayout.setVisibility(View.GONE);
        PlanLoader.loadPlans(new PlanLoader.PlansCallback() {

            @Override
            public void onPlans(List<SubscriptionPlan> plans) {
                runOnUiThreadSafely(() -> {
                    JsonUtils.dismissDialog();
                    if (listener != null) {
                        // Plans are matched by exact name. If the list is null, empty or has no
                        // match, onPlanSelected receives null. The dialog closes after either
                        // outcome, even with no listener.
                        String planName = ((BaseMainActivity.GoodsCallback) listener).plan.name;
                        SubscriptionPlan newPlan = null;
                        if (plans != null && plans.size() > 0) {
                            for (final SubscriptionPlan plan : plans) {
                                if (planName.equals(plan.name)) {
                                    newPlan = plan;
                                    break;
                                }
                            }
                        }
                        ((BaseMainActivity.GoodsCallback) listener).activity.onPlanSelected(newPlan);
                    }
                    dismiss();
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // The failure panel appears one second after the error, and not at all if the
                // activity is gone by then; the waiting dialog stays up until that moment.
                getDelayedHandler().postDelayed(() -> {
                    if (isActivityGone()) {
                        return;
                    }
                    JsonUtils.dismissDialog();
                    failedLayout.setVisibility(View.VISIBLE);
                }, 1000);
            }
        });
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public String getFragmentTag() {
        return "request_login";
    }

    @Override
    public int getLayoutId() {
        return R.layout.request_goods_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button: {
                loadGoods();
                break;
            }
            case R.id.cancel_button: {
                dismiss();
                if (listener != null) {
                    ((BaseMainActivity.GoodsCallback) listener).onCancel();
                }
                break;
            }
        }
    }

    @Override
    public void onViewInflated() {
        failedLayout = findView(R.id.failed_layout);

        final Button retryButton = findView(R.id.retry_button);
        final Button cancelButton = findView(R.id.cancel_button);

        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        failedLayout.setVisibility(View.GONE);

        getDelayedHandler().post(this::loadGoods);
    }
}
