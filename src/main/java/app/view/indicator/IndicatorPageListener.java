/*
 * Forwards a ViewPager's scroll offsets and page selections directly to a MagicIndicator, so the
 * indicator follows the pager.
 */
package app.view.indicator;

import androidx.viewpager.widget.ViewPager;

import com.valtavo.ss.view.magicindicator.MagicIndicator;

/**
 * Hands the pager's scroll and selection to the indicator.
 */
public class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    public final MagicIndicator magicIndicator;

    public IndicatorPageListener(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        magicIndicator.onPageSelected(position);
    }

    /**
     * Scroll state changes are ignored, because the indicator only needs offsets and the selected
     * page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
