/*
 * Pushes every direct child down by the system status bar height. After the normal FrameLayout
 * pass, it looks up the platform status_bar_height dimension and writes it into each child's top
 * margin. Because the margins are reset on every layout pass, a top margin set in XML on a child
 * is overwritten.
 */
package com.valtavo.ss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 处理 永远固定在顶部的 布局 距离状态栏的距离
 */
public class MarginStatusBarFrameLayout extends FrameLayout {
    public MarginStatusBarFrameLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        Context context = getContext();
        //	获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform resource cannot be found, the id is 0, so this -1 is kept and each
        // child gets a top margin of -1 pixel.
        int statusBarHeight = -1;
        if (resourceId > 0) {
            //	根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The cast holds for children added through this FrameLayout, whose layout params
            // extend MarginLayoutParams; any other params type would throw here.
            ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();
            marginLayoutParams.topMargin = statusBarHeight;
            child.setLayoutParams(marginLayoutParams);
        }
    }

    public MarginStatusBarFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginStatusBarFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarginStatusBarFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
