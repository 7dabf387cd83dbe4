package com.valtavo.ss.freetime;

import static org.junit.Assert.*;

import app.api.model.SubscriptionPrefs;
import app.data.AppPrefs;

import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;

import free.vpn.siavpn.R;

import org.junit.Test;

/**
 * The free-time countdown (J27): it runs while a free user is connected and stops the VPN at 0.
 */
public class FreeTimeTest extends FreeTimeTestBase {

    /** J27: connected, the time left falls each second; at 0 the VPN stops and "get more time" opens. */
    @Test
    public void countdownFallsWhileConnectedAndStopsTheVpnAtZero() throws Exception {
        AppPrefs.getInstance().putLong("d", 3);
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        assertEquals("0:00:03", timeLeft());
        idleFor(1000);
        assertEquals("0:00:02", timeLeft());
        assertEquals(2, AppPrefs.getInstance().getLong("d", -1));
        idleFor(2000);
        assertEquals("0:00:00", timeLeft());
        afterStop();
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(vpnNotification());
        assertNotNull(shown(GetFreeTimeDialog.class));
    }

    /** The clock stands for a subscriber, and once disconnected. */
    @Test
    public void clockStandsForSubscribersAndWhenDisconnected() throws Exception {
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 86_400_000L);
        long left = AppPrefs.getInstance().getLong("d", -1);
        idleFor(3000);
        assertEquals(left, AppPrefs.getInstance().getLong("d", -1));

        activity.findViewById(R.id.rect_button).performClick();
        afterStop();
        SubscriptionPrefs.getInstance().putLong("y", 0L);
        left = AppPrefs.getInstance().getLong("d", -1);
        idleFor(3000);
        assertEquals(left, AppPrefs.getInstance().getLong("d", -1));
    }
}
