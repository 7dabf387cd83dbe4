package com.valtavo.ss;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * Sets up what every process needs before any screen or service runs.
 */
public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
