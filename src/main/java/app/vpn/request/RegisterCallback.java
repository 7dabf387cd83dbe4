/*
 * Turns the reply to a register code request into EmailSentListener calls: a parsed reply with
 * code 0 records the send time and reports the e-mail, while unparsable text, a nonzero code and a
 * transport failure all end in onError.
 */
package app.vpn.request;

import androidx.annotation.NonNull;

import app.core.prefs.CommonPrefs;
import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles the reply to a register code request. Code 0 starts the register cooldown under "ag"
 * and hands the e-mail to onSuccess; a null listener drops all results.
 */
public final class RegisterCallback implements ResponseCallback {
    private final EmailSentListener next;
    private final String email;

    public RegisterCallback(EmailSentListener listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        // Text that JsonUtils cannot parse gives null, reported as code 880006 with an empty
        // message.
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            if (next != null) {
                next.onError(880006, "");
            }
            return;
        }
        if (apiResponse.code != 0) {
            if (next != null) {
                next.onError(apiResponse.code, apiResponse.message);
            }
            return;
        }
        // The timestamp is written before onSuccess runs, so the listener already sees it, and it
        // is written even when the listener is null.
        CommonPrefs.getInstance().putLong("ag", System.currentTimeMillis());
        if (next != null) {
            next.onSuccess(email);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Transport failures pass their code and message on unchanged.
        if (next != null) {
            next.onError(code, message);
        }
    }
}
