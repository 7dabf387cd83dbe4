/*
 * Wraps a single TitleNavigator child so that a pager screen can pass its scroll and selection
 * callbacks to it. setNavigator has to come first: until a navigator is set, both forwarding
 * methods do nothing.
 */
package com.valtavo.ss.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.view.magicindicator.navigator.TitleNavigator;

/**
 * Hosts one navigator, filling this layout, and passes the pager's events on to it.
 */
public class MagicIndicator extends FrameLayout {
    public TitleNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Old children are removed first, so the layout holds only the new navigator. Passing null
     * leaves the layout empty and turns the forwarders into no-ops. init runs only after addView,
     * once the navigator is in the hierarchy.
     */
    public void setNavigator(TitleNavigator navigator) {
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            navigator.init();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
