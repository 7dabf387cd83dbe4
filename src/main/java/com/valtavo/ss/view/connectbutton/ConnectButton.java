/*
 * Connect control made of a rectangular text button and a round icon button, inflated into this
 * layout. setState maps an integer state to text, enabled flag, background selector and
 * round-button visibility, and it starts at state 1. The overridden setBackground and setEnabled
 * forward to the rectangular button. Those calls, including the ones inside setState, therefore
 * never touch this layout's own background or enabled flag.
 */
package com.valtavo.ss.view.connectbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.launcher.JsonUtils;

import free.vpn.siavpn.R;

public class ConnectButton extends LinearLayout {
    public TextView rectButton;
    public View roundButton;
    public ImageView iconImageView;

    public ConnectButton(Context context) {
        super(context);
        initViews();
    }

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.connect_button_layout, this);
        rectButton = findViewById(R.id.rect_button);
        roundButton = findViewById(R.id.round_button);
        iconImageView = findViewById(R.id.icon_image_view);

        // Every constructor goes through here, so a new button shows the stopped look until
        // setState is called again.
        setState(1);
    }

    private void setText(@StringRes int resId) {
        rectButton.setText(resId);
    }

    /**
     * Only 1, 2, 4, 5 and 6 are handled; any other value, including 3, leaves the views exactly as
     * they were.
     */
    public void setState(int state) {
        switch (state) {
            // stopped
            case 1:
                setText(R.string.to_connect);
                setEnabled(true);
                setBackground(JsonUtils.getDrawableById(R.drawable.ic_connect_button_stopped_selector));
                roundButton.setVisibility(GONE);
                break;
            // stopping
            case 2:
                // While stopping, the rectangular button is disabled, so its click listener cannot
                // fire until another state enables it.
                setText(R.string.stopping);
                setEnabled(false);
                setBackground(JsonUtils.getDrawableById(R.drawable.ic_connect_button_stopping_selector));
                roundButton.setVisibility(GONE);
                break;
            // connected
            case 4:
                setText(R.string.to_disconnect);
                setEnabled(true);
                setBackground(JsonUtils.getDrawableById(R.drawable.ic_connect_button_connected_selector));
                // Only the states that show the round button set its icon; states that hide it
                // leave the previous icon in place.
                iconImageView.setImageResource(R.drawable.ic_connect_round_button_refresh_icon);
                roundButton.setVisibility(VISIBLE);
                break;
            // connecting, with a cancel button
            case 6:
                setText(R.string.connecting);
                setEnabled(false);
                setBackground(JsonUtils.getDrawableById(R.drawable.ic_connect_button_connecting_selector));
                iconImageView.setImageResource(R.drawable.ic_connect_round_button_cancel_icon);
                roundButton.setVisibility(VISIBLE);
                break;
            // connecting, without a cancel button
            case 5:
                setText(R.string.connecting);
                setEnabled(false);
                setBackground(JsonUtils.getDrawableById(R.drawable.ic_connect_button_connecting_selector));
                roundButton.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void setBackground(Drawable background) {
        rectButton.setBackground(background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The round button is not disabled by this, so its listener stays active in every state
        // where it is visible.
        rectButton.setEnabled(enabled);
    }

    public void setRectButtonOnClickListener(@Nullable OnClickListener listener) {
        rectButton.setOnClickListener(listener);
    }

    public void setRoundButtonOnClickListener(OnClickListener listener) {
        roundButton.setOnClickListener(listener);
    }
}
