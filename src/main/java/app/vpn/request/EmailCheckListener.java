/*
 * Receives an e-mail check result: an error code with its message, or the checked e-mail.
 */
package app.vpn.request;

public interface EmailCheckListener {
    void onError(int code, String message);

    void onSuccess(String email);
}
