package com.valtavo.ss.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.MainActivity;

import free.vpn.siavpn.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/**
 * J07: the app asks the server for country names and flags; a country it has none of its own for
 * shows them in the location list.
 */
public class CountryFlagsTest extends LocationTestBase {

    @Test
    public void serverNamesAndFlagsShowInTheList() throws Exception {
        server.addServer("se", "Stockholm", "vmess://e30=", 1, false);
        MainActivity main = launchMain();
        SharedPreferences flags = app.getSharedPreferences("country_flag", Context.MODE_PRIVATE);
        waitFor("the names and flags", () -> flags.contains("flag_se"));
        assertEquals("Sweden", flags.getString("name_se", null));
        String flagUrl = server.baseUrl + "/flags/se.png";
        assertEquals(flagUrl, flags.getString("flag_se", null));

        waitFor("the server list", () -> ServerConfigLoader.getServerConfig() != null);
        openLocations(main);
        find(main.locationFragment.magicIndicator, "Free").performClick();
        idle();
        assertTrue(rows(main).contains("Sweden|Free"));
        ImageView flag = row(main, "Sweden").findViewById(R.id.item_image);
        Bitmap expected;
        try (InputStream in = new URL(flagUrl).openStream()) {
            expected = BitmapFactory.decodeStream(in);
        }
        waitFor("the flag of Sweden", () -> showsFlag(flag, expected));
    }
}
