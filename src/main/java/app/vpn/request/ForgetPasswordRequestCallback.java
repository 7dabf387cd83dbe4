/*
 * Turns a forgot-password reply into one EmailSentListener call, recording the time on success and
 * reporting the e-mail given at construction.
 */
package app.vpn.request;

import androidx.annotation.NonNull;

import app.core.prefs.CommonPrefs;
import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

/**
 * Records a successful forgot-password request and passes the e-mail on; a null listener drops all
 * results.
 */
public final class ForgetPasswordRequestCallback implements ResponseCallback {
    private final EmailSentListener next;
    private final String email;

    public ForgetPasswordRequestCallback(EmailSentListener listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        // An unparseable body is reported as error 880006 with an empty message rather than null.
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            if (next != null) {
                next.onError(880006, "");
                return;
            }
            return;
        }
        int code = apiResponse.code;
        // Any nonzero code is passed on with the server's message, and nothing is stored.
        if (code != 0) {
            if (next != null) {
                next.onError(code, apiResponse.message);
                return;
            }
            return;
        }
        // The timestamp under "ar" is written whether or not a listener is set.
        CommonPrefs.getInstance().putLong("ar", System.currentTimeMillis());
        if (next != null) {
            next.onSuccess(this.email);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Transport failures reach the listener as they are.
        if (next != null) {
            next.onError(code, message);
        }
    }
}
