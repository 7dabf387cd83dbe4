/*
 * Supplies tab titles and the indicator for the location pager. The tab count is taken from the
 * locations list. The title at each index is taken from the titles list and bound to the
 * fragment's viewPager.
 */
package app.ui.location;

import android.content.Context;

import app.core.AppUtils;
import app.widget.indicator.NavigatorAdapter;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragment;

import java.util.List;

/**
 * 位置页面的适配器。
 *
 */
public class LocationPagerAdapter extends NavigatorAdapter {
    /**
     * locationFragment：所属碎片
     */
    public final LocationFragment locationFragment;

    /**
     * locations：地址
     */
    public final List locations;
    /**
     * titles：标题
     */
    public final List titles;

    public LocationPagerAdapter(LocationFragment locationFragment, List locations, List titles) {
        this.locationFragment = locationFragment;
        this.locations = locations;
        this.titles = titles;
    }

    /**
     * 获取标签页个数。
     *
     */
    @Override
    public int getCount() {
        // Because the count comes from locations, titles must be at least as long as locations.
        return locations.size();
    }

    /**
     * 根据索引位置获取标题。
     *
     * @param context 上下文
     * @param index   索引
     */
    @Override
    public PagerTitleView getTitleView(Context context, int index) {
        // Each entry in titles must be a String. Otherwise the cast throws ClassCastException.
        return AppUtils.createTitleView(context, (String) titles.get(index), locationFragment.viewPager, index);
    }

    /**
     * 获取指标视图对象。
     *
     * @param context 上下文
     */
    @Override
    public PagerIndicator getIndicator(Context context) {
        return AppUtils.createIndicator(context);
    }
}
