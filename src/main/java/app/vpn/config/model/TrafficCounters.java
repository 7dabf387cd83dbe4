package app.vpn.config.model;

/**
 * The core's byte counters for the local proxy, as totals or as the change between two reads.
 */
public class TrafficCounters {
    public long downlink;
    public long uplink;

    public TrafficCounters(long downlink, long uplink) {
        this.downlink = downlink;
        this.uplink = uplink;
    }

    public long getDownlink() {
        return downlink;
    }

    public long getUplink() {
        return uplink;
    }
}
