package app.data;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

public class ReferrerDetails implements Serializable {
    public String referrerUrl;
    public String referrerClickTime;

    /**
     * Copies getPurchaseToken() into referrerUrl and getSku() into referrerClickTime once, at construction.
     */
    public ReferrerDetails(Purchase details) {
        referrerUrl = details.getPurchaseToken();
        referrerClickTime = details.getSku();
    }
}
