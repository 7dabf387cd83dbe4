package com.valtavo.ss.startup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valtavo.ss.testing.AppTestBase;

import org.junit.After;

/**
 * The start-up jobs' tests: the servers' settings go back to their defaults after each test.
 */
public abstract class StartupTestBase extends AppTestBase {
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
