/*
 * Runs the unsubscribe request once the user confirms a selection dialog; cancelling does nothing.
 * On confirm it shows a waiting dialog and sends a request to the order/unsubscribe endpoint. A
 * body that parses to an ApiResponse is treated as success, whatever its contents. In that case it
 * logs an analytics event and then shows a toast and dismisses the dialog.
 */
package app.ui.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.data.ApiResponse;
import app.api.model.Subscription;
import app.core.ApiUrls;
import app.ads.interstitial.mopub.ApiHelper;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;
import app.launcher.JsonUtils;

import com.valtavo.ss.fragment.dialogfragment.BasePersonalCenterFragment;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import okhttp3.Response;
import okhttp3.Call;

import free.vpn.siavpn.R;

/**
 * A callback to invoke unsubscribe request for BasePersonalCenterFragment.
 */
public class PersonalCenterUnsubscribeListener implements SelectionFragment.SelectionListener {

    public final BasePersonalCenterFragment fragment;

    public PersonalCenterUnsubscribeListener(BasePersonalCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        JsonUtils.showWaitingDialog(fragment.activity);
        ApiRequest request = new ApiRequest(ApiUrls.getApiV21Base() + "/order/unsubscribe");
        request.listener = new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String body) {
                final ApiResponse res = JsonUtils.parseJson(body, ApiResponse.class);
                // An unparseable body is reported through showErrorFor with the fixed code 880006
                // and a null message.
                if (res == null) {
                    BasePersonalCenterFragment.showErrorFor(fragment, 880006, null);
                    return;
                }

                // Logged only when the fragment holds a subscription; its name is sent as sku_id
                // under the event name credit_unsubscribe.
                Subscription currentSubscription = fragment.subscription;
                if (currentSubscription != null) {
                    String skuId = currentSubscription.name;
                    Bundle params = new Bundle();
                    params.putString("sku_id", skuId);
                    ApiHelper.logAnalyticsEvent("credit_unsubscribe", params);
                }

                // The toast and dialog dismissal run only through runIfAlive, after the analytics
                // step.
                fragment.runIfAlive(() -> {
                    fragment.showToast(R.string.unsubscribe_successfully);
                    JsonUtils.dismissDialog();
                });
            }

            @Override
            public void onFailure(int code, String message) {
                BasePersonalCenterFragment.showErrorFor(fragment, code, message);
            }
        };
        // Sent only after the listener is assigned, so the callback is in place before any
        // response.
        request.send(null);
    }

    @Override
    public void onCancel() {

    }
}
