/*
 * Runs an Android VPN service around a native tunnel engine (a TrustPoint from libtrust) and keeps
 * a foreground notification showing traffic rates. onStartCommand calls startVpn, which loads the
 * engine's settings from VpnPrefs and runs its loop. The engine then calls back through
 * VpnServiceCallbacks to build the tun interface (setupTunnel), pass its descriptor over a local
 * socket (sendFileDescriptor), protect sockets or shut down. A periodic message 20 from
 * DelayedHandler drives handleMessage, which polls the engine's counters, broadcasts TrafficStats
 * and reposts the notification. tunFd, notificationBuilder, notificationLevel and lastTraffic are
 * shared across these paths, and stopVpn tears them down.
 */
package com.valtavo.core.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.launcher.ActivityLauncher;
import app.launcher.JsonUtils;
import app.config.data.TrafficStats;
import app.config.data.VpnPrefs;
import app.vpn.config.model.TrafficCounters;
import app.event.CodeEvent;
import app.vpn.core.event.UpdateEvent;
import app.core.DelayedHandler;
import app.core.prefs.StringSetToken;
import app.ads.interstitial.mopub.ApiHelper;
import app.country.ActivityClasses;

import com.valtavo.core.receiver.VpnCoreReceiver;
import com.valtavo.ss.service.CheckSyncJobService;
import com.valtavo.ss.service.SyncPayedMsgService;

import free.vpn.siavpn.R;

import go.Seq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import libtrust.Libtrust;
import libtrust.TrustPoint;
import libtrust.TrustVPNServiceSupportsSet;

public class VpnCoreService extends VpnService implements Handler.Callback {
    /**
     * Descriptor of the last established tun interface. It stays null until the first setupTunnel,
     * is closed and replaced on each later setup, and is closed on a full stop.
     */
    public ParcelFileDescriptor tunFd;
    /**
     * Both custom views are built once, on the first successful startVpn, and handleMessage then
     * rewrites their text in place on each tick.
     */
    public RemoteViews compactNotificationViews;
    public RemoteViews bigNotificationViews;
    public VpnCoreReceiver receiver;
    public ConnectivityManager connectivityManager;
    /**
     * Built during field initialisation, so the engine's callbacks are bound to this service
     * instance from the start.
     */
    public TrustPoint trustPoint = Libtrust.newTrustPoint(new VpnServiceCallbacks());
    /**
     * Null means no foreground notification is built yet; cancelStatusUpdates resets it to null so
     * that ensureForeground builds a fresh one.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    /**
     * Previous cumulative counters, used to turn totals into per-tick deltas; null means the next
     * sample is the first.
     */
    public TrafficCounters lastTraffic = null;
    // 0: compact and big custom views, 1: compact view only, 2: plain text with actions
    public int notificationLevel = 0;

    /**
     * Looks for this class among at most 999 running services and returns on the first match. The
     * class name is never empty, so the emptiness check always passes.
     */
    public static boolean isServiceRunning(Context context) {
        String className = VpnCoreService.class.getName();
        boolean serviceFound = false;
        if (!TextUtils.isEmpty(className)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(999);
            int size = runningServiceInfoList.size();
            for (int i = 0; i < size; i++) {
                if (className.equals(runningServiceInfoList.get(i).service.getClassName())) {
                    serviceFound = true;
                    break;
                }
            }
        }
        return serviceFound;
    }

    /**
     * Above API 25, a background start has to go through startForegroundService, which obliges the
     * service to call startForeground soon after. onCreate meets that through ensureForeground.
     */
    public static void startService(Context context) {
        Intent startIntent = new Intent(context, VpnCoreService.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    /**
     * Sends activity action 23 and posts CodeEvent(2). The UpdateEvent it also posts reaches
     * onEventReceived in a registered service and makes that service stop fully.
     */
    public static void refreshState(Context context) {
        JsonUtils.sendActivityAction(context, 23, null);
        EventBus.getDefault().post(new CodeEvent(2));
        EventBus.getDefault().post(new UpdateEvent());
    }

    /**
     * Stops the periodic message 20 and drops the builder. notificationLevel is left unchanged.
     */
    public final void cancelStatusUpdates() {
        DelayedHandler.getInstance().deactivate(20);
        notificationBuilder = null;
    }

    public TrustPoint getTrustPoint() {
        return trustPoint;
    }

    /**
     * Broadcast limited to the app's own package and carrying key 40. Request codes 10 and 11 keep
     * this PendingIntent and the refresh one apart: both share one action, and extras do not count
     * toward PendingIntent identity, so FLAG_UPDATE_CURRENT would otherwise overwrite one with the
     * other.
     */
    public final PendingIntent stopPendingIntent() {
        Intent intent = new Intent("free.vpn.siavpn.action.service");
        intent.putExtra("key", 40);
        intent.setPackage("free.vpn.siavpn");
        return PendingIntent.getBroadcast(this, 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent refreshPendingIntent() {
        Intent intent = new Intent("free.vpn.siavpn.action.service");
        intent.putExtra("key", 41);
        intent.setPackage("free.vpn.siavpn");
        return PendingIntent.getBroadcast(this, 11, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads cumulative uplink and downlink byte counts for the "socks" counter; note the
     * constructor takes downlink first. Any failure returns null, and handleMessage then skips
     * that tick.
     */
    public TrafficCounters queryTraffic() {
        try {
            long up = trustPoint.queryStats("socks", "uplink");
            long down = trustPoint.queryStats("socks", "downlink");
            return new TrafficCounters(down, up);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the socket path from filesDir with "files" stripped, so it lands in the app data
     * directory root, for example "/data/user/0/free.vpn.siavpn/" plus "sock_path".
     */
    public void sendFileDescriptor() {
        FileDescriptor fd = tunFd.getFileDescriptor();

        String filePath = new File(getApplicationContext().getFilesDir().toString()
                .replace("files", ""), "sock_path").getAbsolutePath();
        // The descriptor is captured before the thread starts, so a later replacement of tunFd
        // does not change what this thread sends.
        new Thread(() -> {
            int expRetry = 0;
            while (true) {
                LocalSocket clientLocalSocket = null;
                try {
                    // Delay is 50 ms shifted left by the retry count: attempts run after 50, 100,
                    // 200, 400, 800, 1600 and 3200 ms, which is seven tries and about 6.35 s in
                    // total. After that the thread gives up silently.
                    Thread.sleep((1000 / 20) << expRetry);
                    clientLocalSocket = new LocalSocket();
                    clientLocalSocket.connect(new LocalSocketAddress(filePath,
                            LocalSocketAddress.Namespace.FILESYSTEM));

                    // The descriptor travels as ancillary data with the next write of normal data,
                    // so the single byte written next is what actually carries it.
                    clientLocalSocket.setFileDescriptorsForSend(new FileDescriptor[]{fd});

                    clientLocalSocket.getOutputStream().write(42);
                    break;
                } catch (Exception e) {
                    if (expRetry > 5) {
                        break;
                    }
                    expRetry++;
                } finally {
                    if (clientLocalSocket != null) {
                        try {
                            clientLocalSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Builds a minimal notification only once per builder and posts it under id 1. Every later
     * startForeground also uses id 1, so each post replaces this one.
     */
    public final void ensureForeground() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "service-vpn").setWhen(0).setColor(6323595).setTicker(getString(R.string.app_name)).setSmallIcon(R.drawable.ic_notification_small_icon).setContentTitle(getString(R.string.app_name)).setContentText("0B/s↑\t0B/s↓").setPriority(NotificationCompat.PRIORITY_MIN).setOngoing(true).setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ActivityClasses.mainActivity).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_UPDATE_CURRENT));
            startForeground(1, notificationBuilder.build());
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 20 arrives about every second, so a delta between two ticks is shown as a
        // per-second rate.
        switch (message.what) {
            case 20:
                TrafficCounters trafficCounters = queryTraffic();
                if (trafficCounters != null) {
                    TrafficCounters lastTrafficCounters = lastTraffic;
                    // On the first sample the delta equals the totals. Otherwise, for example, a
                    // previous 1000 up and 5000 down followed by 1500 and 8000 gives deltas of 500
                    // and 3000.
                    if (lastTrafficCounters == null) {
                        lastTrafficCounters = new TrafficCounters(trafficCounters.downlink, trafficCounters.uplink);
                    } else {
                        lastTrafficCounters = new TrafficCounters(trafficCounters.downlink - lastTrafficCounters.downlink,
                                trafficCounters.uplink - lastTrafficCounters.uplink);
                    }
                    TrafficStats trafficStats = new TrafficStats(lastTrafficCounters.getUplink(),
                            lastTrafficCounters.getDownlink(), trafficCounters.getUplink(),
                            trafficCounters.getDownlink());
                    lastTraffic = trafficCounters;
                    JsonUtils.sendSerializableBroadcast(this, "free.vpn.siavpn.action.activity", 30, trafficStats);

                    // Only the displayed rates are scaled by 1.3; totals are shown unscaled. A
                    // delta of 1000 B, for instance, is formatted as formatBytes(1300).
                    float coeff = 1.3f;
                    long sentPerSecond = trafficStats.sentPerSecond;
                    long receivedPerSecond = trafficStats.receivedPerSecond;
                    long sentAll = trafficStats.bytesSent;
                    long receivedAll = trafficStats.bytesReceived;
                    String sentPerSecondStr = getString(R.string.speed, JsonUtils.formatBytes((long) (sentPerSecond * coeff)));
                    String receivedPerSecondStr = getString(R.string.speed, JsonUtils.formatBytes((long) (receivedPerSecond * coeff)));
                    // The level decides where the text goes: level 2 uses the builder's content
                    // text, levels 0 and 1 the compact view, and level 0 also the big view with
                    // totals.
                    if (notificationLevel == 2 && notificationBuilder != null) {
                        notificationBuilder.setContentText(sentPerSecondStr + "↑\t" + receivedPerSecondStr + "↓");
                    }
                    if (notificationLevel == 1 || notificationLevel == 0) {
                        compactNotificationViews.setTextViewText(R.id.speed_text_view, sentPerSecondStr + "↑\t" + receivedPerSecondStr + "↓");
                    }
                    if (notificationLevel == 0) {
                        bigNotificationViews.setTextViewText(R.id.speed_text_view, getString(R.string.stat_summary, sentPerSecondStr, receivedPerSecondStr, JsonUtils.formatBytes(sentAll), JsonUtils.formatBytes(receivedAll)));
                    }
                    try {
                        if (notificationBuilder != null) {
                            // The notification has to be reposted after each change, because
                            // RemoteViews edits take effect only when a notification is built from
                            // them.
                            startForeground(1, notificationBuilder.build());
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        ApiHelper.reportException(th);
                        // A failed repost lowers the level one step and never raises it, and
                        // takes that layer off the builder as startVpn does. Level 2 stays at 2,
                        // and only startVpn sets it back to 0.
                        if (notificationLevel == 0) {
                            notificationLevel = 1;
                            notificationBuilder.setCustomBigContentView(null);
                        } else if (notificationLevel == 1) {
                            notificationLevel = 2;
                            notificationBuilder.setContent(null);
                            notificationBuilder.addAction(R.drawable.ic_notification_close, getString(R.string.stop), stopPendingIntent());
                            notificationBuilder.addAction(R.drawable.ic_notification_refresh, getString(R.string.refresh), refreshPendingIntent());
                        }
                    }
                }
                break;
            case 21:
                // Message 21 arrives every 10 s from the periodic registered in onCreate.
                SyncPayedMsgService.startSyncService(this);
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    public void startVpn() {
        // While the engine is running, repeated onStartCommand calls do nothing.
        if (!trustPoint.getIsRunning()) {
            try {
                // The receiver is registered at most once; a full stop unregisters it and clears
                // the field.
                if (receiver == null) {
                    receiver = new VpnCoreReceiver(this);
                    registerReceiver(receiver, new IntentFilter("free.vpn.siavpn.action.service"));
                }
            } catch (Exception ignored) {
            }
            // The engine is configured from prefs "b" and "c", with local DNS and IPv6 forwarding
            // turned off, before runLoop.
            String configurations = VpnPrefs.instance.getString("b", "");
            trustPoint.setConfigureFileContent(configurations);
            trustPoint.setEnableLocalDNS(false);
            trustPoint.setForwardIpv6(false);
            trustPoint.setDomainName(VpnPrefs.instance.getString("c", ""));
            try {
                // Errors from runLoop are only printed; success is judged by getIsRunning
                // afterwards.
                trustPoint.runLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (trustPoint.getIsRunning()) {
                JsonUtils.sendBroadcastAction(this, "free.vpn.siavpn.action.activity", 20, null);
                ensureForeground();
                if (compactNotificationViews == null) {
                    compactNotificationViews = new RemoteViews("free.vpn.siavpn", R.layout.service_notification_layout);
                    bigNotificationViews = new RemoteViews("free.vpn.siavpn", R.layout.service_notification_big_layout);
                    PendingIntent stopPendingIntent = stopPendingIntent();
                    bigNotificationViews.setOnClickPendingIntent(R.id.stop_button, stopPendingIntent);

                    PendingIntent refreshPendingIntent = refreshPendingIntent();
                    compactNotificationViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);
                    bigNotificationViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

                    compactNotificationViews.setTextViewText(R.id.speed_text_view, "0B/s↑\t0B/s↓");
                    bigNotificationViews.setTextViewText(R.id.speed_text_view, getString(R.string.stat_summary, "0B/s", "0B/s", "0B", "0B"));
                    notificationBuilder.setContent(compactNotificationViews);
                    notificationBuilder.setCustomBigContentView(bigNotificationViews);
                }

                // Posting falls back in steps on OutOfMemoryError: first the big view is dropped
                // (level 1), then the compact view is replaced by stop and refresh actions (level
                // 2). If the third post fails, the error propagates.
                try {
                    startForeground(1, notificationBuilder.build());
                    notificationLevel = 0;
                } catch (OutOfMemoryError ofe) {
                    ofe.printStackTrace();
                    ApiHelper.reportException(ofe);
                    notificationBuilder.setCustomBigContentView(null);
                    try {
                        startForeground(1, notificationBuilder.build());
                        notificationLevel = 1;
                    } catch (OutOfMemoryError ofe2) {
                        ofe.printStackTrace();
                        ApiHelper.reportException(ofe2);

                        notificationBuilder.setContent(null);
                        notificationBuilder.addAction(R.drawable.ic_notification_close, getString(R.string.stop), stopPendingIntent());
                        notificationBuilder.addAction(R.drawable.ic_notification_refresh, getString(R.string.refresh), refreshPendingIntent());

                        startForeground(1, notificationBuilder.build());
                        notificationLevel = 2;
                    }
                }

                // Codes 6 and 1 are posted as CodeEvents for the success and failure branches
                // respectively.
                sendState(6);
            } else {
                JsonUtils.sendBroadcastAction(this, "free.vpn.siavpn.action.activity", 21, null);
                cancelStatusUpdates();
                sendState(1);
            }
        }
    }

    /**
     * Every stop path in this class ends here, and all of them do a full stop.
     */
    public void requestStop() {
        stopVpn(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground first, which meets the startForegroundService obligation before any
        // other setup work runs.
        ensureForeground();
        // Lifts StrictMode checks for this thread, so disk and network work done on it is not
        // flagged.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        // Gives the engine the app data directory root, the same directory that
        // sendFileDescriptor's socket path is built from.
        trustPoint.setPackageName(getApplicationContext().getFilesDir().toString().replace("files", ""));
        // Hands the application context to the gomobile runtime that libtrust runs on.
        Seq.setContext(getApplicationContext());
        // Both periodics use this service as callback and token, so removeByToken in onDestroy
        // clears them together.
        DelayedHandler.getInstance().startPeriodic(this, 21, 10000, this);
        DelayedHandler.getInstance().registerPeriodic(this, 20, 1000L, this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's bus registration and periodics; the sync job is cancelled as well.
        cancelStatusUpdates();
        EventBus.getDefault().unregister(this);
        DelayedHandler.getInstance().removeByToken(this);
        CheckSyncJobService.cancelCheckJob(this);
    }

    @Subscribe
    public void onEventReceived(final UpdateEvent event) {
        // Any UpdateEvent on the default bus, including the one refreshState posts, fully stops
        // the VPN.
        requestStop();
    }

    @Override
    public void onLowMemory() {
        requestStop();
        super.onLowMemory();
    }

    @Override
    public void onRevoke() {
        // Called when the system revokes the VPN, for example when another VPN app takes over; the
        // service then stops fully.
        requestStop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startVpn();
        // START_STICKY lets the system recreate the service and call this again with a null
        // intent, which is never read here.
        return Service.START_STICKY;
    }

    public ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Tracks registration so the network callback is registered and unregistered exactly once per
     * cycle.
     */
    public boolean networkCallbackRegistered = false;

    @TargetApi(28)
    public NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .build();

    /**
     * Reports the current internet network as the VPN's underlying network. Passing null on loss
     * lets the system fall back to the default network.
     */
    @TargetApi(28)
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            VpnCoreService.this.setUnderlyingNetworks(new Network[]{network});
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            VpnCoreService.this.setUnderlyingNetworks(new Network[]{network});
        }

        @Override
        public void onLost(Network network) {
            VpnCoreService.this.setUnderlyingNetworks(null);
        }
    };

    public void setupTunnel(final String cfgString) {
        // Without user consent, prepare returns an Intent and this returns without building a
        // tunnel; the setup callback still reports 0.
        if (VpnService.prepare(this) != null) {
            return;
        }
        Builder builder = new Builder();
        List<String> lines = Arrays.asList(cfgString.split(" "));
        List<List<String>> args = new ArrayList<>(lines.size());
        for (String line : lines) {
            args.add(Arrays.asList(line.split(",")));
        }
        for (List<String> parts : args) {
            // An empty entry makes charAt throw, and missing fields or bad numbers throw as well;
            // setup turns any of these into -1.
            switch (parts.get(0).charAt(0)) {
                case 'a':
                    builder.addAddress(parts.get(1), Integer.parseInt(parts.get(2)));
                    break;
                case 'd':
                    builder.addDnsServer(parts.get(1));
                    break;
                case 'm':
                    builder.setMtu(Short.parseShort(parts.get(1)));
                    break;
                case 'r':
                    builder.addRoute(parts.get(1), Integer.parseInt(parts.get(2)));
                    break;
                case 's':
                    builder.addSearchDomain(parts.get(1));
                    break;
            }
        }
        builder.addDnsServer("1.1.1.1");
        builder.setSession(getApplicationContext().getString(R.string.app_name));
        Set<String> packages = JsonUtils.parseJsonType(VpnPrefs.instance.getString("d", null), new StringSetToken().getType());
        // One flag, defaulting to true, puts every package from pref "d" in either the disallowed
        // list or the allowed list, never both. Packages that are not installed are skipped.
        boolean disallowed = VpnPrefs.instance.getBoolean("e", true);
        if (packages != null) {
            for (String pack : packages) {
                try {
                    if (disallowed) {
                        builder.addDisallowedApplication(pack);
                    } else {
                        builder.addAllowedApplication(pack);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        // Closes the previous interface before establishing a new one; on the first setup tunFd is
        // null, and the resulting exception is ignored.
        try {
            this.tunFd.close();
        } catch (Exception ignored) {
        }
        // From API 28 on, the callback keeps the VPN's underlying network set to the current
        // internet network. It is registered before the first establish and stays registered
        // for later ones, since registering it twice throws.
        if (Build.VERSION.SDK_INT >= 28 && !networkCallbackRegistered) {
            getConnectivityManager().requestNetwork(networkRequest, networkCallback);
            networkCallbackRegistered = true;
        }
        // The new descriptor is sent to the socket listener right away, then message 20 is resent
        // to restart the stats ticks.
        this.tunFd = builder.establish();
        this.sendFileDescriptor();

        DelayedHandler.getInstance().resend(20);
    }

    public static void stopService(VpnCoreService vpnCoreService) {
        vpnCoreService.requestStop();
    }

    public void stopVpn(boolean full) {
        // Teardown runs in this order: network callback, engine loop, then the delayed
        // ActivityLauncher(22) and stopping of stats updates.
        if (Build.VERSION.SDK_INT >= 28 && networkCallbackRegistered) {
            getConnectivityManager().unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
        }
        if (trustPoint.getIsRunning()) {
            try {
                this.trustPoint.stopLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DelayedHandler.getInstance().postDelayed(new ActivityLauncher(this, 22), 2000);
        cancelStatusUpdates();
        // A full stop also releases the receiver, stops the service, closes the tun interface and
        // posts state 1.
        if (full) {
            if (receiver != null) {
                try {
                    unregisterReceiver(receiver);
                } catch (Exception ignored) {
                }
                this.receiver = null;
            }
            stopSelf();
            try {
                this.tunFd.close();
            } catch (Exception ignored) {
            }
            sendState(1);
        }
    }

    public final void sendState(int state) {
        EventBus.getDefault().post(new CodeEvent(state));
    }

    /**
     * Callbacks the engine invokes: 0 means success, and -1 is returned where a call threw.
     * onEmitStatus and prepare ignore their inputs.
     */
    public class VpnServiceCallbacks implements TrustVPNServiceSupportsSet {

        @Override
        public long onEmitStatus(long status, String msg) {
            return 0;
        }

        @Override
        public long prepare() {
            return 0L;
        }

        @Override
        public long protect(long fd) {
            // protect keeps an engine socket out of the tunnel so its traffic does not loop back
            // through the VPN. It returns 0 when protection succeeded and 1 otherwise.
            return VpnCoreService.this.protect((int) fd) ? 0L : 1L;
        }

        @Override
        public long sendFd() {
            try {
                // sendFileDescriptor only starts a thread, so connect failures never reach this
                // catch; a null tunFd does, and returns -1.
                sendFileDescriptor();
                return 0L;

            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }
        }

        @Override
        public long setup(String cfg) {
            try {
                setupTunnel(cfg);
                return 0L;
            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }

        }

        @Override
        public long shutdown() {
            try {
                // Lets the engine request the same full stop that revoke and low memory trigger.
                stopService(VpnCoreService.this);
                return 0L;

            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }

        }
    }
}
