/*
 * Shows one of three account states in an inflated layout and keeps it current through EventBus.
 * updateState picks the state from stored credentials first, then from subscription prefs. Connect
 * and subscription-change events re-run that choice, while a disconnect event only rewrites the
 * name text. Registration is tied to window attachment, so events arrive only while the view is
 * attached, and handlers run on the main thread.
 */
package com.valtavo.ss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.launcher.JsonUtils;
import app.core.AppUtils;
import app.api.model.SubscriptionPrefs;
import app.event.ConnectEvent;
import app.event.DisconnectEvent;
import app.event.SubscriptionChangeEvent;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserNameTextView extends FrameLayout {
    public TextView userNameText;
    public View googleLayout;
    public View logInButton;
    public View logInButton2;

    public UserNameTextView(Context context) {
        this(context, null);
    }

    public UserNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hides the login button and shows the google layout; the name text is left as it was.
     */
    public void showSignedInState() {
        logInButton.setVisibility(View.GONE);
        googleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * showUserName and showLogIn reuse the same text view, swapping text, icons and padding, so
     * each must set all three to undo the other.
     */
    public void showUserName() {
        logInButton.setVisibility(View.VISIBLE);
        googleLayout.setVisibility(View.GONE);

        userNameText.setText(JsonUtils.getStoredKey());
        userNameText.setCompoundDrawablePadding(AppUtils.dpToPx(5.0f));
        userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.ic_user_name_text_view_arrow, 0);
    }

    public void showLogIn() {
        logInButton.setVisibility(View.VISIBLE);
        googleLayout.setVisibility(View.GONE);

        userNameText.setText(R.string.log_in);
        userNameText.setCompoundDrawablePadding(AppUtils.dpToPx(18.0f));
        userNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_name_text_view_avatar, 0 , R.drawable.ic_user_name_text_view_arrow, 0);
    }

    public final void updateState() {
        // Stored credentials win over any subscription state; with credentials, the subscription
        // prefs are not read at all.
        if (JsonUtils.hasCredentials()) {
            showUserName();
        } else {
            // This branch needs both an active subscription and a count of exactly zero; any other
            // count, or an inactive subscription, falls through to showLogIn.
            boolean isSignedIn = SubscriptionPrefs.isSubscriptionActive() && SubscriptionPrefs.getSubscriptionCount() == 0;
            if (isSignedIn) {
                showSignedInState();
            } else {
                showLogIn();
            }
        }
    }

    public UserNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before the lookups, and the lookups before updateState, which
        // dereferences these fields.
        inflate(context, R.layout.user_name_layout, this);

        userNameText = findViewById(R.id.user_name_text_view);
        googleLayout = findViewById(R.id.google_layout);
        logInButton = findViewById(R.id.log_in_button);
        logInButton2 = findViewById(R.id.log_in_button2);

        updateState();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow; without it, a detached view would
        // keep receiving events and a later reattach would register it a second time.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(DisconnectEvent event) {
        // Unlike the other two handlers, this does not re-run updateState, so button and layout
        // visibility stay as they were.
        userNameText.setText(JsonUtils.getStoredKey());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(ConnectEvent event) {
        updateState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(SubscriptionChangeEvent event) {
        updateState();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        logInButton.setOnClickListener(listener);
        logInButton2.setOnClickListener(listener);
    }
}
