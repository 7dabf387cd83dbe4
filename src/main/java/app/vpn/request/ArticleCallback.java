package app.vpn.request;

import androidx.annotation.NonNull;

import app.core.prefs.CommonPrefs;
import app.data.ApiResponse;
import app.launcher.JsonUtils;
import app.net.http.ResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

/**
 * Records a successful article request and passes the constructor's string on; a null listener
 * drops all results.
 */
public final class ArticleCallback implements ResponseCallback {
    private final ArticleResultListener next;
    private final String token;

    public ArticleCallback(ArticleResultListener articleResultListener, String str) {
        this.next = articleResultListener;
        this.token = str;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String responseText) {
        ApiResponse apiResponse = JsonUtils.parseJson(responseText, ApiResponse.class);
        // Unparsable text reports 880006 with an empty message.
        if (apiResponse == null) {
            ArticleResultListener articleResultListener = this.next;
            if (articleResultListener != null) {
                articleResultListener.onError(880006, "");
                return;
            }
            return;
        }
        int code = apiResponse.code;
        if (code != 0) {
            ArticleResultListener articleResultListener2 = this.next;
            if (articleResultListener2 != null) {
                articleResultListener2.onError(code, apiResponse.message);
                return;
            }
            return;
        }
        // The "ar" timestamp is written only for code 0, and before the listener is notified.
        long currentTimeMillis = System.currentTimeMillis();
        CommonPrefs.getInstance().putLong("ar", currentTimeMillis);
        ArticleResultListener articleResultListener3 = this.next;
        if (articleResultListener3 != null) {
            articleResultListener3.onSuccess(this.token);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        ArticleResultListener articleResultListener = this.next;
        if (articleResultListener != null) {
            articleResultListener.onError(code, message);
        }
    }
}
