/*
 * A SeekBar whose onDraw replaces the framework's track drawing with its own bar but draws the
 * thumb with the bounds SeekBar already gave it. The long-taking setters narrow their values to
 * int before handing them to SeekBar. getThumbWidth and getThumbCenterX report the thumb's current
 * bounds, or fall back to 0 and the left padding when there is no thumb.
 */
package com.valtavo.ss.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Draws its own track: the background drawable across the whole width and the progress drawable
 * up to the current progress, both barHeight tall and centred vertically, with the thumb on top.
 */
public class FixCrashSeekBar extends SeekBar {
    public float barHeight;
    public Drawable bgDrawable;

    public FixCrashSeekBar(Context context) {
        super(context);
    }

    public FixCrashSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        invalidate();
    }

    /**
     * Max is set before progress, so the progress is clamped against the new range rather than the
     * old one. Values above Integer.MAX_VALUE wrap when cast.
     */
    public void setMaxAndProgress(long max, int progress) {
        setMax((int) max);
        setProgress(progress);
    }

    public void setProgress(long progress) {
        setProgress((int) progress);
    }

    public int getThumbWidth() {
        Drawable thumb = getThumb();
        return thumb == null ? 0 : thumb.getBounds().width();
    }

    /**
     * In this view's own coordinates.
     */
    public int getThumbCenterX() {
        Drawable thumb = getThumb();
        // Thumb bounds are relative to the shifted canvas used in onDraw, so adding the left
        // padding and subtracting the thumb offset converts them to view coordinates.
        return thumb == null ? getPaddingLeft() : getPaddingLeft() - getThumbOffset() + thumb.getBounds().centerX();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Centres the bar vertically: with a view height of 40 and a barHeight of 8, top is
        // round(16) = 16 and bottom is 24.
        int top = Math.round((getHeight() - barHeight) / 2);
        int bottom = Math.round(top + barHeight);
        if (bgDrawable != null) {
            bgDrawable.setBounds(left, top, right, bottom);
            bgDrawable.draw(canvas);
        }
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null && getMax() > 0) {
            // The fill width is computed in long so that width times progress cannot overflow int;
            // for example, 300 px at progress 25 of 100 fills 75 px. The max > 0 check keeps the
            // division from dividing by zero.
            progressDrawable.setBounds(left, top, left + (int) ((long) (right - left) * getProgress() / getMax()), bottom);
            progressDrawable.draw(canvas);
        }
        Drawable thumb = getThumb();
        if (thumb != null) {
            int saveCount = canvas.save();
            // The canvas is shifted by the left padding less the thumb offset and by the top
            // padding, matching the frame the thumb bounds are kept in, and is restored
            // afterwards.
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
