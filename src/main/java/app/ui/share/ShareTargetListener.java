package app.ui.share;

import android.content.pm.ResolveInfo;

import com.valtavo.ss.fragment.dialogfragment.sharefragment.ShareFragment;

/**
 * 分享目标事件。
 *
 */
public interface ShareTargetListener {

    /**
     * @param fragment 分享对话框
     * @param info     分享目标
     */
    void onTargetChosen(ShareFragment fragment, ResolveInfo info);

    /**
     * @param fragment 分享对话框
     * @param info     分享目标
     */
    void onTargetLongPressed(ShareFragment fragment, ResolveInfo info);

}
