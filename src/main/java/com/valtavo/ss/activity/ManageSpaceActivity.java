/*
 * Finishes itself as soon as onCreate runs; its layout id is 0 and initViews does nothing.
 */
package com.valtavo.ss.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class ManageSpaceActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
