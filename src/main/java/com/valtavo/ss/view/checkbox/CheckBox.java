/*
 * Custom check box built from an inflated image, text and spacer laid out horizontally. The
 * constructor reads its look from the CheckBox styleable. After that, every state change, from
 * code or from taps, goes through updateChecked, which swaps icon and text color, stores the flag
 * and notifies the listener. A canCancel flag lets a checked box refuse to be unchecked by
 * tapping, and a notifying flag suppresses nested listener calls.
 */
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

public class CheckBox extends LinearLayout implements View.OnClickListener {

    public TextView titleTextView;
    public ImageView checkImageView;
    /**
     * Current checked state; updateChecked compares against it, so repeated sets with the same
     * value do nothing.
     */
    public boolean checked;
    public int checkedColor;
    public int uncheckedColor;
    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;
    /**
     * True only while the listener is being called; it stops the listener from re-entering
     * updateChecked and triggering itself again.
     */
    public boolean notifying;
    public CheckBoxListener listener;
    /**
     * When false, a tap on a checked box is ignored, so the box can only be unchecked from code.
     */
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

        titleTextView.setText(array.getString(2));

        boolean checked = array.getBoolean(1, false);
        // Defaults to 12 scaled pixels: 12 times the app context's scaledDensity, so with a
        // scaledDensity of 2.0 the text is 24 px.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(0, 12f * ApiUrls.appContext.getResources().getDisplayMetrics().scaledDensity));

        checkedColor = array.getColor(8, Color.WHITE);
        uncheckedColor = array.getColor(9, Color.WHITE);
        spaceWidth = array.getDimensionPixelSize(6, AppUtils.dpToPx(8.0f));
        checkSize = array.getDimensionPixelSize(5, AppUtils.dpToPx(20.0f));

        checkedDrawable = getResources().getDrawable(array.getResourceId(4, R.drawable.ic_checkbox_checked));
        uncheckedDrawable = getResources().getDrawable(array.getResourceId(7, R.drawable.ic_checkbox_uncheck));
        canCancel = array.getBoolean(3, true);
        // Recycled before the later calls; every attribute value needed afterwards has already
        // been copied into fields or locals.
        array.recycle();

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setRippleClickAnim(context);
        setOnClickListener(this);

        // Setting the field to the opposite value first makes the equality check in updateChecked
        // fail, so the drawable and text color for the initial state are always applied. The
        // listener is still null here, so no callback fires.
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
     * Uses the theme's selectableItemBackground as the ripple background; if resolving it throws
     * for any reason, a fixed drawable resource is used instead.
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
     * isInteractive is passed straight to the listener so it can tell taps (true, from onClick)
     * from setChecked calls (false).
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

        // A call made from inside the listener still updates the view and the field, but returns
        // here without notifying again, so the listener sees only the outer change.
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
        // Example: with canCancel false, a tap on an unchecked box checks it, and every later tap
        // on it is ignored.
        if(!canCancel && checked) {
            return;
        }

        updateChecked(!checked, true);
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setChecked(boolean checked) {
        updateChecked(checked, false);
    }

    public void setListener(CheckBoxListener listener) {
        this.listener = listener;
    }
}
