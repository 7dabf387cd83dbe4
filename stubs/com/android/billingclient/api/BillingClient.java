package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for BillingClient of Google Play Billing Library 1.x (com.android.billingclient:billing,
 * not served). There is no Play Store here, so it answers unpaid: it holds no purchase unless a test
 * adds one through {@link #addPurchase} (package-private, for tests only). Connecting succeeds,
 * consuming removes a held purchase, and a purchase flow ends with nothing bought. As in the library,
 * the answers of the asynchronous calls arrive on the main thread.
 */
public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases a test has added, by sku type; shared by every client, like the user's store account. */
    private static final Map<String, List<Purchase>> heldPurchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * For tests only: holds a purchase of the given sku type as if it had been bought in the store.
     */
    static void addPurchase(String skuType, Purchase purchase) {
        synchronized (heldPurchases) {
            List<Purchase> list = heldPurchases.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                heldPurchases.put(skuType, list);
            }
            list.add(purchase);
        }
    }

    public void startConnection(@NonNull final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public int isFeatureSupported(String feature) {
        return ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        if (TextUtils.isEmpty(skuType)) {
            return new Purchase.PurchasesResult(BillingResponse.DEVELOPER_ERROR, null);
        }
        synchronized (heldPurchases) {
            List<Purchase> held = heldPurchases.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    held == null ? new ArrayList<>() : new ArrayList<>(held));
        }
    }

    public void consumeAsync(final String purchaseToken, @NonNull final ConsumeResponseListener consumeListener) {
        final int responseCode;
        if (!ready) {
            responseCode = BillingResponse.SERVICE_DISCONNECTED;
        } else if (TextUtils.isEmpty(purchaseToken)) {
            responseCode = BillingResponse.DEVELOPER_ERROR;
        } else {
            responseCode = removeHeld(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        mainHandler.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }

    /**
     * No store is here to pay in: the flow ends at once with BILLING_UNAVAILABLE, told to the
     * purchases listener with no purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode = ready ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.SERVICE_DISCONNECTED;
        Log.w("BillingClient", "No store to buy " + params.getSku() + " (" + params.getSkuType() + ") in: " + responseCode);
        mainHandler.post(() -> listener.onPurchasesUpdated(responseCode, null));
        return responseCode;
    }

    private static boolean removeHeld(String purchaseToken) {
        synchronized (heldPurchases) {
            for (List<Purchase> list : heldPurchases.values()) {
                for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                    if (purchaseToken.equals(it.next().getPurchaseToken())) {
                        it.remove();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
