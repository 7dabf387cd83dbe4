package app.vpn.request;

import androidx.annotation.NonNull;

import app.core.prefs.CommonPrefs;
import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;
import app.ui.callbacks.FeedbackCallback;

import okhttp3.Response;
import okhttp3.Call;

/**
 * The target must be a FeedbackCallback: every path casts it, so another AdTarget implementation
 * throws ClassCastException.
 */
public final class AdCallback implements ResponseCallback {
    private final AdTarget next;

    public AdCallback(AdTarget adTarget) {
        this.next = adTarget;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            AdTarget adTarget = this.next;
            if (adTarget != null) {
                ((FeedbackCallback) adTarget).onFailure(880006, null);
                return;
            }
            return;
        }
        int code = apiResponse.code;
        // Code 0 stores the current time under "ad" and reports success on the activity's UI
        // thread.
        if (code == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            CommonPrefs.getInstance().putLong("ad", currentTimeMillis);
            AdTarget adTarget2 = this.next;
            if (adTarget2 != null) {
                FeedbackCallback feedbackCallback = (FeedbackCallback) adTarget2;
                feedbackCallback.activity.runOnUiThread(() -> feedbackCallback.onSuccess());
                return;
            }
            return;
        }
        AdTarget adTarget3 = this.next;
        if (adTarget3 != null) {
            ((FeedbackCallback) adTarget3).onFailure(code, apiResponse.message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        AdTarget adTarget = this.next;
        // Transport failures are shown on the UI thread; server errors and 880006 go through
        // reportResult directly.
        if (adTarget != null) {
            ((FeedbackCallback) adTarget).activity.runOnUiThread(() -> adTarget.onFailure(code, message));
        }
    }
}
