/*
 * Receives update, removal and load events for a single subscription plan.
 */
package app.listener;

import app.api.model.SubscriptionPlan;

/**
 * 订阅计划事件监听。
 *
 */
public interface ItemListener {
    void onUpdated(SubscriptionPlan plan);
    void onRemoved(SubscriptionPlan plan);
    void onLoaded(SubscriptionPlan plan);
}
