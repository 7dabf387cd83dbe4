package com.valtavo.ss.activity;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseMainActivity extends FragmentActivity {
}
