/*
 * Checks the per-app VPN choice made in the app-bypass dialog and that it reaches the tunnel
 * builder on the next connect. Before each test, installApps registers three labelled packages
 * with the Robolectric package manager. openedList finds the dialog by type and lays out its first
 * list so the rows exist as child views, and row picks one by its label. A free user's picks are
 * stored as allowed apps under a cap set in remote config, while a subscriber's switched-off apps
 * are stored as disallowed. Each test compares the set stored for the service and the established
 * builder's lists.
 */
package com.valtavo.ss.appbypass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.data.VpnPrefs;
import app.api.model.SubscriptionPrefs;
import app.launcher.JsonUtils;
import app.vpn.request.ServerConfigLoader;

import com.google.gson.Gson;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ss.connect.VpnTestBase;
import com.valtavo.ss.fragment.dialogfragment.GuideToProDialogFragment;
import com.valtavo.ss.fragment.dialogfragment.appbypasssetting.AppBypassSettingFragment;
import com.valtavo.ss.testing.ShadowVpnServiceBuilder;

import free.vpn.siavpn.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** J09: the apps that use the VPN, chosen per plan, reach the tunnel after reconnecting. */
public class AppBypassTest extends VpnTestBase {
    /**
     * Set by openedList; the tests read it afterwards, so openedList must run first.
     */
    public AppBypassSettingFragment settings;

    @Before
    public void installApps() {
        // Lower-casing the label gives the package names the assertions use, such as
        // com.example.chat.
        for (String name : new String[]{"Chat", "Mail", "Maps"}) {
            install("com.example." + name.toLowerCase(), name);
        }
    }

    /**
     * Only the package name and a non-localized label are filled in; row matches that label in
     * name_text_view.
     */
    public void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A free user picks two apps under a cap of two; the third, the store app, brings the pro prompt
     * and leaves Play services, which goes with it, off.
     */
    @Test
    public void freeUserChoosesAppsUnderTheCapAndReconnects() throws Exception {
        // Remote config enables the free limit with a cap of 2, so after Maps and Mail the counter
        // reads 2 of 2 and a third pick is refused.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("common_params",
                "{\"app_bypass_ctrl\":{\"free_limit_enabled_v1\":true,\"free_limit_num_v1\":2}}"));
        install("com.android.vending", "Play Store");
        install("com.google.android.gms", "Play services");
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        activity.findViewById(R.id.app_bypass_setting_button).performClick();
        RecyclerView list = openedList();
        row(list, "Maps").performClick();
        row(list, "Mail").performClick();
        idle();
        // allow_vpn is formatted with the chosen count and the limit, here 2 and 2.
        assertEquals(activity.getString(R.string.allow_vpn, 2, 2), text(settings.getView(), R.id.allow_vpn_text_view));
        // right_button1 is hidden for the free user and shown for the subscriber.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.right_button1).getVisibility());
        row(list, "Play Store").performClick();
        idle();
        assertNotNull(shown(settings.getChildFragmentManager(), GuideToProDialogFragment.class));
        // The refused Play Store pick is not stored; the free prefs hold only the two chosen apps,
        // each true.
        assertEquals(Map.of("com.example.maps", true, "com.example.mail", true), JsonUtils.getFreePrefs().getAll());

        settings.getView().findViewById(R.id.back_button).performClick();
        idle();
        afterStop();
        // Closing the dialog while connected leads to a reconnect: the test completes the stop,
        // then starts the core again.
        startCore();
        waitForButton(R.string.to_disconnect);
        assertEquals(Set.of("com.example.mail", "com.example.maps"), storedApps());
        // The tests read "e" with opposite defaults (true here, false for the subscriber), so each
        // assertion passes only if the value was written.
        assertFalse(VpnPrefs.instance.getBoolean("e", true));
        // The allowed list is sorted because its order is not fixed.
        assertEquals(List.of("com.example.mail", "com.example.maps"), ShadowVpnServiceBuilder.established.allowedApplications.stream().sorted().toList());
        assertTrue(ShadowVpnServiceBuilder.established.disallowedApplications.isEmpty());
    }

    /** A subscriber's apps all use the VPN until switched off; those switched off are kept out of the tunnel. */
    @Test
    public void subscriberSwitchesAnAppOffAndItIsKeptOutOfTheTunnel() throws Exception {
        // An expiry one day (86400000 ms) ahead makes this user a subscriber.
        SubscriptionPrefs.getInstance().putLong("y", System.currentTimeMillis() + 86400000L);
        activity = launchMain();
        waitFor("the server catalogue", () -> !ServerConfigLoader.serverConfigs.isEmpty());
        activity.findViewById(R.id.app_bypass_button).performClick();
        RecyclerView list = openedList();
        // All three installed apps count as using the VPN, so the counter reads 3 of 3.
        assertEquals(activity.getString(R.string.allow_vpn, 3, 3), text(settings.getView(), R.id.allow_vpn_text_view));
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.right_button1).getVisibility());
        row(list, "Chat").performClick();
        idle();
        // A subscriber's choices go to the proxy prefs, where only the switched-off app appears,
        // with false.
        assertEquals(Collections.singletonMap("com.example.chat", false), JsonUtils.getProxyPrefs().getAll());

        settings.getView().findViewById(R.id.back_button).performClick();
        idle();
        // The app was not connected before, so this connect needs the VPN consent first.
        grantConsent();
        startCore();
        waitForButton(R.string.to_disconnect);
        assertEquals(Set.of("com.example.chat"), storedApps());
        assertTrue(VpnPrefs.instance.getBoolean("e", false));
        assertEquals(List.of("com.example.chat"), ShadowVpnServiceBuilder.established.disallowedApplications);
        assertTrue(ShadowVpnServiceBuilder.established.allowedApplications.isEmpty());
    }

    /** The app set the connect flow stored for the service (VpnPrefs "d"). */
    public static Set<String> storedApps() {
        // The "d" pref holds a JSON array of package names; the "[]" default gives an empty set.
        // Set.of throws on duplicate names.
        return Set.of(new Gson().fromJson(VpnPrefs.instance.getString("d", "[]"), String[].class));
    }

    /** The settings dialog with its lists loaded. */
    public RecyclerView openedList() throws InterruptedException {
        idle();
        settings = shown(activity.getSupportFragmentManager(), AppBypassSettingFragment.class);
        // Only the first list of the dialog is used.
        RecyclerView list = settings.fragments.get(0).recyclerView;
        waitFor("the installed apps", () -> {
            // Measuring and laying out on every poll binds rows as child views. The wait ends once
            // at least three rows exist and every adapter item has a row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getVisibility() == View.VISIBLE && list.getChildCount() >= 3
                    && list.getChildCount() == list.getAdapter().getItemCount();
        });
        return list;
    }

    /**
     * The dialog of that type the manager shows, found by type: show() first removes the instance,
     * which under androidx fragment 1.8 drops the tag it is then added with.
     */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the type, or null when the manager holds none.
        return type.cast(manager.getFragments().stream().filter(type::isInstance).findFirst().orElse(null));
    }

    public static View row(ViewGroup list, String name) {
        // Scans only the rows laid out as children; a missing label fails with an AssertionError
        // naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name_text_view)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
