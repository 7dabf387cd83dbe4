/*
 * Implemented by screens that redraw once their data arrives.
 */
package app.ui.appbypass;

/**
 * 需要在得到数据后刷新显示的界面。
 *
 */
public interface Refreshable {
    void refresh();
}
