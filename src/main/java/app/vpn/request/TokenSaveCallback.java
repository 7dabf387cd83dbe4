package app.vpn.request;

import androidx.annotation.NonNull;

import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

import java.util.Map;

/**
 * Parses a token payload from the API and saves the token locally.
 */
public final class TokenSaveCallback implements ResponseCallback {
    /**
     * May be null; every outcome is then silently dropped.
     */
    private final ResponseCallback next;
    private final String token;

    public TokenSaveCallback(ResponseCallback responseCallback, String str) {
        this.next = responseCallback;
        this.token = str;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        // Unparsable text reports 880006 with a null message.
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            ResponseCallback responseCallback = this.next;
            if (responseCallback != null) {
                responseCallback.onFailure(880006, null);
                return;
            }
            return;
        }

        int code = apiResponse.code;
        // Any nonzero server code is forwarded with the server's own message.
        if (code != 0) {
            ResponseCallback responseCallback2 = this.next;
            if (responseCallback2 != null) {
                responseCallback2.onFailure(code, apiResponse.message);
                return;
            }
            return;
        }

        Object payload = apiResponse.payload;
        // A payload that is not a map, or has no "token" entry, reports 880005 with an empty
        // message.
        if (!(payload instanceof Map)) {
            ResponseCallback responseCallback3 = this.next;
            if (responseCallback3 != null) {
                responseCallback3.onFailure(880005, "");
                return;
            }
            return;
        }

        Map map = (Map) payload;
        if (map.get("token") == null) {
            ResponseCallback responseCallback4 = this.next;
            if (responseCallback4 != null) {
                responseCallback4.onFailure(880005, "");
                return;
            }
            return;
        }

        // The token is stored before next.onSuccess runs, and next receives the original call,
        // response and text unchanged.
        JsonUtils.saveAccount(this.token, (String) map.get("token"));
        ResponseCallback responseCallback5 = this.next;
        if (responseCallback5 != null) {
            responseCallback5.onSuccess(call, response, responseText);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        ResponseCallback responseCallback = this.next;
        if (responseCallback != null) {
            responseCallback.onFailure(code, message);
        }
    }
}
