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
 * Handles the reply to a feedback. The target must be a FeedbackCallback: every path casts it, so
 * another FeedbackListener implementation throws ClassCastException.
 */
public final class FeedbackRequestCallback implements ResponseCallback {
    private final FeedbackListener next;

    public FeedbackRequestCallback(FeedbackListener listener) {
        this.next = listener;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            if (next != null) {
                ((FeedbackCallback) next).onFailure(880006, null);
                return;
            }
            return;
        }
        int code = apiResponse.code;
        // Code 0 stores the current time under "ad" and reports success on the activity's UI
        // thread.
        if (code == 0) {
            CommonPrefs.getInstance().putLong("ad", System.currentTimeMillis());
            if (next != null) {
                FeedbackCallback feedbackCallback = (FeedbackCallback) next;
                feedbackCallback.activity.runOnUiThread(() -> feedbackCallback.onSuccess());
                return;
            }
            return;
        }
        if (next != null) {
            ((FeedbackCallback) next).onFailure(code, apiResponse.message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Transport failures are shown on the UI thread; server errors and 880006 go to the
        // target directly.
        if (next != null) {
            ((FeedbackCallback) next).activity.runOnUiThread(() -> next.onFailure(code, message));
        }
    }
}
