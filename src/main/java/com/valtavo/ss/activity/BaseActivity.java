/*
 * Gives subclasses a layout hook, a view setup hook that runs after it, and toast and close
 * shortcuts.
 */
package com.valtavo.ss.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

/**
 * Sets the content view from getLayoutId() (none when it is 0), then calls initViews().
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Return 0 to skip setContentView, for a subclass that sets its own content.
     */
    public abstract int getLayoutId();

    public void initViews() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Runs after setContentView, so findViewById inside initViews sees the layout; the default
        // does nothing.
        initViews();
    }

    public void showMessage(String message) {
        AppUtils.showToastText(message);
    }

    /**
     * Does the same as showToast: both pass the id to AppUtils.showToast.
     */
    public void showMessageRes(@StringRes int resId) {
        AppUtils.showToast(resId);
    }

    public void showToast(@StringRes int resId) {
        AppUtils.showToast(resId);
    }

    public void close() {
        finish();
    }
}
