package app.view.magicindicator.buildins.commonnavigator.abs;

import app.view.indicator.model.PositionData;

import java.util.List;

/**
 * Drawn under the titles; follows the pager's scroll between the title positions it is given.
 */
public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<PositionData> dataList);
}
