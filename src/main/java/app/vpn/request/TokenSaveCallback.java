/*
 * Checks a reply that should carry a token, saves it with the e-mail given at construction through
 * JsonUtils.saveAccount, and then forwards the original reply to the wrapped ResponseCallback.
 * Every failure reaches the wrapped callback's onFailure. A null wrapped callback drops results,
 * but a valid token is still saved.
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
 * Parses a token payload from the API and saves the token locally.
 */
public final class TokenSaveCallback implements ResponseCallback {
    private final ResponseCallback next;
    private final String email;

    public TokenSaveCallback(ResponseCallback listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        // An unparseable body becomes error 880006 with a null message.
        if (apiResponse == null) {
            if (next != null) {
                next.onFailure(880006, null);
                return;
            }
            return;
        }

        int code = apiResponse.code;
        if (code != 0) {
            if (next != null) {
                next.onFailure(code, apiResponse.message);
                return;
            }
            return;
        }

        Object payload = apiResponse.payload;
        // The payload must be a map holding a non-null "token"; otherwise the result is 880005
        // with an empty message.
        if (!(payload instanceof Map)) {
            if (next != null) {
                next.onFailure(880005, "");
                return;
            }
            return;
        }

        Map map = (Map) payload;
        if (map.get("token") == null) {
            if (next != null) {
                next.onFailure(880005, "");
                return;
            }
            return;
        }

        // The token value is cast to String before it is saved.
        JsonUtils.saveAccount(this.email, (String) map.get("token"));
        if (next != null) {
            // The wrapped callback receives the same call, response and text, so it can parse the
            // same body itself.
            next.onSuccess(call, response, responseText);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (next != null) {
            next.onFailure(code, message);
        }
    }
}
