/*
 * Stand-in for the network-diagnosis library whose report net.peldatix.NetworkDiagnosisCallback reads
 * (no registry serves it). For one host it writes the report in the sections that callback parses:
 * the local DNS answer for the host, a TCP connect test to it, four pings of it by the app's own
 * app.ping.Pinger, a traceroute made of pings with a rising TTL (the system's ping, installed by .ci/run),
 * then the end marker, and hands the whole text to the
 * listener's onResult. run() blocks: call it off the main thread.
 */
package diagnosis;

import app.ping.Pinger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkDiagnosis {
    public static final int TCP_PORT = 80;
    public static final int TIMEOUT_MILLIS = 1000;
    public static final int MAX_HOPS = 30;
    private static final Pattern REPLY = Pattern.compile("bytes from ([^\\s:]+)");
    private static final Pattern HOP = Pattern.compile("From ([^\\s:]+).*Time to live exceeded");

    public final String host;
    public final Pinger.PingListener listener;

    public NetworkDiagnosis(String host, Pinger.PingListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void run() {
        StringBuilder report = new StringBuilder("Diagnosis of ").append(host).append('\n');
        InetAddress address = null;
        long start = System.currentTimeMillis();
        try {
            InetAddress[] answer = InetAddress.getAllByName(host);
            address = answer[0];
            List<String> ips = new ArrayList<>();
            for (InetAddress a : answer) {
                ips.add(a.getHostAddress());
            }
            report.append("本地DNS: ").append(host).append(" -> ").append(String.join(", ", ips))
                    .append(" (").append(System.currentTimeMillis() - start).append(" ms)");
        } catch (IOException e) {
            report.append("本地DNS: ").append(host).append(" -> ").append(e.getMessage());
        }

        report.append("\n\n开始TCP连接测试...\n");
        if (address != null) {
            report.append(address.getHostAddress()).append(':').append(TCP_PORT);
            start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, TCP_PORT), TIMEOUT_MILLIS);
                report.append(" connected (").append(System.currentTimeMillis() - start).append(" ms)");
            } catch (IOException e) {
                report.append(" failed: ").append(e.getMessage());
            }
        }

        report.append("\n\n开始ping...\n");
        new Pinger(report::append, 4).ping(host, false);

        report.append("\n开始traceroute...\n");
        for (int ttl = 1; address != null && ttl <= MAX_HOPS; ttl++) {
            start = System.currentTimeMillis();
            String output = ping(address.getHostAddress(), ttl);
            long millis = System.currentTimeMillis() - start;
            Matcher reply = REPLY.matcher(output);
            Matcher hop = HOP.matcher(output);
            if (reply.find()) {
                report.append(ttl).append('\t').append(reply.group(1)).append('\t').append(millis).append(" ms\n");
                break;
            }
            report.append(ttl).append('\t').append(hop.find() ? hop.group(1) + "\t" + millis + " ms" : "*").append('\n');
        }
        report.append("\n网络诊断结束");
        listener.onResult(report.toString());
    }

    /** One echo request with that TTL; what ping printed (empty when it could not run). */
    private static String ping(String ip, int ttl) {
        try {
            Process p = new ProcessBuilder("ping", "-n", "-c", "1", "-W", String.valueOf(TIMEOUT_MILLIS / 1000),
                    "-t", String.valueOf(ttl), ip).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return output;
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }
}
