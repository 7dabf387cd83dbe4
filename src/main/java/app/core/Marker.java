package app.core;

/**
 * 标记接口。
 *
 */
public interface Marker {
    void onSuccess();

    void onError(int code, String message);
}
