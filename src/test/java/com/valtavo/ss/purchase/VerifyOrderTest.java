package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.api.model.SubscriptionPrefs;
import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;
import app.vpn.request.PurchaseVerifier;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreAccount;

import free.vpn.siavpn.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the server's order check (PurchaseVerifier.verifyOrder and its retries).
 */
public class VerifyOrderTest extends PurchaseTestBase {

    private static long orderChecks() {
        return requests().stream().filter(r -> r.startsWith("POST /api/v2.1/order-verify")).count();
    }

    /** Waits until the server got that many order checks and the app has handled the last answer. */
    private static void awaitOrderChecks(int count) throws Exception {
        waitFor(count + " order checks", () -> orderChecks() == count && !PurchaseVerifier.inProgress.get());
    }

    /** With no login and no purchase token there is nothing to check: the stored subscription is wiped. */
    @Test
    public void noLoginAndNoTokenWipesTheSubscription() throws Exception {
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 3600_000);
        CommonPrefs.getInstance().putString("av", "stored order");
        int[] error = {0};
        PurchaseVerifier.verifyOrder(null, null, 0, new PurchaseVerifier.OrderCallback() {
            @Override
            public void onError(int code, String msg) {
                error[0] = code;
            }

            @Override
            public void onSuccess() {
            }
        });
        assertEquals(880001, error[0]);
        assertEquals(0L, SubscriptionPrefs.getSubscriptionExpireTime());
        assertNull(CommonPrefs.getAppVersion());
        assertEquals(0, orderChecks());
    }

    /** A session the server no longer knows signs the user out, with a toast, and is not retried. */
    @Test
    public void invalidSessionSignsOut() throws Exception {
        JsonUtils.updateCredentials("gone@example.com", "ended-session");
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 3600_000);
        PurchaseVerifier.verifyOrderWithRetry(null, null, 0, null);
        awaitOrderChecks(1);
        idle();
        assertFalse(JsonUtils.hasCredentials());
        assertEquals(app.getString(R.string.identity_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(SubscriptionPrefs.isSubscriptionActive());
        idleFor(60_000);
        assertEquals(1, orderChecks());
    }

    /**
     * An order the server doesn't know is marked pending and not retried, and the sync skips it from
     * then on; an order of another account is retried each minute, six attempts in all.
     */
    @Test
    public void storeOrderCodesSetThePendingOrderAndTheRetries() throws Exception {
        Purchase unknown = StoreAccount.buy(BillingClient.SkuType.SUBS, "subscription_month", "tok-unknown", 1L);
        PurchaseVerifier.verifyPurchase(unknown, null);
        awaitOrderChecks(1);
        assertEquals("tok-unknown", SubscriptionPrefs.getInstance().getString("v", null));
        idleFor(60_000);
        PurchaseVerifier.verifyPurchase(unknown, null);
        idleFor(60_000);
        assertEquals(1, orderChecks());

        // Another account has claimed this purchase.
        server.addPurchase("tok-taken", "subscription_month");
        HttpURLConnection claim = (HttpURLConnection) new URL(server.baseUrl
                + "/api/v2.1/order-verify?order_token=tok-taken").openConnection();
        claim.setRequestMethod("POST");
        claim.setRequestProperty("Authorization", session("other@example.com"));
        claim.getInputStream().readAllBytes();

        PurchaseVerifier.verifyPurchase(StoreAccount.buy(BillingClient.SkuType.SUBS, "subscription_month", "tok-taken", 2L), null);
        // The claim and six attempts.
        for (int checks = 3; checks <= 8; checks++) {
            awaitOrderChecks(checks);
            idleFor(60_000);
        }
        idleFor(60_000);
        assertEquals(8, orderChecks());
    }
}
