package com.valtavo.ss.view.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.vpn.base.widget.checkbox.CheckBoxListener;

import free.vpn.siavpn.R;

/**
 * Check image plus title. Attributes are read by index from the shadowsocks CheckBox styleable,
 * and the title color follows the checked state.
 */
public class CheckBox extends LinearLayout implements View.OnClickListener {

    public TextView titleTextView;
    public ImageView checkImageView;
    public boolean checked;
    public int checkedColor;
    public int uncheckedColor;
    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;
    public boolean notifying;
    public CheckBoxListener listener;
    public boolean canCancel;
    public Space imageTextSpace;
    public int spaceWidth;
    public int checkSize;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.check_box, this);
        checkImageView = findViewById(R.id.check_box_check_image_view);
        titleTextView = findViewById(R.id.check_box_title_text_view);
        imageTextSpace = findViewById(R.id.image_text_space);

        TypedArray array = context.obtainStyledAttributes(attrs, com.github.shadowsocks.R.styleable.CheckBox, defStyleAttr, defStyleRes);

        titleTextView.setText(array.getString(com.github.shadowsocks.R.styleable.CheckBox_cb2Title));

        boolean checked = array.getBoolean(com.github.shadowsocks.R.styleable.CheckBox_cb1Checked, false);
        // The default text size is 12sp converted to pixels. For example, a scaledDensity of 3.0
        // gives 36px.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(com.github.shadowsocks.R.styleable.CheckBox_cb0TextSize, 12f * ApiUrls.appContext.getResources().getDisplayMetrics().scaledDensity));

        checkedColor = array.getColor(com.github.shadowsocks.R.styleable.CheckBox_cb8CheckedColor, Color.WHITE);
        uncheckedColor = array.getColor(com.github.shadowsocks.R.styleable.CheckBox_cb9UncheckedColor, Color.WHITE);
        spaceWidth = array.getDimensionPixelSize(com.github.shadowsocks.R.styleable.CheckBox_cb6SpaceWidth, AppUtils.dpToPx(8.0f));
        checkSize = array.getDimensionPixelSize(com.github.shadowsocks.R.styleable.CheckBox_cb5CheckSize, AppUtils.dpToPx(20.0f));

        checkedDrawable = getResources().getDrawable(array.getResourceId(com.github.shadowsocks.R.styleable.CheckBox_cb4CheckedDrawable, R.drawable.ic_checkbox_checked));
        uncheckedDrawable = getResources().getDrawable(array.getResourceId(com.github.shadowsocks.R.styleable.CheckBox_cb7UncheckedDrawable, R.drawable.ic_checkbox_uncheck));
        canCancel = array.getBoolean(com.github.shadowsocks.R.styleable.CheckBox_cb3CanCancel, true);
        array.recycle();

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setRippleClickAnim(context);
        setOnClickListener(this);

        // Inverts the field first so setChecked sees a change and applies the drawable and color.
        // updateChecked returns early when the value is unchanged. No listener is set yet, so
        // nothing is notified.
        this.checked = !checked;
        setChecked(checked);

        ViewGroup.LayoutParams layoutParams = imageTextSpace.getLayoutParams();
        layoutParams.width = spaceWidth;
        imageTextSpace.setLayoutParams(layoutParams);

        layoutParams = checkImageView.getLayoutParams();
        layoutParams.height = layoutParams.width = checkSize;
        checkImageView.setLayoutParams(layoutParams);
    }

    /**
     * Uses the theme's selectableItemBackground for the click feedback. Falls back to a fixed
     * drawable if the lookup throws.
     */
    private void setRippleClickAnim(Context context) {
        final int[] attrs = new int[] {android.R.attr.selectableItemBackground};
        TypedArray typedArray = null;
        try {
            typedArray = context.getTheme().obtainStyledAttributes(attrs);
            setBackground(typedArray.getDrawable(0));
        } catch (Throwable throwable) {
            throwable.printStackTrace();

            setBackgroundResource(R.drawable.common_button_bg);
        } finally {
            if (typedArray != null)
                typedArray.recycle();
        }
    }

    /**
     * Does nothing when the state is unchanged. The notifying flag stops re-entry: if the listener
     * calls setChecked, the view updates but the listener is not called again.
     */
    public void updateChecked(boolean checked, boolean isInteractive) {
        if(this.checked == checked) {
            return;
        }

        if(checked) {
            checkImageView.setImageDrawable(checkedDrawable);
            titleTextView.setTextColor(checkedColor);
        } else {
            checkImageView.setImageDrawable(uncheckedDrawable);
            titleTextView.setTextColor(uncheckedColor);
        }

        this.checked = checked;

        if(notifying) {
            return;
        }

        notifying = true;
        if(listener != null) {
            listener.onCheckedChanged(this, this.checked, isInteractive);
        }

        notifying = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isUnchecked() {
        return !checked;
    }

    @Override
    public void onClick(View v) {
        // When canCancel is false, a click can check the box but never uncheck it.
        if(!canCancel && checked) {
            return;
        }

        updateChecked(!checked, true);
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * Changes made in code report isInteractive as false. Only onClick reports true.
     */
    public void setChecked(boolean checked) {
        updateChecked(checked, false);
    }

    public void setListener(CheckBoxListener listener) {
        this.listener = listener;
    }
}
