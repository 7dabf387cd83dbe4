package com.valtavo.ss.startup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valtavo.ss.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;

import server.NtpServer;

/**
 * The start-up jobs' tests: the app asks the NTP server of stubs/server for the time, and the servers'
 * settings go back to their defaults after each test.
 */
public abstract class StartupTestBase extends AppTestBase {
    public static NtpServer ntp;

    @Before
    public void startNtp() throws Exception {
        if (ntp == null) {
            ntp = NtpServer.start();
        }
        System.setProperty("siavpn.ntp", ntp.address);
    }

    @After
    public void resetServers() {
        ntp.setOffset(0);
        server.setVersion(23, null);
    }

    /** The added fragment of that type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
        }
        return null;
    }
}
