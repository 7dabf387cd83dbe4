package com.valtavo.ss.connect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.config.data.VpnPrefs;
import app.config.model.ServerProfile;
import app.core.RateManager;
import app.data.ads.AdGroup;
import app.data.ads.AdItem;
import app.launcher.JsonUtils;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.core.service.VpnCoreService;
import com.valtavo.ss.activity.MainActivity;

import free.vpn.siavpn.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;

/**
 * The connection jobs from the main screen: connect (J01), disconnect (J02), reconnect and the
 * state query (J03), the connectivity check (J04) and traffic (J08).
 */
public class ConnectTest extends VpnTestBase {

    /** J01: a tap connects to a server of the catalogue once the check passed through the core. */
    @Test
    public void tapConnectsToACatalogueServer() throws Exception {
        int before = server.requests().size();
        launchAndConnect();
        waitForButton(R.string.to_disconnect);

        // The free catalogue: vmess New York on 10086, shadowsocks Tokyo on 8388, both at 127.0.0.1.
        String config = VpnPrefs.getCoreConfig();
        assertTrue(config, config.contains("\"127.0.0.1\"") && config.matches("(?s).*\"port\": ?(10086|8388)\\b.*"));
        assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /generate_204"));
        View shade = notificationView();
        assertEquals(activity.getString(R.string.stop), text(shade, R.id.stop_button));
        assertEquals(activity.getString(R.string.refresh), text(shade, R.id.refresh_button));
        assertEquals("0B/s↑\t0B/s↓", text(vpnNotification().contentView.apply(app, null), R.id.speed_text_view));
    }

    /** J01: without the user's consent no core starts. */
    @Test
    public void refusedConsentLeavesTheAppIdle() throws Exception {
        activity = launchMain();
        waitFor("the server catalogue", () -> !ServerConfigLoader.serverConfigs.isEmpty());
        activity.findViewById(R.id.rect_button).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(startRequestedService(VpnCoreService.class));
    }

    /** J01: a core that cannot start (its local port taken) makes the app try other servers, then give up. */
    @Test
    public void coreThatCannotStartGivesUpAfterThreeServers() throws Exception {
        try (ServerSocket taken = new ServerSocket(10808, 50, InetAddress.getLoopbackAddress())) {
            launchAndConnect();
            for (int attempt = 2; attempt <= MainActivity.MAX_RETRIES; attempt++) {
                afterStop();
                startCore();
            }
            afterStop();
        }
        assertEquals(3, services.size());
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(vpnNotification());
    }

    /** J02: a second tap disconnects: the core stops, the notification goes, the button reads Connect. */
    @Test
    public void secondTapDisconnects() throws Exception {
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        activity.findViewById(R.id.rect_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.stopping), buttonText());
        afterStop();
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(vpnNotification());
    }

    /** J03: the round button and the notification's Refresh reconnect; a new screen asks the state. */
    @Test
    public void refreshReconnectsAndTheStateQueryFindsTheConnection() throws Exception {
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        activity.findViewById(R.id.round_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.connecting), buttonText());
        afterStop();
        startCore();
        waitForButton(R.string.to_disconnect);

        notificationView().findViewById(R.id.refresh_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.connecting), buttonText());
        afterStop();
        startCore();
        waitForButton(R.string.to_disconnect);
        assertEquals(3, services.size());

        activity = launchMain();
        assertEquals(activity.getString(R.string.to_disconnect), buttonText());
    }

    /** J03: the round button cancels a connection whose check has not answered yet. */
    @Test
    public void roundButtonCancelsWhileChecking() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("siavpn.check.base", "http://127.0.0.1:" + silent.getLocalPort());
            launchAndConnect();
            idle();
            assertEquals(activity.getString(R.string.connecting), buttonText());
            activity.findViewById(R.id.round_button).performClick();
            idle();
            assertEquals(activity.getString(R.string.stopping), buttonText());
            afterStop();
        }
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(vpnNotification());
    }

    /** J04: a check that fails through the core counts as a failed server: three tried, then Connect. */
    @Test
    public void failedConnectivityCheckTriesOtherServersThenGivesUp() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("siavpn.check.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        launchAndConnect();
        for (int attempt = 1; attempt <= MainActivity.MAX_RETRIES; attempt++) {
            // The round button (cancel) goes once the round failed and the core is stopped.
            waitFor("the check round to fail", () -> activity.findViewById(R.id.round_button).getVisibility() == View.GONE);
            afterStop();
            if (attempt < MainActivity.MAX_RETRIES) {
                startCore();
            }
        }
        assertEquals(3, services.size());
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(32, sent.getIntExtra("key", 0));
        }
    }

    /** J08: the check's bytes through the core show as speed; a Stop from the notification records the session. */
    @Test
    public void trafficShowsInTheNotificationAndStopRecordsTheSession() throws Exception {
        launchAndConnect();
        waitForButton(R.string.to_disconnect);
        idleFor(1000);
        String speed = text(vpnNotification().contentView.apply(app, null), R.id.speed_text_view);
        assertTrue(speed, speed.matches(".*[1-9].*↑.*[1-9].*↓"));

        notificationView().findViewById(R.id.stop_button).performClick();
        idle();
        afterStop();
        assertEquals(activity.getString(R.string.to_connect), buttonText());
        assertNull(vpnNotification());
        File record = RateManager.getRateFile();
        waitFor("the session record", record::exists);
        JSONObject session = new JSONArray(JsonUtils.readFileText(record)).getJSONObject(0);
        assertEquals(MainActivity.serverInfo.id, session.getString("ip"));
        assertTrue(session.toString(), session.getLong("expiresAt") > 0 && session.getLong("startedAt") > 0
                && session.getLong("lastSeenAt") >= session.getLong("startedAt"));
    }

    /** J01: a v2 vmess link over websocket keeps its own host and path in the config. */
    @Test
    public void websocketLinkKeepsItsHostAndPath() throws Exception {
        String link = "{\"v\":\"2\",\"ps\":\"ws\",\"add\":\"127.0.0.1\",\"port\":\"10090\",\"id\":\"" + UUID.randomUUID()
                + "\",\"aid\":\"0\",\"net\":\"ws\",\"type\":\"none\",\"host\":\"cdn.example\",\"path\":\"/tunnel\",\"tls\":\"\"}";
        server.clearServers();
        server.addServer("us", "New York", "vmess://" + Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)), 1, false);
        try {
            activity = launchMain();
            waitFor("the server catalogue", () -> !ServerConfigLoader.serverConfigs.isEmpty());
            activity.findViewById(R.id.rect_button).performClick();
        } finally {
            server.defaultServers();
        }
        JSONObject ws = new JSONObject(VpnPrefs.getCoreConfig()).getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("streamSettings").getJSONObject("wsSettings");
        assertEquals("/tunnel", ws.getString("path"));
        assertEquals("cdn.example", ws.getJSONObject("headers").getString("Host"));
    }

    /** J01: a tcp server's HTTP header is its own, not the one built before it; the config names the server it uses. */
    @Test
    public void httpHeaderIsEachServersOwnAndTheConfigNamesItsServer() throws Exception {
        JSONObject first = new JSONObject(JsonUtils.buildV2rayConfig(httpServer("cdn.example", "/a")).content);
        JSONObject second = new JSONObject(JsonUtils.buildV2rayConfig(httpServer("", "")).content);
        assertEquals("cdn.example", httpRequest(first).getJSONObject("headers").getJSONArray("Host").getString(0));
        assertEquals("/a", httpRequest(first).getJSONArray("path").getString(0));
        assertFalse(httpRequest(second).getJSONObject("headers").has("Host"));
        assertEquals("/", httpRequest(second).getJSONArray("path").getString(0));
        assertEquals("127.0.0.1:10091", JsonUtils.extractOutboundAddress(second.toString()));
    }

    /** J03: after a failure the next pick avoids the failed server, or takes it when the city has no other. */
    @Test
    public void pickAfterAFailureTakesTheFailedServerWhenNoOtherIsLeft() {
        AdItem server = new AdItem();
        server.id = "us-newyork-1";
        server.type = "auto";
        AdItem copy = new AdItem();
        copy.id = server.id;
        copy.type = "auto";
        assertEquals(server.id, new AdGroup("New York", List.of(server, copy), "us").pickAd(server.id, true).id);
    }

    static ServerProfile httpServer(String host, String path) {
        String link = "{\"v\":\"2\",\"ps\":\"http\",\"add\":\"127.0.0.1\",\"port\":\"10091\",\"id\":\"" + UUID.randomUUID()
                + "\",\"aid\":\"0\",\"net\":\"tcp\",\"type\":\"http\",\"host\":\"" + host + "\",\"path\":\"" + path + "\",\"tls\":\"\"}";
        return ServerProfile.parse("vmess://" + Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)));
    }

    static JSONObject httpRequest(JSONObject config) throws Exception {
        return config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("streamSettings")
                .getJSONObject("tcpSettings").getJSONObject("header").getJSONObject("request");
    }
}
