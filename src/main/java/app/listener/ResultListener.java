/*
 * Reports the outcome of an operation as a single success flag.
 */
package app.listener;

/**
 * 结果监听器。
 *
 */
public interface ResultListener {
    void onResult(boolean success);

}
