package com.valtavo.ss.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.ads.interstitial.mopub.ApiHelper;
import app.api.model.SubscriptionPrefs;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.core.prefs.CommonPrefs;
import app.core.prefs.DefaultPrefs;
import app.core.prefs.TestPrefs;
import app.data.AppPrefs;
import app.data.config.CommonParams;
import app.launcher.JsonUtils;
import app.vpn.request.PurchaseVerifier;
import app.vpn.request.ServerConfigLoader;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ss.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import server.ApiServer;
import server.NtpServer;

/**
 * Runs the app under Robolectric against the stubs/ API and NTP servers, as Android would: each test gets a
 * fresh Application (App.onCreate first), the app's static singletons reset, and helpers that play
 * the parts of Android Robolectric leaves to the test (starting the services the app asks for,
 * letting time pass).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnServiceBuilder.class, ShadowLocalSocket.class})
public abstract class AppTestBase {
    public static ApiServer server;
    public static NtpServer ntp;

    public Application app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        System.setProperty("siavpn.api.base", server.baseUrl);
        System.setProperty("siavpn.check.base", server.baseUrl);
        if (ntp == null) {
            ntp = NtpServer.start();
        }
        System.setProperty("siavpn.ntp", ntp.address);
        resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The sandbox keeps static fields from one test to the next, while Android starts each process
     * with none: the app's singletons and caches are cleared so each test starts as a new process.
     */
    public static void resetStatics() throws Exception {
        CommonPrefs.instance = null;
        DefaultPrefs.instance = null;
        TestPrefs.instance = null;
        SubscriptionPrefs.instance = null;
        AppPrefs.instance = null;
        CommonParams.instance = null;
        DelayedHandler.instance = null;
        JsonUtils.proxyPrefs = null;
        JsonUtils.freePrefs = null;
        JsonUtils.regionMap = null;
        JsonUtils.loadingDialog = null;
        ServerConfigLoader.serverConfigs.clear();
        ServerConfigLoader.fetchingKeys.clear();
        ServerConfigLoader.loadingKeys.clear();
        ServerConfigLoader.savingKeys.clear();
        PurchaseVerifier.retryCount = 0;
        PurchaseVerifier.inProgress.set(false);
        AppUtils.cachedKey = null;
        ApiHelper.trayAuthority = null;
        MainActivity.serverInfo = null;
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(FirebaseRemoteConfig.class, "instance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts the app from its launcher intent, the privacy policy already agreed to.
     */
    public MainActivity launchMain() {
        CommonPrefs.getInstance().putBoolean("ap", false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs what is due on the main thread now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread's clock run on by the given time.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits for work on other threads (the network, the background pools) that posts back to the
     * main thread, running the main thread meanwhile, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Plays Android's part for the next service the app asked to start: creates it and delivers
     * the start command. Returns null when no start is pending for that service.
     */
    public <T extends android.app.Service> ServiceController<T> startRequestedService(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                idle();
                return controller;
            }
        }
        return null;
    }
}
