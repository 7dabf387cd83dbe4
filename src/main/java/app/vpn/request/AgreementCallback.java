package app.vpn.request;

import androidx.annotation.NonNull;

import app.core.prefs.CommonPrefs;
import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

/**
 * Forwards agreement results to a TokenResultListener; a null listener drops them.
 */
public final class AgreementCallback implements ResponseCallback {
    private final TokenResultListener next;
    private final String token;

    public AgreementCallback(TokenResultListener resultListener, String str) {
        this.next = resultListener;
        this.token = str;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        if (apiResponse == null) {
            TokenResultListener tokenResultListener = this.next;
            if (tokenResultListener != null) {
                tokenResultListener.onError(880006, null);
                return;
            }
            return;
        }
        int code = apiResponse.code;
        // Only code 0 records the current time under "ag", then hands the constructor's string to
        // onSuccess.
        if (code == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            CommonPrefs.getInstance().putLong("ag", currentTimeMillis);
            TokenResultListener tokenResultListener2 = this.next;
            if (tokenResultListener2 != null) {
                tokenResultListener2.onSuccess(this.token);
                return;
            }
            return;
        }
        // Nonzero codes pass the server's code and message; unparsable text gives 880006 with a
        // null message.
        TokenResultListener tokenResultListener3 = this.next;
        if (tokenResultListener3 != null) {
            tokenResultListener3.onError(code, apiResponse.message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        TokenResultListener tokenResultListener = this.next;
        if (tokenResultListener != null) {
            tokenResultListener.onError(code, message);
        }
    }
}
