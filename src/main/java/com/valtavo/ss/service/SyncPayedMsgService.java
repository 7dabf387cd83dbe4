/*
 * Runs a sticky background service that mirrors Play Billing purchases into app state and counts
 * down free VPN time. onCreate registers a broadcast receiver, registers two message codes with
 * DelayedHandler that call back into handleMessage (250 with the one-second interval, 251 with
 * 60000 ms), connects the billing client and subscribes to EventBus; onDestroy undoes the
 * receiver, handler and EventBus parts. A purchase refresh verifies each purchase signature, keeps
 * the newest purchase and passes it to PurchaseVerifier. The countdown tick reads vpnConnected,
 * freeTimeRunning and lastEventTime, which EventBus handlers set on the main thread.
 */
package com.valtavo.ss.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.launcher.JsonUtils;
import app.api.model.SubscriptionPlan;
import app.api.model.SubscriptionPrefs;
import app.data.AppPrefs;
import app.event.LoginEvent;
import app.event.SubscriptionChangeEvent;
import app.event.TokenEvent;
import app.event.CodeEvent;
import app.vpn.main.event.RefreshPurchasesEvent;
import app.listener.ResultListener;
import app.core.ApiUrls;
import app.ads.interstitial.mopub.ApiHelper;
import app.vpn.request.PurchaseVerifier;
import app.core.DelayedHandler;
import app.core.AppUtils;

import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.reciever.CommonReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SyncPayedMsgService extends Service implements PurchasesUpdatedListener,
        Handler.Callback, ConsumeResponseListener {

    /**
     * Every countdown broadcast is limited to this package through setPackage.
     */
    public static final String VPN_PACKAGE = "free.vpn.siavpn";
    public BillingClient billingClient;
    /**
     * Holds only signature-verified purchases from the last refresh in which every query returned
     * code 0; a failed query leaves the previous list in place.
     */
    public final List<Purchase> purchases = new ArrayList<Purchase>();
    public CommonReceiver commonReceiver;
    /**
     * Set when the countdown should run; only CodeEvent 1 or 2 clears it.
     */
    public boolean freeTimeRunning = false;
    public boolean vpnConnected = false;
    /**
     * Time of the last LoginEvent; for ten seconds after it, the tick will not start the countdown
     * on its own.
     */
    public long lastEventTime;
    /**
     * True from a setup result of 0 until a disconnect; while it is false, refreshPurchases starts
     * a new setup first.
     */
    public boolean billingConnected;
    /**
     * Token of the consume request in flight, used to drop a duplicate request; onConsumeResponse
     * clears it.
     */
    public String purchaseToken;

    public static void startSyncService(Context context) {
        // From Android P the service is started by the check job rather than directly;
        // launchSyncService starts it directly on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CheckSyncJobService.scheduleCheckJob(context);
        } else {
            JsonUtils.startServiceClass(context, SyncPayedMsgService.class);
        }
    }

    public static void launchSyncService(Context context) {
        JsonUtils.startServiceClass(context, SyncPayedMsgService.class);
    }

    public void refreshPurchases() {
        ResultListener listener = result -> {
            if (!result) {
                return;
            }
            // Subscriptions are queried only when the feature is supported; otherwise that slot
            // stays null and both loops skip it.
            Purchase.PurchasesResult subscriptionResult = this.isSubscriptionSupported() ?
                    this.getBillingClient().queryPurchases("subs") : null;
            Purchase.PurchasesResult inappResult = this.getBillingClient().queryPurchases("inapp");
            Purchase.PurchasesResult[] results = new Purchase.PurchasesResult[]{subscriptionResult, inappResult};
            for (Purchase.PurchasesResult item : results) {
                // If any query returned a non-zero code, the whole refresh is abandoned before the
                // list is cleared, so the previous verified purchases remain.
                if (item != null && item.getResponseCode() != 0) {
                    return;
                }
            }
            this.purchases.clear();
            for (Purchase.PurchasesResult item : results) {
                // no subscription result when subscriptions are not supported
                if (item != null) {
                    for (Purchase purchase : item.getPurchasesList()) {
                        try {
                            // Only purchases whose JSON and signature check out against the
                            // embedded key are kept; a check that throws IOException just drops
                            // that purchase.
                            if (ApiHelper.verifyPurchaseSignature("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAolJY/KKeVXOaVLW61YhadmpuoBqd77NsqmAhnvUM6f+Z9LRMxpQjZtqGYXFqJuDw3AxzcQxAYa5+TjA8shdeEi5qwR65cCzX3GrfoOpl4PEV362ySLbSNxz41goWUch+MEO56iaRqn58LSD0v0nZx2QD0fqCC1/k8s1u+g1pSWxh4uRfcvQ7khJShkwORI2zUtZAEuYtmyAtM2QB4C1R/7m3aNyyD0saiaM2vuKBdmpYrX79sZZxEVrJyQVI0klNkMu+JT+rF9K3qJNQ9ctbltWh+GP5azjJeJjUq/Glk+Yj0y/F+M1IyQXmiU3o65Iu6J4JM470ivlJRX+v+QNPQwIDAQAB",
                                    purchase.getOriginalJson(), purchase.getSignature())) {
                                purchases.add(purchase);
                            }
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }
            }
            // Picks the purchase with the latest purchase time among those with a sku. For
            // example, times 100 and 250 give the 250 one. With no purchases, target stays null
            // and null is passed on.
            Purchase target = null;
            for (Purchase item : this.purchases) {
                if (!TextUtils.isEmpty(item.getSku())) {
                    SubscriptionPlan plan = SubscriptionPlan.findPlanById(item.getSku());
                    // A known plan decides trial status, and an unknown sku falls back to
                    // JsonUtils.isTrialSku. Each trial purchase saves its time and token, in list
                    // order.
                    boolean isTrial = plan != null ? plan.isTrial() : JsonUtils.isTrialSku(item.getSku());
                    if (isTrial) {
                        SubscriptionPrefs.saveToken(item.getPurchaseTime(), item.getPurchaseToken());
                    }
                    if (target == null || item.getPurchaseTime() > target.getPurchaseTime()) {
                        target = item;
                    }
                }
            }
            PurchaseVerifier.verifyPurchase( target, null);
        };

        // Reuses the open connection when there is one. Otherwise the same listener runs after
        // setup, and a failed setup passes false, so nothing is queried.
        if (this.billingConnected) {
            listener.onResult(true);
        } else {
            try {
                this.startBillingSetup(listener);
            } catch (Exception e) {
                ApiHelper.reportException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 251: {
                this.refreshPurchases();
                break;
            }
            case 250: {
                // One tick of the free-time countdown, skipped whenever a subscription is active.
                if (!SubscriptionPrefs.isSubscriptionActive()) {
                    // free time running
                    if (vpnConnected && !freeTimeRunning) {
                        // A connection seen within 10,000 ms of a LoginEvent does not start the
                        // countdown. For example, after a login 4 seconds ago this tick waits, and
                        // a tick after the window starts the countdown if the VPN is still
                        // connected.
                        boolean justLogin = System.currentTimeMillis() - lastEventTime < 10_000L;
                        if (!justLogin) {
                            freeTimeRunning = true;
                        }
                    }
                    if (freeTimeRunning) {
                        // The value under "d" defaults to 3 * 3600 = 10800 and drops by one per
                        // tick. At 0 the decrement gives -1, which is clamped back to 0, so the
                        // value stays 0 and refreshState runs again on each further tick while the
                        // countdown is on.
                        long value = AppPrefs.getInstance().getLong("d", 3 * 3_600L);
                        if (--value < 0) {
                            value = 0;
                        }
                        AppPrefs.getInstance().putLong("d", value);
                        try {
                            Intent intent = new Intent();
                            intent.setAction("free.vpn.siavpn.action.activity");
                            intent.setPackage(VPN_PACKAGE);
                            intent.putExtra("key", 51);
                            intent.putExtra("content", value);
                            SyncPayedMsgService.this.sendBroadcast(intent);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            ApiHelper.reportException(throwable);
                        }
                        if (value == 0) {
                            // free time out
                            VpnCoreService.refreshState(this);
                        }
                    }
                }
                break;
            }
        }

        // Every message counts as handled, including unknown codes.
        return true;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Guarded so the receiver is registered once for the service's lifetime; onDestroy
        // unregisters it and clears the field.
        if (this.commonReceiver == null) {
            this.commonReceiver = new CommonReceiver();
            IntentFilter intentFilter = new IntentFilter("free.vpn.siavpn.action.service");
            registerReceiver(this.commonReceiver, intentFilter);
        }

        // Both codes are registered with this service as the token, which removeByToken in
        // onDestroy relies on.
        DelayedHandler.getInstance().startPeriodic(this, 250, AppUtils.getOneSecondMillis(), this);
        DelayedHandler.getInstance().startPeriodic(this, 251, 60000, this);
        // start connection

        this.getBillingClient();
        SubscriptionPrefs.getInstance();
        AppPrefs.getInstance();
        try {
            // The first refresh runs only after a successful setup; after a failed setup, the next
            // 251 message tries the setup again through refreshPurchases.
            startBillingSetup(success -> {
                if (success) {
                    this.refreshPurchases();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
        // EventBus registration comes last, after the billing client and the prefs singletons
        // exist, and onDestroy matches it with unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DelayedHandler.getInstance().removeByToken(this);
        if (commonReceiver != null) {
            try {
                // Unregister errors are ignored so the field is still cleared.
                unregisterReceiver(commonReceiver);
            } catch (Exception ex) {
                // ignore
            }
            commonReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system may recreate the service after killing it and pass a null intent,
        // which this method never reads.
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(TokenEvent event) {
        if (event == null) {
            return;
        }
        // A TokenEvent asks to consume its purchase token.
        this.consumePurchase(event.token);
    }

    public final BillingClient getBillingClient() {
        if (this.billingClient == null) {
            // Created lazily once and then reused, with this service as the purchase update
            // listener.
            this.billingClient = BillingClient.newBuilder(this).setListener(this).build();
        }
        return this.billingClient;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CodeEvent event) {
        // Codes 5 and 6 mark the VPN connected, and 1 and 2 clear both flags and stop the
        // countdown. Code 4 marks the VPN connected and starts the countdown right away, which
        // bypasses the login window.
        switch (event.code) {
            case 6: {
                vpnConnected = true;
                break;
            }
            case 1:
            case 2: {
                vpnConnected = false;
                freeTimeRunning = false;
                break;
            }
            case 4: {
                vpnConnected = true;
                freeTimeRunning = true;
                break;
            }
            case 5: {
                vpnConnected = true;
                break;
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int billingResult, @Nullable List<Purchase> purchases) {

    }

    public void startBillingSetup(ResultListener listener) {
        this.getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A later refresh sees false here and starts a new setup.
                billingConnected = false;
            }

            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                String message = "onBillingSetupFinished: billingResponseCode=" + billingResponseCode;
                // 0 is BillingResponse.OK; any other code reports false and leaves
                // billingConnected as it was.
                if (billingResponseCode == 0) {
                    billingConnected = true;
                    if (listener != null) {
                        listener.onResult(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        });
    }

    public void consumePurchase(final String purchaseToken) {
        if (TextUtils.isEmpty(purchaseToken)) {
            return;
        }
        // A second request for the token already being consumed is dropped until its response
        // arrives.
        if (purchaseToken.equals(this.purchaseToken)) {
            // already consuming
            return;
        }
        this.purchaseToken = purchaseToken;
        this.getBillingClient().consumeAsync(purchaseToken, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(LoginEvent event) {
        this.lastEventTime = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(SubscriptionChangeEvent event) {
        // Acts only on a real change to a non-active subscription while the VPN is connected and
        // its core service runs; it then refreshes the core state and shows the end-of-free-time
        // notification.
        if (!event.changed) {
            return;
        }

        if (SubscriptionPrefs.isSubscriptionActive()) {
            return;
        }

        if (!vpnConnected) {
            return;
        }

        if (!VpnCoreService.isServiceRunning(ApiUrls.appContext)) {
            return;
        }

        VpnCoreService.refreshState(this);
        AppUtils.showEndOfFreeTimeNotification();
    }

    @Override
    public void onConsumeResponse(int billingResult, String purchaseToken) {
        String message = "onConsumeResponse: responseCode=" + billingResult;
        this.purchaseToken = null;
        // 0 is OK and 8 is ITEM_NOT_OWNED. In both cases the saved token and the last check time
        // are reset before purchases are reloaded.
        if (billingResult == 0 ||
                billingResult == 8) {
            SubscriptionPrefs.setSavedToken(null);
            SubscriptionPrefs.setLastCheckTime(0L);
            // now refresh
            refreshPurchases();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(RefreshPurchasesEvent event) {
        refreshPurchases();
    }

    public boolean isSubscriptionSupported() {
        // Any result other than OK, including a disconnected client, counts as unsupported.
        return this.getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingClient.BillingResponse.OK;
    }
}
