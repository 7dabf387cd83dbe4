/*
 * Adds a Stockholm server to the test server, launches the main screen and waits until the app has
 * stored the server's name and flag link for "se" in the "country_flag" preferences. It then opens
 * the Free tab of the location list and compares the Sweden row's picture with the picture fetched
 * from that link. Last, it taps the row and checks the stored choice, the written config, the VPN
 * consent request and the flag on the main screen, then the flag again after a second launch.
 */
package com.valtavo.ss.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.config.data.VpnPrefs;
import app.core.prefs.CommonPrefs;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.MainActivity;

import free.vpn.siavpn.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * J07: the app asks the server for country names and flags; a country it has none of its own for
 * shows them in the location list, and on the main screen once chosen (J05).
 */
public class CountryFlagsTest extends LocationTestBase {

    @Test
    public void serverNamesAndFlagsShowInTheList() throws Exception {
        String user = Base64.getUrlEncoder().withoutPadding().encodeToString("aes-256-gcm:secret".getBytes(StandardCharsets.UTF_8));
        server.addServer("se", "Stockholm", "ss://" + user + "@127.0.0.1:8390#se-stockholm", 1, false);
        MainActivity main = launchMain();
        SharedPreferences flags = app.getSharedPreferences("country_flag", Context.MODE_PRIVATE);
        // Waits on the flag key only, then expects the name to be stored already.
        waitFor("the names and flags", () -> flags.contains("flag_se"));
        assertEquals("Sweden", flags.getString("name_se", null));
        String flagUrl = server.baseUrl + "/flags/se.png";
        assertEquals(flagUrl, flags.getString("flag_se", null));

        // Without a loaded server list the page would have no rows to find.
        waitFor("the server list", () -> ServerConfigLoader.getServerConfig() != null);
        openLocations(main);
        find(main.locationFragment.magicIndicator, "Free").performClick();
        idle();
        assertTrue(rows(main).contains("Sweden|Free"));
        ImageView flag = row(main, "Sweden").findViewById(R.id.item_image);
        Bitmap expected;
        // The expected picture comes from the same link the app stored; showsFlag compares only
        // the middle pixel of each picture.
        try (InputStream in = new URL(flagUrl).openStream()) {
            expected = BitmapFactory.decodeStream(in);
        }
        waitFor("the flag of Sweden", () -> showsFlag(flag, expected));

        // Chosen, it connects, and the main screen shows its flag, now and at its next start.
        tapRow(main, "Sweden");
        assertEquals("se", CommonPrefs.getInstance().getString("o", null));
        // 8390 is the port in the link added above.
        assertTrue(VpnPrefs.getCoreConfig().contains("8390"));
        assertEquals(MainActivity.REQUEST_VPN_CONSENT, shadowOf(main).getNextStartedActivityForResult().requestCode);
        waitFor("the flag of Sweden on the main screen", () -> showsFlag(main.regionIconView, expected));
        MainActivity next = launchMain();
        waitFor("the flag of Sweden at the next start", () -> showsFlag(next.regionIconView, expected));
    }
}
