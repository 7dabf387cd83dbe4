package com.valtavo.ss.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.view.View;

import app.api.model.SubscriptionPrefs;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.service.SyncPayedMsgService;

import free.vpn.siavpn.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * J26: the subscription watch in the VPN service's process.
 */
public class WatchTest extends PurchaseTestBase {

    /** A lapse while connected stops the VPN, tells the user, and the app shows the free state again. */
    @Test
    public void lapseWhileConnectedStopsTheVpnAndTurnsTheAppBackToFree() throws Exception {
        runAs(":core");
        // A store subscriber without an account; the sync service runs in the VPN service's process.
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 3600_000);
        SubscriptionPrefs.getInstance().putInt("z", 0);
        SyncPayedMsgService.launchSyncService(app);
        startRequestedService(SyncPayedMsgService.class);
        idleFor(1000);

        // The user connects and leaves the app.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        waitFor("the server list", () -> ServerConfigLoader.getServerConfig() != null);
        first.get().findViewById(R.id.rect_button).performClick();
        shadowOf(first.get()).receiveResult(shadowOf(first.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowVpnService.setPrepareResult(null);
        first.pause().stop().destroy();
        ServiceController<VpnCoreService> vpn = startRequestedService(VpnCoreService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VpnCoreService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // Back in the app, which shows the connection and the subscriber's header.
        MainActivity activity = launchMain();
        assertEquals(4, activity.connectStateMachine.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_layout).getVisibility());

        // The subscription runs out.
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 1000);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor("the lapse", () -> {
            idleFor(500);
            return shadowOf(notifications).getNotification(3) != null;
        });
        idleFor(2000);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        assertEquals(1, activity.connectStateMachine.state);
        assertEquals(View.GONE, activity.findViewById(R.id.google_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_time_countdown_view).getVisibility());
    }

    /** While disconnected the free-time countdown follows the watch: a subscription hides it, a lapse shows it. */
    @Test
    public void countdownFollowsTheSubscriptionWhileDisconnected() throws Exception {
        runAs(":core");
        View countdown = launchMain().findViewById(R.id.free_time_countdown_view);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 3000);
        waitFor("the subscription", () -> {
            idleFor(500);
            return countdown.getVisibility() == View.GONE;
        });
        waitFor("the lapse", () -> {
            idleFor(500);
            return countdown.getVisibility() == View.VISIBLE;
        });
    }
}
