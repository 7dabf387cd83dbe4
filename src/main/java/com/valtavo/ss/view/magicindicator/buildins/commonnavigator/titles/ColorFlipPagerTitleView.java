/*
 * Tab title text that recolours itself through the PagerTitleView callbacks. onSelected and
 * onDeselected each apply one of two stored colours and ignore the index and count they are given.
 */
package com.valtavo.ss.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

/**
 * A tab title in the selected colour while its page is selected, else in the normal colour.
 */
public class ColorFlipPagerTitleView extends TextView implements PagerTitleView {
    /**
     * Both colours are 0 until set, which as an ARGB int is fully transparent text.
     */
    public int normalColor;
    public int selectedColor;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    /**
     * The setters only store the colour; the text changes on the next onSelected or onDeselected
     * call.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
