package app.ui.location;

/**
 * 界面状态下的监听器。
 *
 */
public interface LocationStateListener {

    /**
     * 显示加载动画。
     */
    void showLoading();

    /**
     * 隐藏加载动画。
     */
    void hideLoading();

    /**
     * 没有内容可显示。
     */
    void showEmpty();

}
