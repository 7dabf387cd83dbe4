package com.valtavo.ss.freetime;

import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.connect.VpnTestBase;
import com.valtavo.ss.fragment.dialogfragment.getfreetimedialog.GetFreeTimeDialog;
import com.valtavo.ss.service.SyncPayedMsgService;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The free-time jobs, on a phone screen tall enough for every "get more free time" row. Android also
 * starts the sync service the main screen asks for, which runs the free-time clock.
 */
@Config(qualifiers = "w360dp-h800dp")
public abstract class FreeTimeTestBase extends VpnTestBase {
    public ServiceController<SyncPayedMsgService> sync;

    @Override
    public MainActivity launchMain() {
        activity = super.launchMain();
        sync = startRequestedService(SyncPayedMsgService.class);
        return activity;
    }

    /** Remote config as the app gets it: whether the share and the rating rows are offered. */
    public static void remoteConfig(boolean share, boolean rate) {
        FirebaseRemoteConfig.getInstance().setDefaults(Map.of("common_params",
                "{\"share_ctrl\":{\"enabled_v1\":" + share + "},\"rate_ctrl\":{\"enabled_v1\":" + rate + "}}"));
    }

    /** The last dialog of that type the main screen shows, or null. */
    public <T extends Fragment> T shown(Class<T> type) {
        return shown(type, activity);
    }

    public static <T extends Fragment> T shown(Class<T> type, FragmentActivity screen) {
        T last = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                last = type.cast(fragment);
            }
        }
        return last;
    }

    /** Taps the countdown's time and waits for the rows of "get more free time"; returns their titles. */
    public List<String> openGetFreeTime() throws InterruptedException {
        if (shown(GetFreeTimeDialog.class) != null) {
            shown(GetFreeTimeDialog.class).dismiss();
            idle();
        }
        activity.findViewById(R.id.get_time_layout).performClick();
        waitFor("the rows", () -> shown(GetFreeTimeDialog.class) != null && shown(GetFreeTimeDialog.class).progressBar.getVisibility() == View.GONE);
        List<String> titles = new ArrayList<>();
        RecyclerView rows = shown(GetFreeTimeDialog.class).recyclerView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(text(rows.getChildAt(i), R.id.title_text_view));
        }
        return titles;
    }

    /** Opens "get more free time" and taps the row of that title. */
    public void tapRow(int titleRes) throws InterruptedException {
        int row = openGetFreeTime().indexOf(activity.getString(titleRes));
        assertNotEquals("no row " + activity.getString(titleRes), -1, row);
        shown(GetFreeTimeDialog.class).recyclerView.getChildAt(row).performClick();
        idle();
    }

    /** The time left as the countdown shows it. */
    public String timeLeft() {
        return ((TextView) activity.findViewById(R.id.left_free_time_text_view)).getText().toString();
    }
}
