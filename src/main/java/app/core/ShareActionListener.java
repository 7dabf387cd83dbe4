/*
 * Callback pair for a share dialog: one for confirm, one for dismiss.
 */
package app.core;

/**
 * 分享事件监听器。
 *
 */
public interface ShareActionListener {

    void onConfirm();

    void onDismiss();
}
