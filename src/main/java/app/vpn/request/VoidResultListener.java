/*
 * Receives a result with no value: an error code with its message, or success.
 */
package app.vpn.request;

public interface VoidResultListener {
    void onError(int code, String message);

    void onSuccess();
}
