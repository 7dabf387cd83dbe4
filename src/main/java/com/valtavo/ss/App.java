/*
 * Runs at process start, before any activity or service: starts crash reporting, fills static
 * fields that other code reads (the API context, the VPN prefs, the core service and main activity
 * classes), creates the notification channels and starts an asynchronous remote config fetch whose
 * result goes to ApiHelper.
 */
package com.valtavo.ss;

import android.annotation.SuppressLint;
import android.app.Application;

import app.ads.interstitial.mopub.ApiHelper;
import app.config.data.VpnPrefs;
import app.core.ApiUrls;
import app.country.ActivityClasses;
import app.launcher.JsonUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.activity.MainActivity;

import io.fabric.sdk.android.Fabric;

/**
 * Sets up what every process needs before any screen or service runs.
 */
public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before any other setup step runs.
        instance = this;
        // ApiHelper.reportException sends to Crashlytics only once Fabric runs.
        Fabric.with(this, new Crashlytics());
        ApiUrls.setAppContext(this);
        VpnPrefs.instance = new VpnPrefs(this);
        JsonUtils.serviceClass = VpnCoreService.class;
        ActivityClasses.mainActivity = MainActivity.class;
        JsonUtils.createNotificationChannels(this);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch is asynchronous, so onCreate returns before the listener runs and the fetched
        // values may not be ready when the first screen starts.
        remoteConfig.fetch().addOnCompleteListener(task -> ApiHelper.onRemoteConfigFetched(remoteConfig, task));
    }
}
