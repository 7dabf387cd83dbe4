package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.api.model.SubscriptionPrefs;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreAccount;
import com.valtavo.ss.service.SyncPayedMsgService;

import org.junit.Test;

/**
 * J25: the 7-day purchase is consumed in the store 7 days after it was bought, so it can be bought again.
 */
public class TrialTest extends PurchaseTestBase {

    @Test
    public void trialPurchaseIsConsumedSevenDaysAfterItWasBought() throws Exception {
        long day = 24 * 3600 * 1000L;
        runAs(":core");
        long sixDaysAgo = System.currentTimeMillis() - 6 * day;
        StoreAccount.buy(BillingClient.SkuType.INAPP, "7_days", "tok-trial", sixDaysAgo);
        // An earlier sync kept the trial purchase's token and time.
        SubscriptionPrefs.saveToken(sixDaysAgo, "tok-trial");
        SyncPayedMsgService.launchSyncService(app);
        startRequestedService(SyncPayedMsgService.class);
        idleFor(2000);
        assertEquals("tok-trial", SubscriptionPrefs.getInstance().getString("x", null));

        long eightDaysAgo = System.currentTimeMillis() - 8 * day;
        SubscriptionPrefs.saveToken(eightDaysAgo, "tok-trial");
        idleFor(2000);
        assertNull(SubscriptionPrefs.getInstance().getString("x", null));
        assertEquals(0L, SubscriptionPrefs.getInstance().getLong("w", -1L));
    }
}
