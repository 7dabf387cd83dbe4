/*
 * Stand-in for the public NTP servers app/core/NtpTimeSync asks (time1.google.com, pool.ntp.org, ...),
 * which can't be reached from here: a small SNTP server (RFC 4330) on a local UDP port, built on
 * commons-net's NTP packet. Each client request is answered with this machine's clock, moved by an
 * offset that a test may set (a device whose clock is off is one whose clock differs from the time the
 * servers report). No Android APIs.
 *
 * Start: NtpServer s = NtpServer.start(); System.setProperty("siavpn.ntp", s.address);
 * (NtpTimeSync then asks it instead of the public servers) ... s.stop();
 * By hand: java server.NtpServer [port]
 */
package server;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpServer {
    /** "host:port" of the server, the value of the siavpn.ntp setting. */
    public final String address;
    private final DatagramSocket socket;
    private volatile long offsetMillis;

    private NtpServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        address = "127.0.0.1:" + socket.getLocalPort();
        Thread thread = new Thread(this::serve, "ntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts on a free local port. */
    public static NtpServer start() throws IOException {
        return new NtpServer(0);
    }

    public void stop() {
        socket.close();
    }

    /** How far the time this server reports runs ahead of this machine's clock (negative: behind). */
    public void setOffset(long millis) {
        offsetMillis = millis;
    }

    public static void main(String[] args) throws Exception {
        NtpServer server = new NtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("NTP server at " + server.address + "  (run the app with -Dsiavpn.ntp=" + server.address + ")");
        Thread.currentThread().join();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                NtpV3Impl request = new NtpV3Impl();
                DatagramPacket in = request.getDatagramPacket();
                socket.receive(in);
                TimeStamp received = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                if (request.getMode() != NtpV3Packet.MODE_CLIENT) continue;

                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setLeapIndicator(NtpV3Packet.LI_NO_WARNING);
                reply.setStratum(1);
                reply.setPoll(request.getPoll());
                reply.setPrecision(-20);
                reply.setReferenceId(('L' << 24) | ('O' << 16) | ('C' << 8) | 'L');
                reply.setReferenceTime(received);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(received);
                reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis));
                DatagramPacket out = reply.getDatagramPacket();
                out.setSocketAddress(in.getSocketAddress());
                socket.send(out);
            } catch (IOException e) {
                // closed, or one bad exchange: the loop condition decides
            }
        }
    }
}
