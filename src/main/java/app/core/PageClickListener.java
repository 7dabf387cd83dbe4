/*
 * Jumps a ViewPager to a fixed page index when the bound view is clicked.
 */
package app.core;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 分页页面点击监听器。在点击时跳转到指定索引的页面。
 *
 */
public final class PageClickListener implements View.OnClickListener {
    /**
     * 视图分页对象。
     */
    private final ViewPager viewPager;

    /**
     * 索引位置。
     */
    private final int position;

    public PageClickListener(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        viewPager.setCurrentItem(position);
    }
}
