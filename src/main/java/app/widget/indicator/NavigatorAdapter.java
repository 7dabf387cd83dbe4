package app.widget.indicator;

import android.content.Context;

import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

/**
 * Supplies a TitleNavigator with its titles and indicator. Both must be Views.
 */
public abstract class NavigatorAdapter {
    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
