/*
 * Callbacks for the end of a login: success, or an error code with message.
 */
package app.core;

/**
 * 登录结果回调。
 *
 */
public interface LoginResultListener {
    void onSuccess();

    void onError(int code, String message);
}
