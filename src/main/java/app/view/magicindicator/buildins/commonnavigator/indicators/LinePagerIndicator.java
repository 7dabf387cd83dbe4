/*
 * Draws one rounded bar along the bottom of its view and moves it between titles as the pager
 * scrolls. The navigator first supplies the title positions through onPositionDataProvide. Each
 * onPageScrolled then recomputes lineRect from the current title, the next title and the scrolled
 * fraction, and onDraw paints that rect. The mode chooses whether the bar spans the title's outer
 * edges or its text edges.
 */
package app.view.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.ads.interstitial.mopub.ApiHelper;
import app.view.indicator.model.PositionData;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * A rounded line along the bottom of the navigator under the selected title. While the pager
 * scrolls, its left edge moves to the next title along the start interpolator, its right edge
 * along the end interpolator, and its colour blends from this page's colour to the next one's.
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    /**
     * Defaults to the title's full outer edges.
     */
    public int mode = MODE_MATCH_EDGE;
    public float lineHeight;
    public float roundRadius;
    public Interpolator startInterpolator = new LinearInterpolator();
    public Interpolator endInterpolator = new LinearInterpolator();
    /**
     * A colour is picked by page index modulo the list size, so a short list repeats across pages.
     */
    public List<Integer> colors;
    public List<PositionData> positionDataList;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF lineRect = new RectF();
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Until positions arrive there is nothing to place, so the rect and paint keep their
        // previous values.
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            // For example, with two colours and position 3, the bar blends from colour 1 towards
            // colour 0 as positionOffset goes from 0 to 1.
            int currentColor = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }
        PositionData current = ApiHelper.getInterpolatedItem(positionDataList, position);
        PositionData next = ApiHelper.getInterpolatedItem(positionDataList, position + 1);
        float left = mode == MODE_MATCH_EDGE ? current.left : current.leftSeparate;
        float nextLeft = mode == MODE_MATCH_EDGE ? next.left : next.leftSeparate;
        float right = mode == MODE_MATCH_EDGE ? current.right : current.rightSeparate;
        float nextRight = mode == MODE_MATCH_EDGE ? next.right : next.rightSeparate;
        // With linear interpolators, left 0, next left 100 and offset 0.5 give 50. Different start
        // and end interpolators let the two edges move at different rates, which stretches the bar
        // during a scroll.
        lineRect.left = left + (nextLeft - left) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = right + (nextRight - right) * endInterpolator.getInterpolation(positionOffset);
        // Uses the current view height, so the bar sits at the bottom edge as of the last scroll.
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        // Schedules onDraw with the new rect and colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
