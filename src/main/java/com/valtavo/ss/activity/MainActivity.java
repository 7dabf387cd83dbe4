package com.valtavo.ss.activity;

import android.os.Bundle;

import free.vpn.siavpn.R;

/**
 * The launcher screen.
 */
public class MainActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
