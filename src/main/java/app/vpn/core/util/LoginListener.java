package app.vpn.core.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.model.LoginResponse;
import app.core.DelayedHandler;
import app.core.LoginResultListener;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles the reply to a login. A reply with code 0 and a token stores the e-mail and token as the
 * account; the result listener is then told on the main thread.
 */
public final class LoginListener implements ResponseCallback {
    private final LoginResultListener next;
    private final String email;

    public LoginListener(LoginResultListener listener, String email) {
        this.next = listener;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        LoginResponse loginResponse = JsonUtils.parseJson(responseText, LoginResponse.class);
        // Unparsable text reports 880006, a nonzero code the server's message, and a reply
        // without a token 880005.
        if (loginResponse == null) {
            onFailure(880006, "");
            return;
        }
        if (loginResponse.code != 0) {
            onFailure(loginResponse.code, loginResponse.msg);
            return;
        }
        if (TextUtils.isEmpty(loginResponse.token)) {
            onFailure(880005, "");
            return;
        }
        JsonUtils.updateCredentials(email, loginResponse.token);
        DelayedHandler.getInstance().post(() -> {
            if (next != null) {
                next.onSuccess();
            }
        });
    }

    @Override
    public void onFailure(int code, String message) {
        DelayedHandler.getInstance().post(() -> {
            if (next != null) {
                next.onError(code, message);
            }
        });
    }
}
