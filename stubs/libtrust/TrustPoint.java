package libtrust;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native gomobile VPN core (libtrust.TrustPoint), which cannot be had here. It
 * carries no VPN protocol and never contacts the configured server. runLoop reads the v2ray JSON it
 * was given, serves its local "socks" inbound as a plain SOCKS5 relay (CONNECT, no auth) straight
 * to each destination, counting bytes per inbound tag for queryStats, asks the service to build the
 * tunnel (prepare, setup) and takes the tunnel hand-over on "<packageName>sock_path". A JVM cannot
 * receive the descriptor itself nor name a socket's fd for protect, so the relay needs neither.
 */
public class TrustPoint {
    private final TrustVPNServiceSupportsSet supportSet;
    private final Map<String, AtomicLong> stats = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private String configureFileContent = "";
    private String domainName = "";
    private String packageName = "";
    private boolean enableLocalDNS;
    private boolean forwardIpv6;
    private volatile boolean isRunning;
    private ServerSocket socksServer;
    private ServerSocketChannel fdServer;

    TrustPoint(TrustVPNServiceSupportsSet supportSet) {
        this.supportSet = supportSet;
    }

    public void setConfigureFileContent(String configureFileContent) {
        this.configureFileContent = configureFileContent;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setEnableLocalDNS(boolean enableLocalDNS) {
        this.enableLocalDNS = enableLocalDNS;
    }

    public void setForwardIpv6(boolean forwardIpv6) {
        this.forwardIpv6 = forwardIpv6;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    /**
     * Returns once the core runs; throws when the configuration is not JSON, the local port cannot
     * be bound or a callback fails.
     */
    public synchronized void runLoop() throws Exception {
        if (isRunning) return;
        JSONObject config = new JSONObject(configureFileContent);
        if (supportSet.prepare() != 0) throw new Exception("prepare failed");
        stats.clear();
        String tag = null;
        try {
            JSONArray inbounds = config.optJSONArray("inbounds");
            for (int i = 0; inbounds != null && i < inbounds.length() && tag == null; i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                if (!"socks".equals(inbound.optString("protocol"))) continue;
                tag = inbound.isNull("tag") ? "socks" : inbound.getString("tag");
                String listen = inbound.isNull("listen") ? "127.0.0.1" : inbound.getString("listen");
                socksServer = new ServerSocket();
                socksServer.setReuseAddress(true);
                socksServer.bind(new InetSocketAddress(listen, inbound.optInt("port", 10808)));
            }
            StringBuilder tunnel = new StringBuilder("m,1500 a,10.26.26.1,30 r,0.0.0.0,0");
            if (forwardIpv6) tunnel.append(" a,fd26:2626::1,126 r,::,0");
            JSONObject dnsConfig = config.optJSONObject("dns");
            JSONArray dns = dnsConfig == null ? null : dnsConfig.optJSONArray("servers");
            for (int i = 0; dns != null && i < dns.length(); i++) {
                if (dns.optString(i).matches("\\d{1,3}(\\.\\d{1,3}){3}")) tunnel.append(" d,").append(dns.optString(i));
            }
            listenForTunnel();
            if (supportSet.setup(tunnel.toString()) != 0) throw new Exception("setup failed");
        } catch (Throwable e) {
            close();
            throw e;
        }
        isRunning = true;
        supportSet.onEmitStatus(0, "Running");
        if (socksServer != null) {
            ServerSocket server = socksServer;
            String inboundTag = tag;
            start(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        start(() -> relay(client, inboundTag));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
    }

    public void stopLoop() throws Exception {
        synchronized (this) {
            if (!isRunning) return;
            isRunning = false;
            close();
        }
        supportSet.onEmitStatus(0, "Closed");
        supportSet.shutdown();
    }

    /**
     * Bytes through the inbound with this tag since runLoop, "uplink" to the destination and
     * "downlink" back.
     */
    public long queryStats(String tag, String direction) throws Exception {
        AtomicLong counter = stats.get(tag + ">>>" + direction);
        return counter == null ? 0 : counter.get();
    }

    private void listenForTunnel() {
        File path = new File(packageName, "sock_path");
        try {
            path.delete();
            ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            fdServer = server;
            server.bind(UnixDomainSocketAddress.of(path.getAbsolutePath()));
            start(() -> {
                while (server.isOpen()) {
                    try (SocketChannel channel = server.accept()) {
                        channel.read(ByteBuffer.allocate(1));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            // No local socket here: the service's sender gives up after its retries.
        }
    }

    private void close() {
        try {
            if (socksServer != null) socksServer.close();
            if (fdServer != null) fdServer.close();
        } catch (IOException ignored) {
        }
        socksServer = null;
        fdServer = null;
        new File(packageName, "sock_path").delete();
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
    }

    private void relay(Socket client, String tag) {
        Socket remote = new Socket();
        sockets.add(client);
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte method : methods) noAuth |= method == 0;
            out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xFF)});
            if (!noAuth) return;
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] address = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : head[3] == 3 ? in.readUnsignedByte() : 0];
            in.readFully(address);
            int port = in.readUnsignedShort();
            if (head[1] != 1 || address.length == 0) {
                reply(out, head[1] != 1 ? 7 : 8);
                return;
            }
            String host = head[3] == 3 ? new String(address, StandardCharsets.US_ASCII)
                    : InetAddress.getByAddress(address).getHostAddress();
            try {
                remote.connect(new InetSocketAddress(host, port), 10000);
            } catch (IOException e) {
                reply(out, 5);
                return;
            }
            sockets.add(remote);
            reply(out, 0);
            AtomicLong uplink = stats.computeIfAbsent(tag + ">>>uplink", k -> new AtomicLong());
            AtomicLong downlink = stats.computeIfAbsent(tag + ">>>downlink", k -> new AtomicLong());
            start(() -> pump(in, remote, uplink));
            pump(remote.getInputStream(), client, downlink);
        } catch (IOException ignored) {
        } finally {
            closeQuietly(client);
            closeQuietly(remote);
        }
    }

    private static void reply(OutputStream out, int code) throws IOException {
        out.write(new byte[]{5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0});
    }

    private void pump(InputStream from, Socket to, AtomicLong counter) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                counter.addAndGet(n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void closeQuietly(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "libtrust");
        thread.setDaemon(true);
        thread.start();
    }
}
