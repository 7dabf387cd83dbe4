package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;

import app.core.prefs.CommonPrefs;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.activity.FeedbackActivity;
import com.valtavo.ss.activity.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J33: opening the feedback form diagnoses the network (a ping of the connection's server and of the
 * API host, both this machine); the stored results go out with the form as tr.
 */
public class DiagnosisTest extends FeedbackTestBase {

    @Test
    public void diagnosisResultsGoOutWithFeedback() throws Exception {
        MainActivity main = launchMain();
        waitFor("the server list", () -> ServerConfigLoader.getServerConfig() != null);
        FeedbackActivity form = openFeedback(main);
        waitFor("both diagnosis results", () -> CommonPrefs.getInstance().getString("b", null) != null
                && CommonPrefs.getInstance().getString("c", null) != null);
        String mainRun = CommonPrefs.getInstance().getString("b", null);
        String otherRun = CommonPrefs.getInstance().getString("c", null);

        fill(form);
        Map<String, List<String>> sent = submit(form);
        String tr = "[\"" + mainRun.replace("\"", "\\\"") + "\",\"" + otherRun.replace("\"", "\\\"") + "\"]";
        assertEquals(List.of(tr, tr), sent.get("tr"));
    }
}
