/*
 * Drives a free user through the location list. The region icon opens two tabs, the premium one
 * first, whose rows carry a Pro tag, and the Free tab lists countries that connect on a tap.
 * Tapping Japan closes the list, stores "jp" under "o", writes a config with port 8388, asks for
 * VPN consent and shows Japan's bundled flag. Tapping Germany, or a city of the United States,
 * opens the plans instead and stores no new choice.
 */
package com.valtavo.ss.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.config.data.VpnPrefs;
import app.core.prefs.CommonPrefs;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.subscribed.SubscribedFragment;

import free.vpn.siavpn.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J05: the region icon opens the location list; a free row connects to its country, a premium row
 * or one of its cities sends a free user to the plans.
 */
public class LocationTest extends LocationTestBase {

    @Test
    public void freeRowConnectsAndPremiumRowOpensPlans() throws Exception {
        MainActivity main = launchMain();
        waitFor("the server list", () -> ServerConfigLoader.getServerConfig() != null);

        assertEquals(List.of("FASTER SERVERS", "Free"), openLocations(main));
        // Rows are their visible texts joined by "|", so "Germany|Pro" is the country name
        // followed by its tag.
        assertEquals(List.of("Best location", "Germany|Pro", "Australia|Pro"), rows(main).subList(0, 3));
        assertEquals(View.VISIBLE, main.locationFragment.tryFreeButton.getVisibility());
        find(main.locationFragment.magicIndicator, "Free").performClick();
        idle();
        List<String> free = rows(main);
        // United Kingdom is matched alone because its row shows no Free text, and containsAll
        // compares whole joined strings.
        assertTrue(free.toString(), free.containsAll(List.of("Japan|Free", "United States|Free", "United Kingdom")));

        tapRow(main, "Japan");
        // The list closes itself once a free country is chosen.
        assertNull(main.locationFragment);
        assertEquals("jp", CommonPrefs.getInstance().getString("o", null));
        assertTrue(VpnPrefs.getCoreConfig().contains("8388"));
        assertEquals(MainActivity.REQUEST_VPN_CONSENT, shadowOf(main).getNextStartedActivityForResult().requestCode);
        waitFor("the flag of Japan", () -> showsFlag(main.regionIconView, BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_region_icon_japan)));

        openLocations(main);
        tapRow(main, "Germany");
        assertTrue(plansShown(main));
        // The earlier choice stays, so a premium tap changes nothing stored.
        assertEquals("jp", CommonPrefs.getInstance().getString("o", null));
    }

    @Test
    public void cityOfPremiumCountryOpensPlans() throws Exception {
        MainActivity main = launchMain();
        openLocations(main);
        assertTrue(rows(main).contains("United States|Select city|Pro"));
        find(page(main).recyclerView, "Select city").performClick();
        idle();

        // Cities are gathered into a set, so their order in the dialog is not checked.
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < cities.getCount(); i++) {
            names.add(cities.getItemAtPosition(i));
        }
        assertEquals(Set.of("New York", "Silicon Valley", "Atlanta"), names);
        shadowOf(cities).performItemClick(0);
        idle();
        assertTrue(plansShown(main));
        // No country was chosen in this test, so the key is still unset.
        assertNull(CommonPrefs.getInstance().getString("o", null));
    }

    /**
     * Any SubscribedFragment among the activity's fragments counts as the plans screen.
     */
    private static boolean plansShown(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(SubscribedFragment.class::isInstance);
    }
}
