/*
 * Supplies tab titles and the indicator for the app bypass pager. The tab count is the size of the
 * fragment's fragments list. Each title comes from appList at the same index and is bound to the
 * fragment's viewPager.
 */
package app.ui.appbypass;

import android.content.Context;

import app.core.AppUtils;
import app.widget.indicator.NavigatorAdapter;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

import com.valtavo.ss.fragment.dialogfragment.appbypasssetting.AppBypassSettingFragment;

import java.util.List;

/**
 * 应用绕过页面的适配器。
 *
 */
public class AppBypassPagerAdapter extends NavigatorAdapter {
    public final AppBypassSettingFragment appBypassSettingFragment;
    /**
     * appList：标签页标题列表
     */
    public final List appList;

    public AppBypassPagerAdapter(AppBypassSettingFragment appBypassSettingFragment, List appList) {
        this.appBypassSettingFragment = appBypassSettingFragment;
        this.appList = appList;
    }

    @Override
    public int getCount() {
        return appBypassSettingFragment.fragments.size();
    }

    @Override
    public PagerTitleView getTitleView(Context context, int index) {
        // appList must hold a String for every index below the fragment count, or this throws.
        return AppUtils.createTitleView(context, (String) appList.get(index), appBypassSettingFragment.viewPager, index);
    }

    @Override
    public PagerIndicator getIndicator(Context context) {
        return AppUtils.createIndicator(context);
    }
}
