/*
 * Runs the system ping command against a host and passes a reformatted text summary to a listener.
 * ping takes the host from parentheses in the target when there are any, then blocks while it
 * reads the whole process output into one string. It sorts that output into success, no output or
 * timeout. On success it pulls the bytes, icmp_seq, ttl and time values out with separate regexes
 * and builds one line per reply.
 */
package app.ping;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * PING
 */
public class Pinger {

    /**
     * Receives the final formatted text, on the same thread that called ping.
     */
    public interface PingListener {
        void onResult(String result);
    }

    public PingListener listener;
    /**
     * Passed to -c, so it sets how many echo requests are sent and therefore how long ping blocks.
     */
    public final int count;

    public Pinger(PingListener listener, final int count) {
        this.listener = listener;
        this.count = count;
    }

    /**
     * Runs a shell ping on the host in target and blocks until the process ends, then passes a
     * formatted summary to the listener. With largePackets set, every packet is 8185 bytes.
     */
    public void ping(String target, final boolean largePackets) {
        String result = "";
        Process p = null;
        BufferedReader in = null;

        // 抓出 ip
        String host = target;
        if(!TextUtils.isEmpty(target)) {
            // 正規表達，由xxx[ip]補上()來抓的
            Pattern pattern = Pattern.compile("(?<=\\().*?(?=\\))");
            Matcher matcher = pattern.matcher(target);
            if(matcher.find()) {
                host = matcher.group();
            }
        }
        // 前面有指定封包大小的話，就帶入Bytesize
        String command = largePackets ? "ping -s 8185 -c  " : "ping -c ";
        try {

            // exec splits the command on whitespace, so the doubled space in the large-packet
            // prefix produces no empty argument.
            p = Runtime.getRuntime().exec(command + count + " " + host);

            InputStream input = p.getInputStream();
            in = new BufferedReader(new InputStreamReader(input));
            String line;

            // Lines are joined with no separator, so the later regexes see one long string and
            // depend on spaces, "bytes", "ms" and "=" as boundaries.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();

            // waitFor runs only after stdout is fully read, so the process cannot stall on a full
            // output pipe before the wait.
            p.waitFor();

        } catch(IOException e) {
            e.printStackTrace();
        } catch(InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // If exec threw, p is still null and destroy throws; the broad catch swallows that
                // exception.
                p.destroy();
            } catch(Exception ignored) {
            }
        }

        String returnMessage;

        //正規化查找圖形"from [ip]: icmp_seq=1 ttl="
        Pattern checkPattern = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");// 正規表達，由from [ip]: icmp_seq=1 ttl=來抓的
        // Success depends only on the first reply, "from X: icmp_seq=1 ttl="; any other non-empty
        // output, even replies that begin with a later sequence number, is treated as a timeout.
        Matcher matcher = checkPattern.matcher(result);

        // 判斷正規圖形是否與得到的結果相符
        if(matcher.find()) {
            returnMessage  = "\t" + result;
        } else if(result.length() == 0) {
            // Only stdout is read, so a command that writes only to stderr also leaves the result
            // empty here.
            returnMessage = "unknown host or network error";
        } else {
            returnMessage = "timeout";
        }
        result = returnMessage;

        StringBuilder printMessage = new StringBuilder();

        // These checks look at the text of the classified result, so successful output that
        // contains the word timeout or unknown also takes these branches.
        if(result.contains("timeout")) {
            printMessage.append("ping: cannot resolve " + target + ": Timeout");
        } else if(result.contains("unknown")) {
            printMessage.append("ping: cannot resolve " + target + ": Unknown host");
        } else {
            String ipv4;
            Pattern checkPattern_ipv4ping = Pattern.compile("(?<=\\()([\\d]+\\.)+[\\d]+(?=\\))");// 正規表達，由xxx[ip]補上()來抓的
            Matcher matcher_ip = checkPattern_ipv4ping.matcher(result);
            ipv4 = null;
            while (matcher_ip.find()) {
                ipv4 = matcher_ip.group().trim();
            }

            List<String> bytes = new ArrayList<>();
            String fbytes = "-";
            // Collects the digits and spaces just before "bytes" and keeps only values that trim
            // to all digits, in output order.
            Pattern checkPattern_bytes = Pattern.compile("(?<=\\D)([\\s0-9]+)(?=bytes)");// 正規表達，由bytes前的數字來抓的

            Matcher matcher_bytes = checkPattern_bytes.matcher(result);
            while(matcher_bytes.find()) {
                final String digits = matcher_bytes.group().trim();
                if(digits.matches("\\d+")) {
                    fbytes = digits;
                    bytes.add(fbytes);
                }
            }

            List<String> icmp_seq = new ArrayList<>();
            String ficmp_seq = "-";
            // icmp_seq and ttl values must be followed by whitespace. Each match is added in
            // order, so index i means the same reply in every list when each reply gives one value
            // of each kind.
            Pattern checkPattern_icmp_seq = Pattern.compile("(?<=icmp_seq=)([0-9]+)(?=\\s)"); // 正規表達
            Matcher matcher_icmp_seq = checkPattern_icmp_seq.matcher(result);
            while(matcher_icmp_seq.find()) {
                ficmp_seq = matcher_icmp_seq.group().trim();
                icmp_seq.add(ficmp_seq);
            }

            List<String> ttl = new ArrayList<>();
            String fttl = "-";
            Pattern checkPattern_ttl = Pattern.compile("(?<=ttl=)([0-9]+)(?=\\s)");// 正規表達，由ttl=補上空白來抓的
            Matcher matcher_ttl = checkPattern_ttl.matcher(result);
            while(matcher_ttl.find()) {
                fttl = matcher_ttl.group().trim();
                ttl.add(fttl);
            }

            List<String> time = new ArrayList<>();
            String ftime = "-";
            // Takes the digits, dots and spaces between an "=" and "ms"; "time=12.3 ms" gives
            // "12.3".
            Pattern checkPattern_time = Pattern.compile("(?<==)([\\.0-9\\s]+)(?=ms)");// 正規表達，由=補上ms來抓的
            Matcher matcher_time = checkPattern_time.matcher(result);
            while(matcher_time.find()) {
                ftime = matcher_time.group().trim();
                time.add(ftime);
            }

            // The time list drives the loop. Every reply except the last ends with a newline, and
            // the last is added separately so the summary has no trailing newline.
            for(int i = 0; i < time.size() - 1; i++) {
                printMessage.append(bytes.get(i) + "bytes from " + ipv4 + ": icmp_seq=#" + icmp_seq.get(i)  + " ttl=" + ttl.get(i) + " time=" + time.get(i) + "ms" + "\n");
            }
            printMessage.append(bytes.get(time.size() - 1) + "bytes from " + ipv4 + ": icmp_seq=#" + icmp_seq.get(time.size() - 1) + " ttl=" + ttl.get(time.size() - 1) + " time=" + time.get(time.size() - 1) + "ms");

        }
        result = printMessage.toString();
        this.listener.onResult(result);
    }
}
