package app.vpn.request;

/**
 * Told whether a feedback was sent; FeedbackRequestCallback casts every instance to FeedbackCallback.
 */
public interface FeedbackListener {
    void onSuccess();

    void onFailure(int code, String message);
}
