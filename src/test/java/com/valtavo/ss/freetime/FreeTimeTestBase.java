package com.valtavo.ss.freetime;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.connect.VpnTestBase;
import com.valtavo.ss.service.SyncPayedMsgService;

import free.vpn.siavpn.R;

import org.robolectric.android.controller.ServiceController;

/**
 * The free-time jobs: Android also starts the sync service the main screen asks for, which runs
 * the free-time clock.
 */
public abstract class FreeTimeTestBase extends VpnTestBase {
    public ServiceController<SyncPayedMsgService> sync;

    @Override
    public MainActivity launchMain() {
        MainActivity main = super.launchMain();
        sync = startRequestedService(SyncPayedMsgService.class);
        return main;
    }

    /** The dialog of that type the screen shows, or null. */
    public <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The time left as the countdown shows it. */
    public String timeLeft() {
        return ((TextView) activity.findViewById(R.id.left_free_time_text_view)).getText().toString();
    }
}
