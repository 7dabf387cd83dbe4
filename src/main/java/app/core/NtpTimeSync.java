/*
 * Measures how far the device clock is from an NTP server, using one server per call in rotation.
 * Per-server offsets and their mean are saved in CommonPrefs under key "a", where slot 0 holds the
 * mean that getAverageOffset reads. The syncing flag is cleared in updateOffset but never set in
 * this class.
 */
package app.core;

import app.core.prefs.CommonPrefs;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NtpTimeSync {
    public static final String[] ntpServers = {
            "time1.google.com",
            "time.apple.com",
            "time.windows.com",
            "asia.pool.ntp.org",
            "time2.apple.com",
            "time2.google.com",
            "pool.ntp.org"

    };
    public static final AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Selects the server for the next call and its slot, serverIndex + 1, in the stored list; it
     * advances after each recorded result and wraps to 0 after the last server.
     */
    public static int serverIndex = 0;


    /**
     * -1 means no list is stored, or that no server has yet given a valid offset.
     */
    public static long getAverageOffset() {
        List<Long> offsets = CommonPrefs.getTimeOffsets();
        if (offsets != null && !offsets.isEmpty()) {
            return offsets.get(0);
        } else {
            return -1;
        }
    }

    public static void syncWithNtp() {
        NTPUDPClient client = new NTPUDPClient();
        try {
            client.setDefaultTimeout((int) TimeUnit.SECONDS.toMillis(10));
            // The system property siavpn.ntp (host:port, e.g. 127.0.0.1:10123) replaces the public
            // servers, so runs and tests reach the NTP server of stubs/server.
            String[] ntp = System.getProperty("siavpn.ntp", ntpServers[serverIndex % ntpServers.length] + ":123").split(":");
            InetAddress inetAddress = InetAddress.getByName(ntp[0]);
            TimeInfo timeInfo = client.getTime(inetAddress, Integer.parseInt(ntp[1]));
            long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
            // Uses only the server's transmit time, without round-trip correction. The absolute
            // value makes a fast or slow clock give the same positive offset, which keeps -1 free
            // to mark failure.
            long diff = Math.abs(returnTime - System.currentTimeMillis());
            updateOffset(diff);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed query stores -1 for this server, so its old offset drops out of the mean.
            updateOffset(-1);
        } finally {
            client.close();
        }
    }

    /**
     * Stores the offset of the current server; slot 0 keeps the average of all valid offsets.
     */
    private static void updateOffset(long diff) {
        List<Long> offsets = CommonPrefs.getTimeOffsets();
        if (offsets == null) {
            offsets = new ArrayList<>(ntpServers.length + 1);
        }
        // Entries of -1 are appended when the list is shorter than one slot per server plus the
        // mean slot; extra entries at the end are removed when it is longer.
        if (offsets.size() < ntpServers.length + 1) {
            for (int i = 0; i < ntpServers.length + 1; i++) {
                offsets.add(-1L);
            }
        } else {
            while (offsets.size() > ntpServers.length + 1) {
                offsets.remove(offsets.size() - 1);
            }
        }
        offsets.set(serverIndex + 1, diff);
        long diffSum = 0;
        int diffCount = 0;
        // Averages the non-negative server slots with integer division: valid offsets of 120 and
        // 81 with all others at -1 give 201 / 2 = 100 in slot 0.
        for (int i = 1; i < offsets.size(); i++) {
            Long t = offsets.get(i);
            if (t >= 0) {
                diffCount++;
                diffSum += t;
            }
        }

        if (diffCount > 0) {
            offsets.set(0, diffSum / diffCount);
        } else {
            offsets.set(0, -1L);
        }
        CommonPrefs.getInstance().putLongList("a", offsets);
        serverIndex++;
        if (serverIndex >= ntpServers.length) {
            serverIndex = 0;
        }
        syncing.set(false);
    }
}
