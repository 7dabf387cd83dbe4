package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.prefs.CommonPrefs;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.FeedbackActivity;
import com.valtavo.ss.activity.MainActivity;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J33: opening the feedback form diagnoses the network (the connection's server and the API host, both
 * this machine: DNS, TCP connect, traceroute); the stored results go out with the form as tr.
 */
public class DiagnosisTest extends FeedbackTestBase {

    @Test
    public void diagnosisResultsGoOutWithFeedback() throws Exception {
        // The connection's server goes by a name, the API host by its address: each run finds its own.
        String user = Base64.getUrlEncoder().withoutPadding().encodeToString("aes-256-gcm:secret".getBytes(StandardCharsets.UTF_8));
        server.clearServers();
        server.addServer("us", "New York", "ss://" + user + "@localhost:8388#us-newyork", 1, false);
        String mainRun, otherRun;
        Map<String, List<String>> sent;
        try {
            MainActivity main = launchMain();
            waitFor("the server list and the public IP", () -> ServerConfigLoader.getServerConfig() != null
                    && CommonPrefs.getInstance().getString("h", null) != null);
            FeedbackActivity form = openFeedback(main);
            waitFor("both diagnosis results", () -> CommonPrefs.getInstance().getString("b", null) != null
                    && CommonPrefs.getInstance().getString("c", null) != null);
            mainRun = CommonPrefs.getInstance().getString("b", null);
            otherRun = CommonPrefs.getInstance().getString("c", null);
            fill(form);
            sent = submit(form);
        } finally {
            server.defaultServers();
        }
        // The form carries tr twice, each time the two stored runs.
        assertEquals(2, sent.get("tr").size());
        for (String tr : sent.get("tr")) {
            JSONArray runs = new JSONArray(tr);
            assertEquals(List.of(mainRun, otherRun), List.of(runs.getString(0), runs.getString(1)));
        }

        String named = InetAddress.getByName("localhost").getHostAddress();
        assertRun(new JSONObject(mainRun), "localhost", named);
        assertRun(new JSONObject(otherRun), "127.0.0.1", "127.0.0.1");
    }

    /** A run's DNS answer for its host, the first traceroute hop (the host itself), and the public IP. */
    private static void assertRun(JSONObject run, String host, String address) throws Exception {
        String dns = run.getString("dns");
        assertTrue(dns, dns.startsWith("本地DNS: " + host + " -> " + address));
        String hop = run.getJSONArray("traceroute").getString(0);
        assertTrue(hop, hop.startsWith("1\t" + address + "\t"));
        assertEquals(CommonPrefs.getInstance().getString("h", null), run.getString("ip"));
        assertEquals("127.0.0.1", run.getString("ip"));
    }
}
