package com.valtavo.ss.connect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.vpn.request.ServerConfigLoader;

import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.testing.AppTestBase;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Connects as a user does, playing Android's part: VPN consent, starting the service the app asks
 * for, destroying it once it stopped itself. The connectivity check reaches the stubs/ server.
 */
public abstract class VpnTestBase extends AppTestBase {
    public final List<ServiceController<VpnCoreService>> services = new ArrayList<>();
    public MainActivity activity;

    @Before
    public void pointCheckAtServer() {
        System.setProperty("siavpn.check.base", server.baseUrl);
    }

    /** The core of a test never outlives it (its SOCKS port is the next test's). */
    @After
    public void stopCores() throws Exception {
        for (ServiceController<VpnCoreService> service : services) {
            if (service.get().trustPoint.getIsRunning()) {
                service.get().trustPoint.stopLoop();
            }
        }
    }

    /** Launches the main screen and taps Connect, granting the VPN consent Android asks for. */
    public void launchAndConnect() throws Exception {
        activity = launchMain();
        waitFor("the server catalogue", () -> !ServerConfigLoader.serverConfigs.isEmpty());
        activity.findViewById(R.id.rect_button).performClick();
        grantConsent();
        startCore();
    }

    /** The user allows the VPN in the system dialog the app opened. */
    public void grantConsent() {
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
    }

    /** Android starts the VPN service the app asked for. */
    public VpnCoreService startCore() {
        ServiceController<VpnCoreService> service = startRequestedService(VpnCoreService.class);
        assertNotNull("the app asked for no VPN service", service);
        services.add(service);
        return service.get();
    }

    /** Lets the stop run out (activity key 22 comes 2 s later); Android destroys a stopped service. */
    public void afterStop() {
        idleFor(2500);
        for (ServiceController<VpnCoreService> service : services) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        }
        idle();
    }

    public String buttonText() {
        return ((TextView) activity.findViewById(R.id.rect_button)).getText().toString();
    }

    public void waitForButton(int textRes) throws InterruptedException {
        String text = activity.getString(textRes);
        waitFor("the button to show " + text, () -> buttonText().equals(text));
    }

    public Notification vpnNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** The notification's big view as the shade shows it. */
    public View notificationView() {
        return vpnNotification().bigContentView.apply(app, new FrameLayout(app));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
