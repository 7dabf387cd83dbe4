package com.valtavo.ss.freetime;

import static org.junit.Assert.*;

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
}
