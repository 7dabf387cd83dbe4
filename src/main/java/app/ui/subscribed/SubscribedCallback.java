/*
 * Routes the result of loading subscription plans to a SubscribedFragment. A plan list goes to
 * updateItems and an error goes to scheduleFailure.
 */
package app.ui.subscribed;

import app.vpn.request.PlanLoader;
import app.api.model.SubscriptionPlan;

import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;

import java.util.List;

public class SubscribedCallback implements PlanLoader.PlansCallback {
    /**
     * subscribedFragment：碎片
     */
    public final SubscribedFragment subscribedFragment;

    public SubscribedCallback(SubscribedFragment subscribedFragment) {
        this.subscribedFragment = subscribedFragment;
    }


    /**
     * 被动触发：获取成功的反馈。
     *
     * @param plans 订阅计划列表
     */
    @Override
    public void onPlans(List<SubscriptionPlan> plans) {
        SubscribedFragment.updateItems(subscribedFragment, plans);
    }

    /**
     * 被动触发：获取失败的反馈。
     *
     * @param code    错误码
     * @param message 错误信息
     */
    @Override
    public void onError(int code, String message) {
        // The error code and message are dropped; only the fragment is passed on.
        SubscribedFragment.scheduleFailure(subscribedFragment);
    }
}
