package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import app.api.model.SubscriptionPlan;
import app.api.model.SubscriptionPrefs;
import app.core.prefs.CommonPrefs;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.PaymentMethodFragment;
import com.valtavo.ss.fragment.dialogfragment.RequestGoodsFragment;

import free.vpn.siavpn.R;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * J22 and J23: buying through the store; the plan is looked up again by name before the store is asked.
 */
public class StoreTest extends PurchaseTestBase {

    /** J22: the store button asks the store for the plan, and with no store here that ends unpaid. */
    @Test
    public void storeButtonEndsUnpaid() throws Exception {
        MainActivity activity = launchMain();
        activity.showPaymentMethod(SubscriptionPlan.findPlanById("subscription_6month"));
        idle();
        fragment(activity, PaymentMethodFragment.class).getView().findViewById(R.id.google_pay_button).performClick();
        idle();

        assertEquals("No store to buy subscription_6month (subs) in: 3", storeLog());
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, RequestGoodsFragment.class));
        assertFalse(SubscriptionPrefs.isSubscriptionActive());
        assertFalse(requests().stream().anyMatch(r -> r.startsWith("POST /api/v2.1/order-verify")));
    }

    /**
     * J23: with no plans to be had the failure panel shows; retry finds the plan of the same name in
     * the fresh list, and cancel closes without buying.
     */
    @Test
    public void planIsRefreshedByNameWithRetryAndCancel() throws Exception {
        MainActivity activity = launchMain();
        CommonPrefs.getInstance().putString("as", "[]");
        // A plan picked earlier, whose store id has changed since.
        SubscriptionPlan stale = new SubscriptionPlan();
        stale.name = "7 day";
        stale.gsId = "7_day_old";
        serverDown();
        activity.showPaymentMethod(stale);
        idle();
        fragment(activity, PaymentMethodFragment.class).getView().findViewById(R.id.google_pay_button).performClick();
        idle();
        RequestGoodsFragment request = fragment(activity, RequestGoodsFragment.class);
        View failed = request.getView().findViewById(R.id.failed_layout);
        waitFor("the failure panel", () -> {
            idleFor(100);
            return failed.getVisibility() == View.VISIBLE;
        });
        assertEquals("", storeLog());

        System.setProperty("siavpn.api.base", server.baseUrl);
        request.getView().findViewById(R.id.retry_button).performClick();
        waitFor("the store", () -> !storeLog().isEmpty());
        assertEquals("No store to buy 7_days (inapp) in: 3", storeLog());
        assertNull(fragment(activity, RequestGoodsFragment.class));

        ShadowLog.clear();
        CommonPrefs.getInstance().putString("as", "[]");
        serverDown();
        activity.showPaymentMethod(stale);
        idle();
        fragment(activity, PaymentMethodFragment.class).getView().findViewById(R.id.google_pay_button).performClick();
        idle();
        RequestGoodsFragment again = fragment(activity, RequestGoodsFragment.class);
        waitFor("the failure panel", () -> {
            idleFor(100);
            return again.getView().findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE;
        });
        again.getView().findViewById(R.id.cancel_button).performClick();
        idle();
        assertNull(fragment(activity, RequestGoodsFragment.class));
        assertEquals("", storeLog());
    }

    /** What the app asked the store for (the billing stand-in logs each purchase flow). */
    static String storeLog() {
        return ShadowLog.getLogsForTag("BillingClient").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }
}
