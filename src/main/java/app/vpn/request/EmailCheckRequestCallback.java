/*
 * Turns an e-mail check HTTP reply into one listener call. A parsed code of 0 records the time and
 * reports the e-mail given at construction; anything else reports an error.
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
 * Forwards e-mail check results to an EmailCheckListener; a null listener drops them.
 */
public final class EmailCheckRequestCallback implements ResponseCallback {
    private final EmailCheckListener next;
    private final String email;

    public EmailCheckRequestCallback(EmailCheckListener listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        // An unparseable body becomes error 880006 with a null message.
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            if (next != null) {
                next.onError(880006, null);
                return;
            }
            return;
        }
        int code = apiResponse.code;
        if (code == 0) {
            // The success time is stored under "ag" before the listener runs, even when no
            // listener is set.
            CommonPrefs.getInstance().putLong("ag", System.currentTimeMillis());
            if (next != null) {
                next.onSuccess(this.email);
                return;
            }
            return;
        }
        if (next != null) {
            next.onError(code, apiResponse.message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (next != null) {
            next.onError(code, message);
        }
    }
}
