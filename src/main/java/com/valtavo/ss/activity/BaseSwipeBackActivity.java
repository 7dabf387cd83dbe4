package com.valtavo.ss.activity;

/**
 * A screen that is left by going back; it adds nothing to BaseActivity.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
}
