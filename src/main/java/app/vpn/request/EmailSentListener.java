/*
 * Receives a forgot-password result: an error code with its message, or the e-mail.
 */
package app.vpn.request;

public interface EmailSentListener {
    void onError(int code, String message);

    void onSuccess(String email);
}
