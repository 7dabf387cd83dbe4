/*
 * Checks a store purchase against the order-verify endpoint and records the result. verifyPurchase
 * drops tokens already seen. verifyPurchaseInfo forwards to the main process when called elsewhere
 * and sets the token as the account key. verifyOrderWithRetry wraps verifyOrder with retries
 * spaced a minute apart, and verifyOrder sends the request and stores the returned orders. The
 * static inProgress flag allows one verification at a time, retryCount is shared by every retry
 * chain, and each shown exit of verifyOrder clears the account key again.
 */
package app.vpn.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.api.model.OrderListResponse;
import app.api.model.SubscriptionPlan;
import app.api.model.SubscriptionPrefs;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.core.prefs.CommonPrefs;
import app.data.ReferrerDetails;
import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;

import com.android.billingclient.api.Purchase;
import com.valtavo.ss.fragment.dialogfragment.CheckAvailableEmailFragment;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Verifies purchase info against the API and finalizes subscription state.
 */
public class PurchaseVerifier {
    /**
     * Raised just before the request and lowered on every reply path; a call made while it is
     * raised fails at once with 880002.
     */
    public static final AtomicBoolean inProgress = new AtomicBoolean(false);
    /**
     * Counts consecutive retryable failures; it is reset to 0 on success or once the limit is
     * passed.
     */
    public static int retryCount = 0;

    public interface OrderCallback {
        void onError(int code, String msg);

        void onSuccess();
    }

    /**
     * Purchase info callback (consumed in main process).
     */
    public static void verifyPurchaseInfo(ReferrerDetails referrerDetails, final FragmentActivity activity) {
        // When the current process name differs from the package name, the details are sent as a
        // broadcast with code 57 and handled there instead.
        if (!ApiUrls.appContext.getPackageName().equals(AppUtils.getProcessName(ApiUrls.appContext))) {
            JsonUtils.sendSerializableBroadcast(ApiUrls.appContext, "free.vpn.siavpn.action.activity", 57, referrerDetails);
            return;
        }
        String installReferrerString = referrerDetails.referrerUrl;
        // A referrer URL equal to the value stored under "aw" has already been taken up, so it is
        // ignored.
        if (installReferrerString.equals(CommonPrefs.getInstance().getString("aw", null))) {
            return;
        }
        CommonPrefs.setAccountKey(installReferrerString);

        SubscriptionPlan plan = SubscriptionPlan.findPlanById(referrerDetails.referrerClickTime);
        // The order type comes from the known plan; for an unknown id it is 1 when
        // referrerClickTime is a trial SKU and 0 otherwise.
        int orderType = plan != null ? plan.type :
                (JsonUtils.isTrialSku(referrerDetails.referrerClickTime) ? 1 : 0);

        verifyOrderWithRetry(installReferrerString, referrerDetails.referrerClickTime, orderType, activity);
    }

    public static void verifyPurchase(Purchase purchaseData, final FragmentActivity activity) {
        // A null purchase clears the pending code and sends nothing.
        if (purchaseData == null) {
            SubscriptionPrefs.setPendingCode(null);
            return;
        }
        String orderId = purchaseData.getPurchaseToken();
        // The purchase token is skipped when it matches the value under "v" in SubscriptionPrefs
        // or under "aw" in CommonPrefs.
        if (orderId.equals(SubscriptionPrefs.getInstance().getString("v", null))) {
            return;
        }
        if (orderId.equals(CommonPrefs.getInstance().getString("aw", null))) {
            return;
        }
        ReferrerDetails referrerDetails = new ReferrerDetails(purchaseData);
        verifyPurchaseInfo(referrerDetails, activity);
    }

    public static void verifyOrderWithRetry(final String token, final String gsId, final int orderType, final FragmentActivity activity) {
        verifyOrder(token, gsId, orderType, new OrderCallback() {
            @Override
            public void onSuccess() {
                // Success work is posted to DelayedHandler and skipped once the activity is gone.
                // A stored key ending in @mail.example opens the CheckAvailableEmailFragment
                // dialog.
                DelayedHandler.getInstance().post(() -> {
                    if (JsonUtils.isActivityGone(activity)) return;
                    retryCount = 0;
                    if (JsonUtils.hasCredentials() && JsonUtils.getStoredKey().endsWith("@mail.example")) {
                        FragmentManager childFragmentManager = activity.getSupportFragmentManager();
                        CheckAvailableEmailFragment checkAvailableEmailFragment = new CheckAvailableEmailFragment();
                        checkAvailableEmailFragment.showDialog(childFragmentManager);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                DelayedHandler.getInstance().postDelayed(() -> {
                    // Codes 30001, 30005, 10003 and 10002 stop retrying; any other error schedules
                    // another attempt one minute later. Starting from 0, failures one to five each
                    // retry and the sixth resets the count, so a purchase gets at most six
                    // attempts in a row.
                    if (code != 30001 && code != 30005 && code != 10003 && code != 10002) {
                        retryCount++;
                        if (retryCount > 5) {
                            retryCount = 0;
                        } else {
                            verifyOrderWithRetry(token, gsId, orderType, activity);
                        }
                    }
                }, AppUtils.getOneMinuteMillis());
            }
        });
    }

    public static void verifyOrder(String token, String gsId, int type, OrderCallback orderCallback) {
        // Rejects overlapping verifications; the account key is still cleared.
        if (inProgress.get()) {
            if (orderCallback != null) {
                orderCallback.onError(880002, ApiUrls.appContext.getString(R.string.try_again_later));
            }
            CommonPrefs.setAccountKey(null);
            return;
        }
        // Without stored credentials a token is required. With neither, the latest order is
        // cleared and 880001 is reported.
        if (!JsonUtils.hasCredentials() && TextUtils.isEmpty(token)) {
            JsonUtils.saveLatestOrder(null);
            if (orderCallback != null) {
                orderCallback.onError(880001, "");
            }
            CommonPrefs.setAccountKey(null);
            return;
        }
        inProgress.set(true);
        ApiRequest apiRequest = new ApiRequest(ApiUrls.getApiV21Base() + "/order-verify");
        apiRequest.listener = new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
                String format = "get order=" + responseText;
                // A body that fails to parse reports 880006 and ends the verification.
                OrderListResponse responseObj = JsonUtils.parseJson(responseText, OrderListResponse.class);
                if (responseObj == null) {
                    if (orderCallback != null) {
                        orderCallback.onError(880006, "");
                    }
                    CommonPrefs.setAccountKey(null);
                    inProgress.set(false);
                    return;
                }

                int code = responseObj.code;
                if (code != 0) {
                    // Codes 30000, 30001, 30004 and 30005 clear stored credentials and post the
                    // identity-invalid toast. Codes 10000, 10002, 10003, 10005 and 20000 keep the
                    // token as the pending code.
                    if (code == 30001 || code == 30000 || code == 30004 || code == 30005) {
                        if (JsonUtils.hasCredentials()) {
                            DelayedHandler.getInstance().post(IdentityInvalidTask.INSTANCE);
                            JsonUtils.clearAccount();
                        }
                    } else if (code == 10003 || code == 10002 || code == 10000 || code == 10005 || code == 20000) {
                        if (!TextUtils.isEmpty(token)) {
                            SubscriptionPrefs.setPendingCode(token);
                        }
                    }
                    int errCode = responseObj.code;
                    // 30006 is the only nonzero code that continues into the success path below;
                    // all others end here with the error.
                    if (errCode != 30006) {
                        if (orderCallback != null) {
                            orderCallback.onError(errCode, responseObj.msg);
                        }
                        CommonPrefs.setAccountKey(null);
                        inProgress.set(false);
                        return;
                    }
                }

                // On success the token is kept as the pending code, and a missing order list is
                // replaced with an empty one so saveLatestOrder receives a list.
                if (!TextUtils.isEmpty(token)) {
                    SubscriptionPrefs.setPendingCode(token);
                }
                if (responseObj.orders == null) {
                    responseObj.orders = new ArrayList<>();
                }
                JsonUtils.saveLatestOrder(responseObj.orders);
                if (orderCallback != null) {
                    orderCallback.onSuccess();
                }
                CommonPrefs.setAccountKey(null);
                inProgress.set(false);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (orderCallback != null) {
                    orderCallback.onError(errorCode, msg);
                }
                CommonPrefs.setAccountKey(null);
                inProgress.set(false);
            }
        };
        // Order parameters are added only when there is a token, so a credentials-only call sends
        // none of them. Each addition reads the URL builder again and skips it when null.
        if (!TextUtils.isEmpty(token)) {
            HttpUrl.Builder tokenBuilder = apiRequest.url;
            if (tokenBuilder != null) {
                tokenBuilder.addQueryParameter("order_token", token);
            }
            HttpUrl.Builder gsIdBuilder = apiRequest.url;
            if (gsIdBuilder != null) {
                gsIdBuilder.addQueryParameter("gs_id", gsId);
            }
            String orderTypeStr = String.valueOf(type);
            HttpUrl.Builder orderTypeBuilder = apiRequest.url;
            if (orderTypeBuilder != null) {
                orderTypeBuilder.addQueryParameter("order_type", orderTypeStr);
            }
        }
        // The cast selects the send overload that takes a form builder, passing null for it.
        apiRequest.send((FormBody.Builder) null);
    }

}
