package app.net.http;

import androidx.annotation.NonNull;

import f.c0;
import f.e_2;

/**
 * 网络请求回调.
 */
public interface ResponseCallback {

    /**
     * 请求成功.
     */
    void onSuccess(@NonNull e_2 call,
            @NonNull c0 response,
            @NonNull String responseBody);

    /**
     * 请求失败.
     */
    void onFailure(int errCode, String errMsg);
}
