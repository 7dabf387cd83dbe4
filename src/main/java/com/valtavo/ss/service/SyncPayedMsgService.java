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

import b.b.a.a.b_2;
import b.b.a.a.c_2;
import b.b.a.a.d_2;
import b.b.a.a.e_2;
import b.b.a.a.g_2;
import b.b.a.a.i;
import b.b.a.a.j;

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
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

public class SyncPayedMsgService extends Service implements j,
        Handler.Callback, g_2 {

    public static final String VPN_PACKAGE = "free.vpn.siavpn";
    public b_2 billingClient;
    public final List<i> purchases = new ArrayList<i>();
    public CommonReceiver commonReceiver;
    public boolean freeTimeRunning = false;
    public boolean vpnConnected = false;
    public long lastEventTime;
    public boolean billingConnected;
    public String purchaseToken;

    public static void startSyncService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CheckSyncJobService.scheduleCheckJob(context);
        } else {
            JsonUtils.startService(context, SyncPayedMsgService.class);
        }
    }

    public static void launchSyncService(Context context) {
        JsonUtils.startService(context, SyncPayedMsgService.class);
    }

    public void refreshPurchases() {
        ResultListener listener = result -> {
            if (!result) {
                return;
            }
            i.a_2 subscriptionResult = this.isSubscriptionSupported() ?
                    this.getBillingClient().a("subs") : null;
            i.a_2 inappResult = this.getBillingClient().a("inapp");
            i.a_2[] results = new i.a_2[]{subscriptionResult, inappResult};
            for (i.a_2 item : results) {
                if (item != null && item.b != 0) {
                    return;
                }
            }
            this.purchases.clear();
            for (i.a_2 item : results) {
                // no subscription result when subscriptions are not supported
                if (item != null) {
                    for (i purchase : item.a) {
                        try {
                            if (ApiHelper.verifyPurchaseSignature("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAolJY/KKeVXOaVLW61YhadmpuoBqd77NsqmAhnvUM6f+Z9LRMxpQjZtqGYXFqJuDw3AxzcQxAYa5+TjA8shdeEi5qwR65cCzX3GrfoOpl4PEV362ySLbSNxz41goWUch+MEO56iaRqn58LSD0v0nZx2QD0fqCC1/k8s1u+g1pSWxh4uRfcvQ7khJShkwORI2zUtZAEuYtmyAtM2QB4C1R/7m3aNyyD0saiaM2vuKBdmpYrX79sZZxEVrJyQVI0klNkMu+JT+rF9K3qJNQ9ctbltWh+GP5azjJeJjUq/Glk+Yj0y/F+M1IyQXmiU3o65Iu6J4JM470ivlJRX+v+QNPQwIDAQAB",
                                    purchase.a, purchase.b_4)) {
                                purchases.add(purchase);
                            }
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }
            }
            i target = null;
            for (i item : this.purchases) {
                if (!TextUtils.isEmpty(item.c())) {
                    SubscriptionPlan plan = SubscriptionPlan.findPlanById(item.c());
                    boolean isTrial = plan != null ? plan.isTrial() : JsonUtils.isTrialSku(item.c());
                    if (isTrial) {
                        SubscriptionPrefs.saveToken(item.a(), item.b());
                    }
                    if (target == null || item.a() > target.a()) {
                        target = item;
                    }
                }
            }
            PurchaseVerifier.verifyPurchase( target, null);
        };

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
                if (!SubscriptionPrefs.isSubscriptionActive()) {
                    // free time running
                    if (vpnConnected && !freeTimeRunning) {
                        boolean justLogin = System.currentTimeMillis() - lastEventTime < 10_000L;
                        if (!justLogin) {
                            freeTimeRunning = true;
                        }
                    }
                    if (freeTimeRunning) {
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
        if (this.commonReceiver == null) {
            this.commonReceiver = new CommonReceiver();
            IntentFilter intentFilter = new IntentFilter("free.vpn.siavpn.action.service");
            registerReceiver(this.commonReceiver, intentFilter);
        }

        DelayedHandler.getInstance().startPeriodic(this, 250, AppUtils.getOneSecondMillis(), this);
        DelayedHandler.getInstance().startPeriodic(this, 251, 60000, this);
        // start connection

        this.getBillingClient();
        SubscriptionPrefs.getInstance();
        AppPrefs.getInstance();
        try {
            startBillingSetup(success -> {
                if (success) {
                    this.refreshPurchases();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DelayedHandler.getInstance().removeByToken(this);
        if (commonReceiver != null) {
            try {
                unregisterReceiver(commonReceiver);
            } catch (Exception ex) {
                // ignore
            }
            commonReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(TokenEvent event) {
        if (event == null) {
            return;
        }
        this.consumePurchase(event.token);
    }

    public final b_2 getBillingClient() {
        if (this.billingClient == null) {
            this.billingClient = new c_2(this, this);
        }
        return this.billingClient;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CodeEvent event) {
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
    public void a(int billingResult, @Nullable List<i> purchases) {

    }

    public void startBillingSetup(ResultListener listener) {
        this.getBillingClient().a(new e_2() {
            @Override
            public void a() {
                billingConnected = false;
            }

            @Override
            public void a(int billingResponseCode) {
                String message = "onBillingSetupFinished: billingResponseCode=" + billingResponseCode;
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
        if (purchaseToken.equals(this.purchaseToken)) {
            // already consuming
            return;
        }
        this.purchaseToken = purchaseToken;
        c_2 client = (c_2) this.getBillingClient();

        if (!client.a()) {
            a(-1, (String) null);
        }

        if (TextUtils.isEmpty(purchaseToken)) {
            b.b.a.b.a_2.c("BillingClient", "Please provide a valid purchase token got from queryPurchases result.");
            a(5, purchaseToken);
        } else {
            b.b.a.a.d_2 runnable = new d_2(client, purchaseToken, this);
            if (client.j == null) {
                client.j = Executors.newFixedThreadPool(b.b.a.b.a_2.a);
            }
            client.j.submit(runnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(LoginEvent event) {
        this.lastEventTime = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(SubscriptionChangeEvent event) {
        if (!event.changed) {
            return;
        }

        if (SubscriptionPrefs.isSubscriptionActive()) {
            return;
        }

        if (!vpnConnected) {
            return;
        }

        if (JsonUtils.isServiceRunning(ApiUrls.appContext, JsonUtils.serviceClass.getName())) {
            return;
        }

        VpnCoreService.refreshState(this);
        AppUtils.showEndOfFreeTimeNotification();
    }

    @Override
    public void a(int billingResult, String purchaseToken) {
        String message = "onConsumeResponse: responseCode=" + billingResult;
        this.purchaseToken = null;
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
        c_2 client = (c_2) this.getBillingClient();
        final String skuType = "subscriptions";
        int responseCode;
        if (!client.a()) {
            responseCode = -1;
        } else {
            switch (skuType) {
                case "subscriptions": {
                    if (!client.g) {
                        responseCode = -2;
                    } else {
                        responseCode = 0;
                    }
                    break;
                }
                default: {
                    b.b.a.b.a_2.c("BillingClient", "Unsupported feature: " + skuType);
                    responseCode = 5;
                    break;
                }
            }
        }
        return responseCode == 0;
    }
}
