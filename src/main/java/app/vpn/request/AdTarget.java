package app.vpn.request;

/**
 * Marker type; AdCallback casts every instance to FeedbackCallback.
 */
public interface AdTarget {
    void onSuccess();

    void onFailure(int code, String message);
}
