package app.net.http;

import androidx.annotation.NonNull;

import okhttp3.Response;
import okhttp3.Call;

/**
 * 网络请求回调.
 */
public interface ResponseCallback {

    /**
     * 请求成功.
     */
    void onSuccess(@NonNull Call call,
            @NonNull Response response,
            @NonNull String responseBody);

    /**
     * 请求失败.
     */
    void onFailure(int errCode, String errMsg);
}
