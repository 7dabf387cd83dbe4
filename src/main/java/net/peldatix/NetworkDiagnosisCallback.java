package net.peldatix;

import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;
import app.ping.Pinger;
import app.util.text.builder.StringBuilders;

/**
 * Finishes one diagnosis run. It stores the serialized request under "b" for the main run or "c"
 * otherwise, then clears the matching running flag.
 */
public final class NetworkDiagnosisCallback implements Pinger.PingListener {
    public final boolean isMain;

    public NetworkDiagnosisCallback(boolean isMain) {
        this.isMain = isMain;
    }

    @Override
    public void onResult(String result) {
        StringBuilders.of("NetworkDiagnosisUtils: finished,").append(this.isMain).toString();
        DiagnosisResults.DiagnosisRequest run = new DiagnosisResults.DiagnosisRequest(null);
        String Dns = "本地DNS:";
        String Tcp = "\n\n开始TCP连接测试...";
        int DnsIndex = result.indexOf(Dns);
        int TcpIndex = result.indexOf(Tcp);
        // The DNS marker must be found after position 0 and before the TCP marker. A missing
        // marker gives -1, which fails the check.
        if (DnsIndex > 0 && DnsIndex < TcpIndex && TcpIndex < result.length()) {
            run.dns = result.substring(DnsIndex, TcpIndex);
        }

        String Comp = "开始traceroute...\n";
        String traceEnd = "\n网络诊断结束";
        int tracertStart = result.indexOf(Comp);
        int tracertEnd = result.indexOf(traceEnd);
        // The start moves past the marker only when the marker was found, so it points at the
        // first traceroute line.
        if (tracertStart > 0) {
            tracertStart += Comp.length();
        }

        if (tracertStart > 0 && tracertStart < tracertEnd && tracertEnd < result.length()) {
            String tracertResult = result.substring(tracertStart, tracertEnd);
            run.traceroute = tracertResult.split("\n");
        }

        if (isMain) {
            run.ip = CommonPrefs.getInstance().getString("h", (String)null);
        } else {
            run.ip = CommonPrefs.getInstance().getString("i", (String)null);
        }

        String res = JsonUtils.createGson().toJson(run);
        if (isMain) {
            CommonPrefs.getInstance().putString("b", res);
        } else {
            CommonPrefs.getInstance().putString("c", res);
        }

        // The flag is cleared last, after the result has been stored.
        if (isMain) {
            DiagnosisResults.mainRunning.set(false);
        } else {
            DiagnosisResults.otherRunning.set(false);
        }
    }

    public void onError(String result) {
    }
}
