package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;

import app.api.model.SubscriptionPrefs;
import app.core.prefs.CommonPrefs;
import app.vpn.request.PurchaseVerifier;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreAccount;
import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.service.CheckSyncJobService;
import com.valtavo.ss.service.SyncPayedMsgService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J24: the store purchases are read in the VPN service's process and verified with the server in the main one.
 */
public class SyncTest extends PurchaseTestBase {

    /** J24: a purchase the store confirmed goes to the server's order check, which sets the subscription. */
    @Test
    public void storePurchaseIsVerifiedAndSetsTheSubscription() throws Exception {
        launchMain();
        Purchase purchase = StoreAccount.buy(BillingClient.SkuType.SUBS, "subscription_years", "tok-24", System.currentTimeMillis());
        server.addPurchase("tok-24", "subscription_years");
        // After the signature check the service process hands the purchase to the main process.
        runAs(":core");
        PurchaseVerifier.verifyPurchase(purchase, null);
        runAs("");
        waitFor("the order check", () -> SubscriptionPrefs.isSubscriptionActive() && CommonPrefs.getInstance().getString("aw", null) == null);

        assertTrue(requests().stream().anyMatch(r -> r.startsWith(
                "POST /api/v2.1/order-verify?order_token=tok-24&gs_id=subscription_years&order_type=0&")));
        assertTrue(SubscriptionPrefs.getSubscriptionExpireTime() > System.currentTimeMillis() + 360L * 24 * 3600 * 1000);
        assertEquals(0, SubscriptionPrefs.getSubscriptionType());
        assertEquals(0, SubscriptionPrefs.getSubscriptionCount());
        assertEquals("tok-24", SubscriptionPrefs.getInstance().getString("v", null));
    }

    /**
     * The VPN service's periodic sync schedules the job that starts the sync service; a purchase not
     * signed with the store's key is dropped: not kept as a trial, not handed on.
     */
    @Test
    public void syncStartsFromTheVpnServiceAndDropsUnsignedPurchases() throws Exception {
        runAs(":core");
        StoreAccount.buy(BillingClient.SkuType.INAPP, "7_days", "tok-unsigned", System.currentTimeMillis());
        Robolectric.buildService(VpnCoreService.class).create();
        idleFor(10_000);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(1001));

        Robolectric.buildService(CheckSyncJobService.class).create().get().onStartJob(null);
        // Android drops the job once onStartJob returned false; the run has asked for the next one.
        scheduler.cancel(1001);
        assertNotNull(startRequestedService(SyncPayedMsgService.class));
        idle();
        assertNotNull(scheduler.getPendingJob(1001));
        assertNull(SubscriptionPrefs.getInstance().getString("x", null));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getIntExtra("key", 0) == 57);
        }
    }
}
