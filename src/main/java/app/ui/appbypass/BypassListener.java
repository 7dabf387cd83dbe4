package app.ui.appbypass;

/**
 * 绕过界面相关的监听。
 *
 */
public interface BypassListener {
    /**
     * 跳转到指定的索引位置。
     *
     * @param pos 索引
     */
    void selectPage(int pos);

    /**
     * Receives the new checked state after the toggle changes.
     */
    void setSwitchState(boolean checked);

    /**
     * 获取要显示的标签页个数。
     *
     */
    int getItemCount();


    /**
     * 窗口销毁。
     */
    void dismiss();

    void onRefresh();


}
