/*
 * Adapts share-target events to a ShareActionListener. A chosen target calls onConfirm and a long
 * press calls onDismiss. With a null callback, both events are ignored.
 */
package app.core;

import android.content.pm.ResolveInfo;

import app.ui.share.ShareTargetListener;

import com.valtavo.ss.fragment.dialogfragment.sharefragment.ShareFragment;

/**
 * 分享目标事件适配器。
 *
 */
public final class ShareTargetAdapter implements ShareTargetListener {
    /**
     * 分享事件监听器。
     */
    public final ShareActionListener callback;

    public ShareTargetAdapter(ShareActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTargetChosen(ShareFragment fragment, ResolveInfo info) {
        if (callback != null) {
            callback.onConfirm();
        }
    }

    @Override
    public void onTargetLongPressed(ShareFragment fragment, ResolveInfo info) {
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
