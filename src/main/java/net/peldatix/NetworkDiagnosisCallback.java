/*
 * Ping listener that turns one finished diagnosis text into a DiagnosisRequest. It cuts out the
 * DNS section and the traceroute lines by their text markers and adds the IP stored under "h" or
 * "i". It then saves the JSON under "b" or "c" and clears the matching running flag in
 * DiagnosisResults. isMain picks which keys and which flag are used.
 */
package net.peldatix;

import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;
import app.ping.Pinger;

public final class NetworkDiagnosisCallback implements Pinger.PingListener {
    public final boolean isMain;

    public NetworkDiagnosisCallback(boolean isMain) {
        this.isMain = isMain;
    }

    @Override
    public void onResult(String result) {
        DiagnosisResults.DiagnosisRequest run = new DiagnosisResults.DiagnosisRequest();
        String dnsMarker = "本地DNS:";
        String tcpMarker = "\n\n开始TCP连接测试...";
        int dnsIndex = result.indexOf(dnsMarker);
        int tcpIndex = result.indexOf(tcpMarker);
        // The DNS marker must be found past index 0. If the TCP marker is missing, tcpIndex is -1
        // and dns stays null. The kept section includes the DNS marker and stops before the TCP
        // marker.
        if (dnsIndex > 0 && dnsIndex < tcpIndex && tcpIndex < result.length()) {
            run.dns = result.substring(dnsIndex, tcpIndex);
        }

        String traceStartMarker = "开始traceroute...\n";
        String traceEndMarker = "\n网络诊断结束";
        int tracertStart = result.indexOf(traceStartMarker);
        int tracertEnd = result.indexOf(traceEndMarker);
        if (tracertStart > 0) {
            // The start is moved past the marker so that only the lines after it are kept; a
            // marker that is absent (-1) or at index 0 fails the next check.
            tracertStart += traceStartMarker.length();
        }

        if (tracertStart > 0 && tracertStart < tracertEnd && tracertEnd < result.length()) {
            // Each line of the traceroute block becomes one array element, and String.split drops
            // trailing empty strings.
            run.traceroute = result.substring(tracertStart, tracertEnd).split("\n");
        }

        if (isMain) {
            run.ip = CommonPrefs.getInstance().getString("h", null);
        } else {
            run.ip = CommonPrefs.getInstance().getString("i", null);
        }

        String res = JsonUtils.createGson().toJson(run);
        if (isMain) {
            CommonPrefs.getInstance().putString("b", res);
        } else {
            CommonPrefs.getInstance().putString("c", res);
        }

        if (isMain) {
            DiagnosisResults.mainRunning.set(false);
        } else {
            DiagnosisResults.otherRunning.set(false);
        }
    }

    /**
     * On error nothing is stored and the running flag stays set.
     */
    public void onError(String result) {
    }
}
