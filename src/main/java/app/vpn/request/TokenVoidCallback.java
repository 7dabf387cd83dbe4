/*
 * Checks a reply that should carry a token, stores it with the e-mail given at construction
 * through JsonUtils.updateCredentials, and reports a plain success or an error code to a
 * VoidResultListener. A null listener drops results, but a valid token is still stored.
 */
package app.vpn.request;

import androidx.annotation.NonNull;

import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

import java.util.Map;

/**
 * Parses a token payload from the API, stores it and notifies the listener.
 */
public final class TokenVoidCallback implements ResponseCallback {
    private final VoidResultListener next;
    private final String email;

    public TokenVoidCallback(VoidResultListener listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        // An unparseable body is reported as 880006 with an empty message.
        if (apiResponse == null) {
            if (next != null) {
                next.onError(880006, "");
                return;
            }
            return;
        }
        int code = apiResponse.code;
        // A nonzero code passes the server's message on.
        if (code != 0) {
            if (next != null) {
                next.onError(code, apiResponse.message);
                return;
            }
            return;
        }
        Object payload = apiResponse.payload;
        // A payload that is not a map, or a map without a token, is reported as 880005 with an
        // empty message.
        if (!(payload instanceof Map)) {
            if (next != null) {
                next.onError(880005, "");
                return;
            }
            return;
        }
        Map map = (Map) payload;
        if (map.get("token") == null) {
            if (next != null) {
                next.onError(880005, "");
                return;
            }
            return;
        }
        // Credentials are updated before onSuccess runs.
        JsonUtils.updateCredentials(this.email, (String) map.get("token"));
        if (next != null) {
            next.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Transport failures pass through unchanged.
        if (next != null) {
            next.onError(code, message);
        }
    }
}
