/*
 * Lays out the adapter's title views in a horizontal row over the adapter's indicator and keeps
 * both in step with the pager. init builds the views and must run after the adapter and options
 * are set. onLayout then measures each title into positionDataList and passes the list to the
 * indicator. onPageScrolled forwards scrolling to the indicator, and onPageSelected records
 * currentIndex and tells every title whether it is selected.
 */
package app.view.magicindicator.navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.view.indicator.model.PositionData;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import app.widget.indicator.NavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's title views in one row, with its indicator drawn under them. In adjust mode the
 * titles share the width equally; otherwise each takes its own width.
 */
public class TitleNavigator extends FrameLayout {
    public NavigatorAdapter adapter;
    public boolean adjustMode;
    public int titleLeftPadding;
    public int titleRightPadding;
    public LinearLayout titleContainer;
    public PagerIndicator indicator;
    /**
     * The list is refilled on every layout pass, and the same object is given to the indicator. An
     * indicator that keeps the list, as LinePagerIndicator does, therefore sees each refresh.
     */
    public final List<PositionData> positionDataList = new ArrayList<>();
    /**
     * Kept so that init and onLayout can restore the selection and the indicator position after a
     * rebuild.
     */
    public int currentIndex;

    public TitleNavigator(Context context) {
        super(context);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setTitleLeftPadding(int titleLeftPadding) {
        this.titleLeftPadding = titleLeftPadding;
    }

    public void setTitleRightPadding(int titleRightPadding) {
        this.titleRightPadding = titleRightPadding;
    }

    /**
     * Builds the views; called once the navigator is in its MagicIndicator.
     */
    public void init() {
        // Removes earlier views so init can run again after the adapter or options change.
        removeAllViews();
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(titleLeftPadding, 0, titleRightPadding, 0);
        indicator = null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each title view from the adapter must be a View that also implements
                // PagerTitleView, or the casts here and in onPageSelected fail.
                View titleView = (View) adapter.getTitleView(getContext(), i);
                // Zero width with weight 1 splits the row equally among all titles.
                titleContainer.addView(titleView, adjustMode
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            indicator = adapter.getIndicator(getContext());
        }
        // The indicator is added first, so the title row is drawn on top of it.
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies the stored selection to the newly built title views.
        onPageSelected(currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing can be measured before init has run.
        if (titleContainer == null) {
            return;
        }
        positionDataList.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View view = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = view.getLeft();
            data.top = view.getTop();
            data.right = view.getRight();
            data.bottom = view.getBottom();
            data.leftSeparate = data.left;
            data.topSeparate = data.top;
            data.rightSeparate = data.right;
            data.bottomSeparate = data.bottom;
            if (view instanceof TextView) {
                // The text edges are centred in the title. For example, a title from 0 to 200 with
                // text 80 wide gives text edges at 60 and 140.
                int textWidth = (int) ((TextView) view).getPaint().measureText(((TextView) view).getText().toString());
                data.leftSeparate = data.left + (data.width() - textWidth) / 2;
                data.rightSeparate = data.leftSeparate + textWidth;
            }
            positionDataList.add(data);
        }
        // After each layout the indicator is moved to currentIndex with no offset, because title
        // positions may have changed.
        if (indicator != null && !positionDataList.isEmpty()) {
            indicator.onPositionDataProvide(positionDataList);
            indicator.onPageScrolled(currentIndex, 0.0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling that arrives before the first layout is dropped, because no positions exist
        // yet.
        if (indicator != null && !positionDataList.isEmpty()) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        // A selection made before init is stored here and applied when init runs.
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView titleView = (PagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
    }
}
