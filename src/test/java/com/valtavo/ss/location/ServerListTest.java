package com.valtavo.ss.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.config.data.VpnPrefs;
import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationFragmentAdapter;
import com.valtavo.ss.fragment.dialogfragment.serverlocation.LocationViewPagerFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * J06: the server list comes signed from the server and is kept in memory and in a file, one per
 * tier; a fresh list reloads an open location list.
 */
public class ServerListTest extends LocationTestBase {

    @Test
    public void freeListIsCachedAndAnEmptyReplyNotKept() throws Exception {
        launchMain();
        File file = ServerConfigLoader.configFile("ss_v2_free");
        waitFor("the cache file", file::exists);
        String list = ServerConfigLoader.serverConfigs.get("ss_v2_free");
        assertTrue(list, list.contains("\"us\"") && list.contains("\"jp\"") && !list.contains("\"gb\""));
        String stored = JsonUtils.readFileText(file);
        assertNotEquals(list, stored);
        assertEquals(list, JsonUtils.decodeBase64(stored));
        // The signed request carries its time as the query's t too.
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("GET /api/v2\\.1/server\\?(.*&)?t=\\d+(&.*)?")));

        // The next process starts from the file; a reply without servers leaves the list as it was.
        resetStatics();
        server.clearServers();
        ServerConfigLoader.getServerConfig();
        waitFor("the reply", ServerConfigLoader.fetchingKeys::isEmpty);
        assertEquals(list, ServerConfigLoader.getServerConfig());
        assertEquals(stored, JsonUtils.readFileText(file));
    }

    /** The cache file's encoding keeps text of several bytes a character across its 384-byte chunks. */
    @Test
    public void cacheEncodingKeepsTextOfSeveralBytesACharacter() {
        String text = "{\"data\":{\"ch\":{\"Zürich\":[]}}}".repeat(40);
        assertEquals(text, JsonUtils.decodeBase64(JsonUtils.encodeBase64(text)));
    }

    /** A reload rebuilds the rows off the main thread and swaps them in on it, where the list reads them. */
    @Test
    public void reloadSwapsTheRowsInOnTheMainThread() throws Exception {
        subscribe();
        MainActivity main = launchMain();
        openLocations(main);
        rows(main);
        LocationFragmentAdapter adapter = (LocationFragmentAdapter) page(main).recyclerView.getAdapter();
        int shown = adapter.getItemCount();
        ServerConfigLoader.serverConfigs.put("ss_v2_pro", "{\"data\":{}}");
        adapter.reload();
        Thread.sleep(500);
        assertEquals(shown, adapter.getItemCount());
        waitFor("the empty list", () -> page(main).loadFailedLayout.getVisibility() == View.VISIBLE);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void subscriberGetsOneProListThatRetryReloads() throws Exception {
        subscribe();
        System.setProperty("siavpn.api.base", "http://127.0.0.1:9");
        MainActivity main = launchMain();
        assertEquals(List.of(), openLocations(main));
        assertEquals(1, main.locationFragment.viewPager.getAdapter().getCount());
        LocationViewPagerFragment page = page(main);
        waitFor("the failure", () -> page.loadFailedLayout.getVisibility() == View.VISIBLE);

        System.setProperty("siavpn.api.base", server.baseUrl);
        page.retryButton.performClick();
        List<String> rows = rows(main);
        assertTrue(rows.toString(), rows.containsAll(List.of("Best location", "United States|New York",
                "United States|Los Angeles", "Japan", "United Kingdom", "Germany", "Singapore")));
        assertTrue(ServerConfigLoader.configFile("ss_v2_pro").exists());
        assertFalse(ServerConfigLoader.configFile("ss_v2_free").exists());

        tapRow(main, "Los Angeles");
        assertEquals("us", CommonPrefs.getInstance().getString("q", null));
        assertEquals("Los Angeles", CommonPrefs.getInstance().getString("r_us", null));
        assertTrue(VpnPrefs.getCoreConfig().contains("10087"));
        assertEquals(MainActivity.REQUEST_VPN_CONSENT, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
