/*
 * Checks what the two checks started by the main screen do: the server version check and the clock
 * check against the test NTP server. Each test sets the server or the clock offset before
 * launchMain(), waits for the check's request or stored result, and then looks for the fragment it
 * should or should not add. For the negative cases a short sleep and idle() after the request let
 * the answer be handled, so the absence of the fragment is not just a check that has not run yet.
 */
package com.valtavo.ss.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import app.core.prefs.CommonPrefs;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.UpdateNewVersionFragment;
import com.valtavo.ss.fragment.VerifySystemTimeFragment;

import free.vpn.siavpn.R;

import java.util.List;

import org.junit.Test;

/**
 * J35 the update check and J36 the clock check, both run by the main screen's start.
 */
public class StartupChecksTest extends StartupTestBase {

    @Test
    public void newerVersionOnTheServerShowsTheUpdateScreen() throws Exception {
        // Version 24 on the server is treated as newer than the installed app, so the update
        // screen must appear.
        server.setVersion(24, null);
        MainActivity activity = launchMain();
        waitFor("the update screen", () -> fragment(activity, UpdateNewVersionFragment.class) != null);

        fragment(activity, UpdateNewVersionFragment.class).getView().findViewById(R.id.update_button).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The update button opens the store page of the app's package in the Play Store app, and
        // the screen closes.
        assertEquals("market://details?id=free.vpn.siavpn", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertNull(fragment(activity, UpdateNewVersionFragment.class));
    }

    @Test
    public void sameVersionOnTheServerShowsNothing() throws Exception {
        MainActivity activity = launchMain();
        waitFor("the version check", () -> server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v2.1/version?")));
        // Waiting on the request alone would not be enough, since the reply is handled afterwards
        // on another thread.
        Thread.sleep(500);
        idle();
        assertNull(fragment(activity, UpdateNewVersionFragment.class));
    }

    @Test
    public void clockThatIsOffShowsTheClockScreen() throws Exception {
        // The time server runs two hours behind, so the offset stored first is about +2 h (within
        // 5 s), out of the eight samples kept.
        ntp.setOffset(-2 * 3600 * 1000L);
        MainActivity activity = launchMain();
        waitFor("the clock screen", () -> fragment(activity, VerifySystemTimeFragment.class) != null);
        List<Long> offsets = CommonPrefs.getTimeOffsets();
        assertEquals(8, offsets.size());
        assertTrue(Math.abs(offsets.get(0) - 2 * 3600 * 1000L) < 5000);

        // The action button sends the user to the system date settings and closes the clock
        // screen.
        fragment(activity, VerifySystemTimeFragment.class).getView().findViewById(R.id.action_button).performClick();
        idle();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(fragment(activity, VerifySystemTimeFragment.class));
    }

    @Test
    public void clockWithinAMinuteShowsNothing() throws Exception {
        // A 30 s offset is still recorded (at least 29 000 ms), but the clock screen stays hidden.
        ntp.setOffset(30 * 1000L);
        MainActivity activity = launchMain();
        // Offsets are null until the clock check has stored its samples.
        waitFor("the clock check", () -> CommonPrefs.getTimeOffsets() != null);
        Thread.sleep(300);
        idle();
        assertTrue(CommonPrefs.getTimeOffsets().get(0) >= 29000);
        assertNull(fragment(activity, VerifySystemTimeFragment.class));
    }
}
